package com.velrilio.capitalmobiwizard.model;

import androidx.annotation.Keep;

/**
 * @description 電子狀態ListItem
 */
@Keep
public class ElectronicStateListItem {

    public String Market; // 交易所
    public String MarketName; // 交易所中文
    public String Unit; // 交易類別
    public String UnitName; // 交易類別中文
    public String Name; // 名稱
    public String OnlineStatus; // 電子狀態中文
    public int OnlineStatusNumber; // 電子狀態代碼
    public String Acno; // 帳號
    /**
     * Mobile and Email start as empty strings; the other String fields stay null until assigned.
     */
    public String Mobile = ""; // 手機號碼
    public String Email = ""; // 電子郵件
    public String IsModify; // 是否可修改
}
