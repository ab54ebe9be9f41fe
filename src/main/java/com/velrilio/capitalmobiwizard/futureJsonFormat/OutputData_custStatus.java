/*
 * Holds customer status fields as strings, which @Keep keeps intact through shrinking; unset
 * fields are null.
 */
package com.velrilio.capitalmobiwizard.futureJsonFormat;

import androidx.annotation.Keep;

@Keep
public class OutputData_custStatus {
    public String Name;
    public String IDNO;
    public String IBNO;
    public String STATUS_NAME;
    public String PDFCheckFlag;
    public String OnlineStatus;
    public String CreateDate;
    public String CRSPDF;
}
