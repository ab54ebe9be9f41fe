/*
 * Status query result with name, bank, unit, contact and opening fields, all held as text.
 */
package com.velrilio.capitalmobiwizard.eddaJsonFormat;

import androidx.annotation.Keep;

@Keep
public class EddaQueryStatusResult {

    public String name;
    public String BankCode;
    public String BankBranchCode;
    public String BankAccount;
    public String BankAccountName;
    public String unitname;
    public String unitOut;
    public String unit;
    public String contacttime;
    public String unitphone;
    public String seller;
    public String OnlineStatus;
    public String OnlineStatusDesc;
    public String OpenKind;
    public String IsIPS;
    public String PDF;
    public String Binding;
    public String createdate;

    /**
     * Only these two PDF fields start as empty strings; every field above stays null until
     * assigned.
     */
    public String OpenAccountPDF = "";
    public String LedgerPDF = "";

}
