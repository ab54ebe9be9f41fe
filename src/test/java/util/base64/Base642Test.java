/*
 * Checks Base642 against java.util.Base64: plain encoding and decoding round-trip, chunked output,
 * and decoding that ignores characters outside the alphabet.
 */
package util.base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;

import org.junit.Test;

public class Base642Test {

    @Test
    public void roundTripsAndMatchesStandardBase64() {
        Random random = new Random(7);
        // Lengths 0 to 69 cover every remainder mod 3, so no, one and two '=' padding cases are
        // each compared; seed 7 keeps the data repeatable.
        for (int n = 0; n < 70; n++) {
            byte[] data = new byte[n];
            random.nextBytes(data);
            String encoded = new String(Base642.encode(data, false), StandardCharsets.US_ASCII);
            assertEquals(Base64.getEncoder().encodeToString(data), encoded);
            assertArrayEquals(data, Base642.decode(encoded));
        }
    }

    @Test
    public void chunkedOutputBreaksLinesEvery64Characters() {
        byte[] data = new byte[100];
        String chunked = new String(Base642.encode(data, true), StandardCharsets.US_ASCII);
        String plain = Base64.getEncoder().encodeToString(data);
        // 100 bytes encode to 136 characters: two 64-character lines and an 8-character tail, each
        // ended by CRLF, the last one too.
        assertEquals(plain.substring(0, 64) + "\r\n" + plain.substring(64, 128) + "\r\n" + plain.substring(128) + "\r\n", chunked);
        assertArrayEquals(data, Base642.decode(chunked));
    }

    @Test
    public void decodeSkipsCharactersOutsideTheAlphabet() {
        assertArrayEquals("AB".getBytes(), Base642.decode("Q U\nI=é"));
        // Padding alone decodes to an empty array.
        assertEquals(0, Base642.decode("====").length);
    }
}
