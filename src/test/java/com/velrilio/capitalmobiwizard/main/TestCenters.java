package com.velrilio.capitalmobiwizard.main;

import android.os.Environment;

import app.cert.AppConfig;
import app.cert.CertCenter;
import app.cert.LogCenter;
import app.cert.SessionManager;
import app.cert.TwidWebHelper;
import app.http.AppState;
import app.http.LoanSession;
import app.http.ServiceData;
import app.http.TrustSession;
import app.http.UserSession;

import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.welnotix.twid.client.ClientSession;
import com.welnotix.twid.component.Twid;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application as Robolectric starts it for each test (it takes "Test" + the manifest's
 * application class): each test is a new run of the app, so the process-wide state that a new
 * process starts without — the app's and the TWID SDK's singletons, which Robolectric keeps from
 * one test to the next — is dropped before the app starts.
 */
public class TestCenters extends Centers {

    @Override
    public void onCreate() {
        AppConfig.instance = null;
        AppConfig.testMode = false;
        AppConfig.storageDir = Environment.getExternalStorageDirectory().toString() + "/broker/iGoPlus";
        LogCenter.instance = null;
        CertCenter.clearInstance();
        CertCenter.uiHandler = null;
        CertCenter.encryptedKey = "";
        CertCenter.cn = "";
        CertCenter.certData = "";
        SessionManager.clearInstance();
        UserSession.instance = null;
        AppState.instance = null;
        LoanSession.instance = null;
        TrustSession.instance = null;
        ServiceData.instance = null;
        GarsaRexAccount.freeInstance();
        TwidWebHelper.instance = null;
        ReflectionHelpers.setStaticField(Twid.class, "instance", null);
        ReflectionHelpers.setStaticField(ClientSession.class, "instance", null);
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        super.onCreate();
    }
}
