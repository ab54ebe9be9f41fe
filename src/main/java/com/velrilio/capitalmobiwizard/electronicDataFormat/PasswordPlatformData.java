/*
 * Response holder in which every field, including the success and session flags, is a string that
 * defaults to empty.
 */
package com.velrilio.capitalmobiwizard.electronicDataFormat;

import androidx.annotation.Keep;

@Keep
public class PasswordPlatformData {
    public String Validation = "";
    public String Token = "";
    public String Cip = "";
    public String Status = "";
    public String Code = "";
    public String Message = "";
    public String IsSuccess = "";
    public String IsSession = "";
    public String ValidHASH = "";
}
