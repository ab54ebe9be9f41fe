/*
 * Holds six public strings with no logic; @Keep stops shrinkers from removing or renaming them.
 */
package com.velrilio.capitalmobiwizard.pushNotification;

import androidx.annotation.Keep;

@Keep
public class FcmData {

    public String Token;
    public String Platform;
    public String DeviceToken;
    public String IDNO;
    public String APP;
    public String app;

}
