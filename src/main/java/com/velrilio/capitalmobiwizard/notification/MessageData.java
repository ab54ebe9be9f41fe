/*
 * One message as the detail screen shows it, copied from a HistoryMessage; every field defaults to
 * empty.
 */
package com.velrilio.capitalmobiwizard.notification;

import androidx.annotation.Keep;

/**
 * @description The message information
 */
@Keep
public class MessageData {
    public String msgGUID = "";
    public String subject = "";
    public String contentText = "";
    public String sDate = "";
    public String isRead = "";
}
