/*
 * Checks CommonUtils' validators for national ID, mobile number, e-mail and passwords against
 * fixed strings, with one accepted and at least one rejected case per rule.
 */
package app.http;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input rules the login and account-opening screens check before they send anything. */
public class CommonUtilsTest {

    @Test
    public void nationalIdNeedsLetterGenderAndCheckDigit() {
        // The first three IDs show the leading letter may be upper or lower case; the rejected
        // ones differ from the first valid ID only in the last digit, only in the second digit, or
        // by being one digit short, which isolates each rule.
        assertTrue(CommonUtils.isValidNationalId("A123456789"));
        assertTrue(CommonUtils.isValidNationalId("f131104093"));
        assertTrue(CommonUtils.isValidNationalId("O200000006"));
        assertFalse(CommonUtils.isValidNationalId("A123456788"));
        assertFalse(CommonUtils.isValidNationalId("A323456789"));
        assertFalse(CommonUtils.isValidNationalId("A12345678"));
        assertFalse(CommonUtils.isValidNationalId(""));
    }

    @Test
    public void mobileEmailAndPasswords() {
        // A nine-digit number fails where the ten-digit one passes, so length alone decides this
        // pair.
        assertTrue(CommonUtils.isValidMobileNumber("0912345678"));
        assertFalse(CommonUtils.isValidMobileNumber("091234567"));
        assertTrue(CommonUtils.isValidEmail("ann.lee@mail.example"));
        assertFalse(CommonUtils.isValidEmail("ann.lee@"));
        // The strong check fails once a space is added, and three characters are too few even for
        // the plain check.
        assertTrue(CommonUtils.isValidStrongPassword("abcd1234"));
        assertFalse(CommonUtils.isValidStrongPassword("abc 1234"));
        assertFalse(CommonUtils.isValidPassword("ab1"));
    }
}
