/*
 * Gson request body for the gateway; the preset fields stay fixed, and DetailNavigationActivity
 * fills work, custIdno, ClientIP and msgGUID before posting.
 */
package com.velrilio.capitalmobiwizard.notification;

import androidx.annotation.Keep;

/**
 * @description Request to get the history data of messages
 */

@Keep
public class GetHistoryMsgData {
    public String Program = "/Common/PushService/GetHistoryMsg";
    public String ProgramType = "query";
    public String work = "";
    public String msgStyle = "2";
    public String custIdno = "";
    public String source = "R";
    public String ClientIP = "";
    public String sendWay = "4";
    public String areaNo = "4003";
    public String msgGUID = "";
}
