/*
 * Holds Code and datas as empty-string defaults, while Message starts null.
 */
package com.velrilio.capitalmobiwizard.JsonFormat;

import androidx.annotation.Keep;

@Keep
public class Outputdata2 {
    public String Code = "";
    public String Message;
    public String datas = "";
}
