/*
 * Bound bank account record of five text fields: bank, bank name, branch, account and account
 * name.
 */
package com.velrilio.capitalmobiwizard.eddaJsonFormat;

import androidx.annotation.Keep;

@Keep
public class EddaBindedBankData {
    public String Bank;
    public String BankName;
    public String BankBranch;
    public String BankAccount;
    public String AccountName;
}
