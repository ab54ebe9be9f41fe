/*
 * Three public string fields with no logic, kept from shrinking by @Keep.
 */
package com.velrilio.capitalmobiwizard.trustjsonFormat;

import androidx.annotation.Keep;

@Keep
public class BankInfo {
    public String BANKNO;
    public String BANKBRANCH;
    public String cname_;

}
