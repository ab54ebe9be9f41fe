/*
 * Shows an EDDA agreement form in a WebView. onCreateView inflates the layout, reads from
 * AppConfig whether only bind data is used, and finds the WebView. onStart then configures the
 * WebView through TwidWebHelper and loads a form URL built from the user's ID and bank binding
 * data. The static useEddaData flag picks the data source, and onCreateView must set it before
 * onStart reads it: true takes the ID and bind data from UserSession, false takes them plus an
 * online ID from GarsaRexAccount. WeakHandler shows an alert for message 2001 and reaches the
 * fragment only through a weak reference.
 */
package app.edda.agreement;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaBindData;
import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

import java.lang.ref.WeakReference;

import app.cert.AppConfig;
import app.cert.TwidWebHelper;
import app.http.CommonUtils;
import app.http.UserSession;
import app.strings.StringHelpers;

public class EddaAgreementFragment extends Fragment {

    /**
     * Static, so it holds whichever fragment newInstance created last.
     */
    public static EddaAgreementFragment instance;
    /**
     * Static, so the value from the latest onCreateView applies to every instance until it is set
     * again.
     */
    public static boolean useEddaData;

    public View rootView;
    public WebView webView;
    public AppConfig serverConfig;
    public TwidWebHelper webHelper;

    public EddaAgreementFragment() {
        // The handler is created but not kept
        new WeakHandler(this);
    }

    /**
     * Creates the fragment, records it in instance, and stores the pager position in its arguments
     * under "pagerPosition".
     */
    public static EddaAgreementFragment newInstance(int pos) {

        instance = new EddaAgreementFragment();

        Bundle args = StringHelpers.createIntBundle("pagerPosition", pos);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_edda_agreement, container, false);

        serverConfig = AppConfig.getInstance();
        useEddaData = serverConfig.isOnlyBind();

        webView = (WebView) rootView.findViewById(R.id.pdf_view);

        if (AppConfig.testMode) {
            // The setter is static, so in test mode remote debugging is on for every WebView in
            // the app process.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {

        super.onStart();

        // Running this in onStart repeats the setup and reloads the form each time the fragment
        // becomes visible again.
        webHelper = TwidWebHelper.getInstance(getActivity());
        webHelper.setupWebView(getActivity(), webView);

        // onlineID stays null on the UserSession path, so that path sends an empty onlineid value.
        String oid = null, onlineID = null;
        EddaBindData bindData;
        String unitName;

        if(useEddaData) {
            UserSession ss = UserSession.getInstance();
            oid = ss.userId;
            bindData = ss.bindData;
            // The shared session bind data is left unchanged. For example, Unit "X" with IBNO
            // "012" is sent as "X(012)".
            unitName = bindData.Unit + "(" + bindData.IBNO + ")";

        } else {
            GarsaRexAccount util = GarsaRexAccount.getInstance();
            oid = util.getOOID();
            onlineID = util.getOnlineID();
            bindData = util.getEddaBindData();
            // On this path unit_name is the plain unit, with no IBNO suffix.
            unitName = bindData.Unit;
        }


        StringBuilder sb = new StringBuilder();
        // Test mode picks the test host. Each value goes through Uri.encode, so spaces or '&'
        // inside a name or account cannot split the query. The string ends with the onlineid key
        // so the value can be added afterwards.
        sb.append(AppConfig.testMode ? "https://test-eddaidm.broker.example" + "/WebForm2.aspx" : "https://eddaidm.broker.example/WebForm2.aspx")
                .append("?idno=")
                .append(Uri.encode(oid))
                .append("&name=")
                .append(Uri.encode(bindData.Name))
                .append("&bank_unit=")
                .append(Uri.encode(bindData.BankUnit))
                .append("&account=")
                .append(Uri.encode(bindData.BankAccount))
                .append("&bank=")
                .append(Uri.encode(bindData.BankName))
                .append("&unit=")
                .append(Uri.encode(bindData.IBNO))
                .append("&unit_name=")
                .append(Uri.encode(unitName))
                .append("&onlineid=");

        String url = sb.toString();
        // The online ID is added without encoding, and only when GarsaRexAccount supplied one.
        if(onlineID!=null)
            url += onlineID;

        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * The weak reference means a pending message does not keep the fragment alive.
     */
    public static class WeakHandler extends Handler {

        public final WeakReference<EddaAgreementFragment> fragmentRef;

        public WeakHandler(EddaAgreementFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            EddaAgreementFragment fragment = fragmentRef.get();

            switch (msg.what) {

                case 2001: {
                    // Message 2001 passes arg1 and the string in obj to the alert, which has no
                    // title.
                    CommonUtils.showAlertDialog(msg.arg1, null, (String) msg.obj, fragment.getActivity());
                    break;
                }
            }
        }
    }
}
