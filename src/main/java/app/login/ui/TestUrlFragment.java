/*
 * Shows a form for six test-environment URLs, wires its button to TestUrlSubmitListener, and
 * prefills each field from the shared AppConfig settings when a stored value exists. The listener
 * reads the public input fields directly. It reports validation errors by posting what-code 2001
 * messages to messageHandler, which turns them into alert dialogs on the fragment's activity. The
 * fields are assigned only in onCreateView, so the listener can work only after the view has been
 * built.
 */
package app.login.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.http.CommonUtils;

import com.velrilio.capitalmobiwizard.R;

public class TestUrlFragment extends Fragment {
    // Instances
    public Handler messageHandler;
    public AppConfig settings;
    public View rootView;
    public EditText apGatewayUrlInput;
    public EditText goPlusUrlInput;
    public EditText onlineGatewayUrlInput;
    public EditText teldaDexUrlInput;
    public EditText cbasUrlInput;
    public EditText stockOptionUrlInput;
    public Button goToTestButton;

    public TestUrlFragment() {
        // constructor
        this.messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                final int type = msg.what;
                switch (type) {
                    // alert message
                    case 2001:
                        // arg1 and the string in obj come straight from the sender; every message
                        // the submit listener sends has arg1 set to 0.
                        CommonUtils.showAlertDialog(msg.arg1, null, (String)msg.obj, getActivity());
                        break;
                }
            }
        };
        this.settings = AppConfig.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set as soon as the fragment is created, before its view is inflated.
        getActivity().setTitle("測試區列表");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.layout_set_test_url, container, false);
        apGatewayUrlInput = rootView.findViewById(R.id.editText_set_APGateway_URL);
        goPlusUrlInput = rootView.findViewById(R.id.editText_set_GOPLUS_URL);
        onlineGatewayUrlInput = rootView.findViewById(R.id.editText_set_GWUrl);
        teldaDexUrlInput = rootView.findViewById(R.id.editText_set_onlinebillurl);
        cbasUrlInput = rootView.findViewById(R.id.editText_set_cbasurl);
        stockOptionUrlInput = rootView.findViewById(R.id.editText_set_stockoptionurl);
        goToTestButton = rootView.findViewById(R.id.button_go_to_Test);
        //             提示輸入apGatewayUrl
        if(settings.getApGatewayUrl() != null && !settings.getApGatewayUrl().equals("")) {
            apGatewayUrlInput.setText(settings.getApGatewayUrl());
        }
        //             提示輸入goPlusUrl
        if(settings.getGoPlusUrl() != null && !settings.getGoPlusUrl().equals("")) {
            goPlusUrlInput.setText(settings.getGoPlusUrl());
        }
        //             提示輸入onlinegwurl
        if(settings.getOnlineGwUrl() != null && !settings.getOnlineGwUrl().equals("")) {
            onlineGatewayUrlInput.setText(settings.getOnlineGwUrl());
        }
        //             提示輸入onlinebillurl
        if(settings.getTeldaDexUrl() != null && !settings.getTeldaDexUrl().equals("")) {
            teldaDexUrlInput.setText(settings.getTeldaDexUrl());
        }
        //             提示輸入cbasurl
        if(settings.getCbasUrl() != null && !settings.getCbasUrl().equals("")) {
            cbasUrlInput.setText(settings.getCbasUrl());
        }
        //            提示輸入stockoptionurl
        if((AppConfig.testMode ? settings.optAppUrl
            : "http://www.securities.example/ExtProduct/Program/OPT_APP/Index.html") != null) {
            if(!settings.getPref("stockoption", settings.optAppUrl, false).equals("")) {
                stockOptionUrlInput.setText(settings.getPref("stockoption", settings.optAppUrl, false));
            }
        }
        //             前往輸入網址的下一頁面
        goToTestButton.setOnClickListener(new TestUrlSubmitListener(this));
        return rootView;
    }
}
