/*
 * Seven public string fields with no logic or defaults; each stays null until filled in.
 */
package com.velrilio.capitalmobiwizard.trustjsonFormat;

import androidx.annotation.Keep;

@Keep
public class StatusData {

    public String DATE;
    public String NAME;
    public String IDNO;
    public String STATUS_NAME;
    public String PROCESS_STATUS;
    public String UNIT_NAME;
    public String RETURN_REASON;

}
