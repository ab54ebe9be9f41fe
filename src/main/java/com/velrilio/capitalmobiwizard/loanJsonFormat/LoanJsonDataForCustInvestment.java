/*
 * Holds a customer's investment profile for a loan application as public strings. It covers assets
 * and income, experience, other account holders and beneficiaries, movable and immovable assets,
 * and certificate and signature fields. The constructor sets only source, so every other field is
 * null until assigned. Nothing here parses or checks any field.
 */
package com.velrilio.capitalmobiwizard.loanJsonFormat;

import androidx.annotation.Keep;

@Keep
public class LoanJsonDataForCustInvestment {
    public String clientip;
    public String idno;
    public String cn;

    public String Program;
    public String onlineid;
    public String module;
    public String status;
    public String trantype;

    /**
     * 累積投資資產
     */
    public String AssetAll;
    /**
     * 年收入
     */
    public String AssetYear;
    /**
     * 投資經驗
     */
    public String ExpExperience;
    /**
     * 投資頻次
     */
    public String ExpFrequency;
    /**
     * ExpLimit, like the count and amount fields, is a string, so any number is held as text.
     */
    public String ExpLimit;

    /**
     * 投資為其他帳戶
     */
    public String IncomeOtherOpen;
    /**
     * 投資為其他帳戶數量
     */
    public String IncomeOpenCount;

    /**
     * 本人名義帳戶若有上述情事者，其他開戶委託人資訊_資料1_委託人姓名
     */
    public String IncomeOtherName1;

    /**
     * 本人名義帳戶若有上述情事者，其他開戶委託人資訊_資料1_委託人帳號
     */
    public String IncomeOtherAcno1;
    /**
     * 本人名義帳戶若有上述情事者，其他開戶委託人資訊_資料2_委託人姓名
     */
    public String IncomeOtherName2;
    /**
     * 本人名義帳戶若有上述情事者，其他開戶委託人資訊_資料2_委託人帳號
     */
    public String IncomeOtherAcno2;

    /**
     * 最終受益人狀態
     */
    public String IncomeCondition;

    /**
     * 最終受益人狀態因，若選擇“2.非本人為，為其委託人的最終受益人”者，需填寫該實際最終受益人之原因。非本人為，為其委託人的最終受益人原因
     */
    public String IncomeReason;

    /**
     * 其他開戶委託人之投資交易最終獲利應實際歸屬於 Field_IncomeOtherName1/Field_IncomeOtherName2 者
     */
    public String IncomeReture;

    /**
     * 移轉財產與他行之存款
     */
    public String StatusMoveBank;
    /**
     * 移轉財產與本公司之存款
     */
    public String StatusMoveDeposit;
    public String StatusUnmoveOther;
    public String StatusUnmoveOtherContent;
    /**
     * 移轉財產與本公司之股票
     */
    public String StatusMoveStock;
    public String StatusUnmoveUnshift;
    /**
     * 不動產資產 房屋
     */
    public String StatusUnmoveBuild;
    /**
     * 不動產資產 土地
     */
    public String StatusUnmoveLand;
    /**
     * 不動產資產 其他權利
     */
    public String StatusUnmoveRight;
    public String StatusUnmoveShift;
    public String StatusMoveOther;
    public String StatusMoveOtherContent;

    /**
     * rawdata and b64p7sig are carried as given; nothing in this class builds or checks them.
     */
    public String rawdata;
    public String b64p7sig;
    public String token;
    public String certid;
    public String certtype;

    /**
     * 憑證來源
     */
    public String source;

    /**
     * source is written as Android with a capital A, unlike the lowercase android in LoanCustData.
     */
    public LoanJsonDataForCustInvestment() {
        source = "Android";
    }
}
