package app.http;

/**
 * 共用帳戶資料 (ID, OnlineID, PW, Phone, Status), shared by ServiceData and UserSession.
 */
public class BaseData extends UserAccount {
}
