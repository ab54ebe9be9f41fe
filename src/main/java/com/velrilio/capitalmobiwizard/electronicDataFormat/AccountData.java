/*
 * Account list result: a status, a message that defaults to empty, and the accounts as a raw Gson
 * JsonArray.
 */
package com.velrilio.capitalmobiwizard.electronicDataFormat;

import androidx.annotation.Keep;

import com.google.gson.JsonArray;

@Keep
public class AccountData {
    public String Status;
    public String Msg = "";
    public JsonArray ListOfAccountInfo;
}
