/*
 * Holds bank and branch account fields, all strings. @Keep preserves the class and its field names
 * through shrinking.
 */
package com.velrilio.capitalmobiwizard.futureJsonFormat;

import androidx.annotation.Keep;

@Keep
public class OutputData_bankBookData {
    public String OutNTDBankID;
    public String OutNTDBankBranchID;
    public String OutNTDBankAccount;
    public String OutFBankCurrency;
    public String OutFBankID;
    public String OutFBankBranchID;
    public String OutFBankAccount;
    public String FBankAccountName;

    /**
     * Every field starts as an empty string, so reading a field that nothing assigned gives ""
     * rather than null.
     */
    public OutputData_bankBookData() {
        OutNTDBankID = "";
        OutNTDBankBranchID = "";
        OutNTDBankAccount = "";
        OutFBankCurrency = "";
        OutFBankID = "";
        OutFBankBranchID = "";
        OutFBankAccount = "";
        FBankAccountName = "";
    }
}
