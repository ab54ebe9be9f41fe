/*
 * Holds the state of one online account application: customer and credit data objects, a
 * recommendation pair, unit, bind type, account type, online ID, OCR ID and open-status values.
 * The data objects and accountType live in static fields shared by every instance, while the IDs,
 * status values and EDDA bind data belong to each instance. getInstance lazily builds the shared
 * instance along with fresh data objects. setOnlineID and the two data setters keep the online ID
 * copied onto the current customer and credit objects.
 */
package com.velrilio.capitalmobiwizard.include;

import androidx.annotation.Keep;

import app.http.UserAccount;
import app.model.StringPair;

import com.velrilio.capitalmobiwizard.JsonFormat.JsonDataForSelectCreditData;
import com.velrilio.capitalmobiwizard.JsonFormat.JsonDataForSelectUserData;
import com.velrilio.capitalmobiwizard.JsonFormat.JsonDataForUpCreditData;
import com.velrilio.capitalmobiwizard.JsonFormat.JsonDataForUpUserData;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaBindData;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaBindedBankData;

import java.io.Serializable;

@Keep
public class GarsaRexAccount extends UserAccount implements Serializable {
    /**
     * Static fields are shared by every instance and, because they are static, are not written
     * when an instance is serialized; only the non-static fields below are.
     */
    private static GarsaRexAccount instance;
    private static JsonDataForUpUserData mCustData;
    private static JsonDataForSelectUserData mCustSelectData;
    private static JsonDataForUpCreditData mCreditData;
    private static JsonDataForSelectCreditData mCreditSelectData;
    private static StringPair mRecommendData;
    private static String mUnit;
    /**
     * Static, so both the constructor and setAccountType change it for every instance.
     */
    private static int accountType;
    private static String mBindType;
    private String mOCRID = "";
    private String mOnlineID = null;
    private String mOOID = null;
    private String mOOPW = null;
    private String mOOPhone = null;
    /**
     * Stays -1 until SetOpenStatus is called.
     */
    private int mOOStatus = -1;
    private String mOOStatusMsg = "";
    private EddaBindData eddaBindData;
    private EddaBindedBankData eddaBindedBankData;

    /**
     * Every construction resets the shared accountType to 0, including constructions made outside
     * getInstance.
     */
    public GarsaRexAccount() {
        accountType = 0;
    }

    /**
     * Only drops the instance reference; the static data objects stay until the next getInstance
     * call replaces them with new ones.
     */
    public static void freeInstance() {
        instance = null;
    }

    public static GarsaRexAccount getInstance() {
        // The data objects are recreated only together with a new instance, so they survive
        // repeated getInstance calls.
        if (instance == null) {
            instance = new GarsaRexAccount();

            mCustData = new JsonDataForUpUserData();
            mCustSelectData = new JsonDataForSelectUserData();
            mCreditData = new JsonDataForUpCreditData();
            mCreditSelectData = new JsonDataForSelectCreditData();
            mRecommendData = new StringPair();
        }


        return instance;
    }

    public JsonDataForUpCreditData GetCreditData() {
        return mCreditData;
    }

    public JsonDataForSelectCreditData GetCreditSelectData() {
        return mCreditSelectData;
    }

    public JsonDataForUpUserData GetCustData() {
        return mCustData;
    }

    public JsonDataForSelectUserData GetCustSelectData() {
        return mCustSelectData;
    }

    public String GetOCRID() {
        return mOCRID;
    }

    public int GetOpenStatus() {
        return mOOStatus;
    }

    public String GetOpenStatusMsg() {
        return mOOStatusMsg;
    }

    /**
     * Copies any online ID already set onto the new object, so the ID survives replacing the data;
     * the argument must not be null once an ID is set.
     */
    public void SetCreditData(JsonDataForUpCreditData _creditData) {
        mCreditData = _creditData;
        if (mOnlineID != null) {
            mCreditData.OnlineID = mOnlineID;
        }
    }

    public void SetCreditSelectData(JsonDataForSelectCreditData _creditSelectData) {
        mCreditSelectData = _creditSelectData;
    }

    public void SetCustData(JsonDataForUpUserData _custData) {
        mCustData = _custData;
        if (mOnlineID != null) {
            mCustData.onlineid = mOnlineID;
        }
    }

    public void SetCustSelectData(JsonDataForSelectUserData _custSelectData) {
        mCustSelectData = _custSelectData;
        // Also copies the phone into mOOPhone, so the argument must not be null.
        setOOPhone(_custSelectData.phone);
    }

    public void SetOCRID(String mOCRID) {
        this.mOCRID = mOCRID;
    }

    public void SetOpenStatus(int mOOStatus) {
        this.mOOStatus = mOOStatus;
    }

    public void SetOpenStatusMsg(String mOOStatusMsg) {
        this.mOOStatusMsg = mOOStatusMsg;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public EddaBindData getEddaBindData() {
        return eddaBindData;
    }

    public void setEddaBindData(EddaBindData eddaBindData) {
        this.eddaBindData = eddaBindData;
    }

    public EddaBindedBankData getEddaBindedBankData() {
        return eddaBindedBankData;
    }

    public void setEddaBindedBankData(EddaBindedBankData eddaBindedBankData) {
        this.eddaBindedBankData = eddaBindedBankData;
    }

    public String getOOID() {
        return mOOID;
    }

    public void setOOID(String mOOID) {
        this.mOOID = mOOID;
    }

    public String getOOPW() {
        return mOOPW;
    }

    public void setOOPW(String mOOPW) {
        this.mOOPW = mOOPW;
    }

    public String getOOPhone() {
        return mOOPhone;
    }

    public void setOOPhone(String mOOPhone) {
        this.mOOPhone = mOOPhone;
    }

    @Override
    public String getOnlineID() {
        return mOnlineID;
    }

    @Override
    public void setOnlineID(String mOnlineID) {
        // Writes the ID through to the current customer and credit objects. Both objects exist
        // only after getInstance has run at least once.
        this.mOnlineID = mOnlineID;
        mCustData.onlineid = mOnlineID;
        mCreditData.OnlineID = mOnlineID;
    }

    public StringPair getRecommendData() {
        return mRecommendData;
    }

    public void setRecommendData(StringPair recommendData) {
        mRecommendData = recommendData;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String _unit) {
        mUnit = _unit;
    }

    public String getBindType() {
        return mBindType;
    }

    public void setBindType(String _bindType) {
        mBindType = _bindType;
    }

}
