/*
 * Request holder in which Source defaults to GOG and allData carries a Gson JsonArray. Every other
 * field is a string left null until set, so unset fields are null rather than empty.
 */
package com.velrilio.capitalmobiwizard.electronicDataFormat;

import androidx.annotation.Keep;

import com.google.gson.JsonArray;

@Keep
public class RequestSendData {

    public String Source = "GOG";
    public String Func;
    public JsonArray allData;
    public String IsPassword;
    public String Password;
    public String PswdType;
    public String IP;
    public String IsCert;
    public String IDNO;
    public String mobile;
    public String Email;
    public String token;
    public String clientip;
    public String image;
    public String Name;
    public String authentication;
    public String Program;
    public String OnlineID;
    public String module;
    public String function;
    public String functionname;
}
