/*
 * Holds one row of key, value and parent fields together with several other column groups, all
 * strings. @Keep keeps the class and its field names through shrinking, and any field not assigned
 * stays null.
 */
package com.velrilio.capitalmobiwizard.futureJsonFormat;

import androidx.annotation.Keep;

@Keep
public class OutputData_ddlFormat {
    public String DDL_ITEM;
    public String DDL_KEY;
    public String DDL_VALUE;
    public String DDL_PARENT;
    public String DDL_CAGALOGS;
    public String BNKX_FULL_NAME;
    public String BNKX_BRANCH;
    public String BNKX_UNIT;
    public String Column1;
    public String GMK_SUB_MARK;
    public String GMK_NAME;
    public String POSI_KIND;
    public String POSI_MEMO;
    public String OCCU_KIND;
    public String OCCU_MEMO_L;
    public String Module1;
    public String Module2;
    public String Module3;
    public String country_;
    public String name_;
    public String MID_ID_NAME;
    public String MID_ID_NO_1;

}
