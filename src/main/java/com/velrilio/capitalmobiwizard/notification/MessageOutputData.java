/*
 * Gson target for the gateway's message-history reply, holding Code, Message and datas, the list
 * of HistoryMessage items. DetailNavigationActivity reads only msgGUID, subject, contentText,
 * sdate and isRead from each item.
 */
package com.velrilio.capitalmobiwizard.notification;

import androidx.annotation.Keep;

import java.util.List;

/**
 * @description Response to get the history data of messages
 */

@Keep
public class MessageOutputData {
    public String Code = "";
    public String Message = "";
    /**
     * Has no initializer, so it stays null when the JSON has no "datas" key.
     */
    public List<HistoryMessage> datas;

    @Keep
    public class HistoryMessage {
        public String uuid = "";
        public String msgGUID = "";
        public String areaNo = "";
        public String msgKind = "";
        public String useDesc = "";
        public String toTop = "";
        public String importance = "";
        public String showType = "";
        public String subject = "";
        public String contentText = "";
        public String contentHtml = "";
        public String appPushJsonData = "";
        public String custIdno = "";
        public String sdate = "";
        public String isRead = "";
    }
}
