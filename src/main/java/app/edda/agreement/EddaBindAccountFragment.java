/*
 * Shows the account to be bound and asks the server for it each time its view is built.
 * onCreateView builds an EddaInputData request from config and the session user ID, posts it as
 * JSON, and hands the reply to EddaBindCallback. That callback fills bindData and reaches the
 * views only through the handler: message 9001 shows the name, bank and account, and 2001 shows an
 * alert. The bind button's BindButtonListener then needs bindData to be non-null. onCreate must
 * run first so that appConfig and logger exist when the request is built.
 */
package app.edda.agreement;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.http.CommonUtils;
import app.http.HttpRequest;
import app.http.UserSession;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaBindData;
import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaInputData;

/**
 * 介面：綁定帳號
 * <p>
 * 動作：再轉入「約定事項」畫面
 */
public class EddaBindAccountFragment extends Fragment {
    public static EddaBindAccountFragment instance;
    public AppConfig appConfig;
    public LogCenter logger;
    public View rootView;
    /**
     * 用戶姓名
     */
    public TextView nameView;
    /**
     * 轉帳銀行
     */
    public TextView bankView;
    /**
     * 轉帳帳號
     */
    public TextView accountView;
    /**
     * 綁定按鈕
     */
    public Button bindButton;
    /**
     * 綁定需要用的資料
     */
    public EddaBindData bindData;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the view updates below run on that thread whichever thread sends the message.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 更新「轉帳帳戶資料」到頁面上
                case 9001:
                    // Case 9001 is only sent after bindData has been assigned, so it is non-null
                    // here.
                    nameView.setText(bindData.Name);
                    bankView.setText(bindData.BankUnit);
                    accountView.setText(bindData.BankAccount);
                    break;
                case 2001:
                    // arg1 is passed through as the first argument of the alert; EddaBindCallback
                    // always sends 1, and the message text travels in obj.
                    CommonUtils.showAlertDialog(msg.arg1, null, (String)msg.obj, getActivity());
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These are set here because onCreate runs before onCreateView, which uses both to build
        // and log the request.
        appConfig = AppConfig.getInstance();
        logger = LogCenter.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edda_bind_account, container, false);

        nameView = (TextView) rootView.findViewById(R.id.text_name);
        bankView = (TextView) rootView.findViewById(R.id.text_bank);
        accountView = (TextView) rootView.findViewById(R.id.text_account);
        bindButton = (Button) rootView.findViewById(R.id.btn_bind);
        // The listener keeps a reference to this fragment and reads bindData at click time, so it
        // sees data that arrives after the view is built.
        bindButton.setOnClickListener(new BindButtonListener(this));

        String url = appConfig.getGatewayUrl(21);
        EddaInputData eddaInputDataVO = new EddaInputData();
        // The gateway URL and the program path are both looked up with the same key 21, so the two
        // must stay paired.
        eddaInputDataVO.Program = appConfig.getEddaPath(21);
        eddaInputDataVO.IDNO = UserSession.getInstance().userId;
        eddaInputDataVO.ClientIP = appConfig.getLocalIp();
        // headStr is the JSON body of the POST, not an HTTP header.
        String headStr = StringHelpers.eddaDataToJson(eddaInputDataVO);

        final EddaBindAccountFragment thisFragment = this;
        EddaBindCallback getBankData = new EddaBindCallback(thisFragment);
        HttpRequest httpRequest = StringHelpers.createItemAfterCall(logger, "EddaBindAccountFragment", "queryEddaBankData", "---eDDA取得載具資料 HttpRequest---", "EddaBindAccountFragment");
        httpRequest.setPostRequest(url, headStr);
        httpRequest.stringCallback = getBankData;
        // After Back from the agreement screen the view is rebuilt, so this query is sent again
        // and bindData is overwritten by the new reply.
        httpRequest.start();

        return rootView;

    }
}
