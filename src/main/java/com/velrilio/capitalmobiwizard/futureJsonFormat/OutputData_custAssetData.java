/*
 * Holds a customer's income, asset and investment fields, all strings, with @Keep preserving the
 * class and its field names through shrinking. No field has an initializer, so any field left
 * unset reads as null.
 */
package com.velrilio.capitalmobiwizard.futureJsonFormat;

import androidx.annotation.Keep;

@Keep
public class OutputData_custAssetData {

    public String IDNO;
    public String OnlineID;
    public String IncomeYear;
    public String IncomeYearHome;
    public String AssetBankAmt;
    public String AssetRealtyAmt;
    public String AssetRealty;
    public String AssetLoanAmt;
    public String AssetLoan;
    public String AssetTotalAmt;
    public String AssetOtherAmt;
    public String AssetOther;
    public String Invest;
    public String InvestSource;
    public String InvestSourceOtherDesc;
    public String InvestStockYear;
    public String InvestStock;
    public String InvestOtherYear;
    public String InvestFutureYear;
    public String InvestOtherDesc;
    public String InvestOther;
    public String InvestFuture;
}
