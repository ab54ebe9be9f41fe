/*
 * Plain holder for the credit and investment profile, covering every field of
 * JsonDataForSelectCreditData. It adds IncomeYearFamily and, after the consent flags, the
 * IsCopOpenRealty, CreSecInside and CreInvestStockamt groups plus two address and content fields.
 * All fields are Strings, and all but the last two start null. The OtherAccount fields are
 * declared in a different order than in the Select class, which does not matter for name-based
 * mapping but does for anything that relies on declaration order.
 */
package com.velrilio.capitalmobiwizard.JsonFormat;

import androidx.annotation.Keep;

@Keep
public class JsonDataForUpCreditData {
    public String RefundTicket;
    public String OpenReason;
    public String OnlineID;
    public String OpenReason_Other;
    public String IsInvest;
    public String InvestSource;
    public String InvestOther;
    public String InvestTerm;
    public String InvestYear;
    public String InvestRate;
    public String IncomeYear;
    public String IncomeYearFamily;
    public String InvestStockAmt;
    public String InvestStockYear;
    public String InvestStockOtherAmt;
    public String InvestOtherYear;
    public String IsInvestStock;
    public String IsInvestFuture;
    public String InvestFutureYear;
    public String IsInvestBond;
    public String InvestBondYear;
    public String IsInvestBuilding;
    public String IsInvestOther;
    public String IsRealty;
    public String IsRealtyLoan;
    public String RealtyAmt;
    public String RealtyLoanAmt;
    public String Assets;
    public String IsChattlesDeposit;
    public String IsChattlesStock;
    public String IsChattlesBank;
    public String IsChattlesOther;
    public String IsChattlesAmt;
    public String OtherAccount;
    public String OtherAccountName;
    public String OtherAccountNum;
    public String OtherAccountACNO;
    public String OtherAccountName2;
    public String OtherAccountACNO2;
    public String IsAgreenBussiness;
    public String IsAgreenBanner;
    public String IsAgreenEmail;
    public String IsCopOpenRealty;
    public String IsCopOpenRealtyAmout;
    public String IsCopOpenRealtyTransfer;
    public String CreSecInside;
    public String CreSecInsideWho;
    public String CreInvestStockamt;
    public String CreInvestStockamtOther;
    /**
     * Unlike every field above, these two default to an empty string, so they are non-null on a
     * new instance unless set to null.
     */
    public String IsRealtyAddr = "";
    public String IsChattlesOtherContent = "";

}
