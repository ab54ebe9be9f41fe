/*
 * Wraps Code, Message and a list of inner RecommendData entries whose five fields mirror
 * RecommendPersonData; datas starts null, not empty.
 */
package com.velrilio.capitalmobiwizard.JsonFormat;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class RecommendOutputData {
    public String Code = "";
    public String Message = "";
    public List<RecommendData>  datas;

    @Keep
    public class RecommendData {
        public String CustID = "";
        public String RecoID = "";
        public String RecoName = "";
        public String ADSource = "";
        public String EncryptIDNO = "";
    }
}
