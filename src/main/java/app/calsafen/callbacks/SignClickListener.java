/*
 * Handles the agreement-sign button of AgreementSignFragment. It checks the status, the two
 * day-trade choices and that every required risk tab has been read, and reports any gap through
 * the owner's messageHandler with code 2001. When all checks pass it shows a non-cancellable
 * progress dialog and signs "<ID>:SignAgreement" as PKCS#7 through TwidWebHelper. A successful
 * signature leads to performSign, which combines the verification data with the agreement marks
 * into one request to the futures gateway. Errors before sending come back as level-1 alerts.
 */
package app.calsafen.callbacks;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import app.cert.AppConfig;
import app.cert.TwidWebHelper;
import app.http.HttpRequest;
import app.http.ServiceData;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.JsonFormat.Verify;
import com.velrilio.capitalmobiwizard.futureJsonFormat.AgreementInfo;
import com.google.gson.Gson;
import com.welnotix.twid.client.TwidCrypto;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class SignClickListener implements View.OnClickListener {
    public final AgreementSignFragment owner;

    public SignClickListener(AgreementSignFragment fragment)
    {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {
        // Past status 4, no checks or signing run, and code 9001 goes to the owner's handler
        // instead.
        if (ServiceData.getInstance().getStatus() > 4) {
            owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(9001, 0, 0));
            return;
        }

        // Both day-trade radio groups need a choice, since -1 means none is checked. A missing
        // choice ends with a level-0 warning through code 2001.
        if (owner.dayTradeGroup.getCheckedRadioButtonId() == -1) {
            owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 0, 0, "請選擇國內當沖申請"));
            return;
        }

        if(owner.osDayTradeGroup.getCheckedRadioButtonId() == -1)
        {
            owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 0, 0, "請選擇海外當沖申請"));
            return;
        }

        int tabIndex = 0;
        boolean isReady = true;
        // Stops at the first tab that is not read. A tab counts as read when its flag is set or
        // when it is one of the two excused tabs.
        for (int i = 0; i < owner.tabRead.length; ++i) {
            boolean isRead = owner.tabRead[i];
            if (!isRead) {
                // tabs 8 and 9 are only required when the matching day trade option is chosen
                if (i == 8) {
                    isRead = !owner.tfYesRadio.isChecked();
                } else if (i == 9) {
                    isRead = !owner.ofYesRadio.isChecked();
                }
            }
            if (!isRead) {
                tabIndex = i;
                isReady = false;
                break;
            }
        }
        if (!isReady) {
            // Maps the tabRead index to a tabLayout position by subtracting one for each excused
            // tab among 8 and 9, as if excused tabs were absent. With tfYesRadio unchecked and
            // ofYesRadio checked, a first unread tab at 9 selects position 8. With both unchecked,
            // an unread tab at 10 also selects 8. With both checked, the index is kept.
            if (tabIndex > 7) {
                if (owner.tfYesRadio.isChecked()) {
                    if (!owner.ofYesRadio.isChecked() && tabIndex > 8)
                        tabIndex -= 1;
                } else if (!owner.ofYesRadio.isChecked()) {
                    tabIndex -= 2;
                } else {
                    tabIndex -= 1;
                }
            }
            owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 0, 0,
                    "請詳閱各風險預告書，並勾選『我同意』，再進行同意書簽署"));

            final int tmpIndex = tabIndex;
            // The tab strip is the layout's first child. The layout is scrolled to the right edge
            // of the chosen tab before that tab is selected.
            int x = ((ViewGroup) owner.tabLayout.getChildAt(0)).getChildAt(tmpIndex).getRight();
            owner.tabLayout.scrollTo(x, 0);
            owner.tabLayout.getTabAt(tabIndex).select();
            return;
        }

        owner.progressDialog = new ProgressDialog(owner.getActivity());
        owner.progressDialog.setMessage("資料上傳中...");
        owner.progressDialog.setCancelable(false);
        owner.progressDialog.setCanceledOnTouchOutside(false);
        if (!owner.getActivity().isFinishing())
            owner.progressDialog.show();
        StringBuilder txData = new StringBuilder().append(ServiceData.getInstance().getID()).append(":").append("SignAgreement");
        // This text is both what gets signed and the rawdata sent for verification, so the two
        // must stay identical.
        String tag = txData.toString();

        owner.signManager = TwidWebHelper.getInstance(owner.getActivity());
        // "0" means success, and the map has "cn" and "signature".
        owner.signManager.signPkcs7(tag, new TwidCrypto.ResultHandler()
        {
            @Override
            public void onResult(String s, String s1, Map<String, String> map) {
                // Any result code other than "0" ends with a level-1 error that carries the code.
                if (s.equals("0")) {
                    performSign(map.get("cn"), tag, map.get("signature"));
                } else {
                    owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 1, 0, "壓簽失敗！" + s));
                }
            }
        });
    }

    /**
     * Builds the verification fields (transaction type 76, the signer cn, the raw text and the
     * base64 PKCS#7 signature), adds the agreement marks, merges both into one flat JSON object
     * and posts it to the futures gateway.
     */
    private void performSign(String cn, String rawData, String signature)
    {
        Gson gson = new Gson();
        Verify verify = new Verify();
        verify.trantype = "76";
        verify.certtype = "";
        verify.cn = cn;
        verify.certid = "";
        verify.rawdata = rawData;
        verify.b64p7sig = signature;
        String verifyJson;
        try {
            verifyJson = gson.toJson(verify);
        } catch (Exception e) {
            owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 1, 0,
                    StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("憑證加簽失敗："))));
            return;
        }

        RadioGroup dayTradeGroup = owner.dayTradeGroup;
        View dayTradeChecked = dayTradeGroup.findViewById(dayTradeGroup.getCheckedRadioButtonId());
        // indexOfChild counts every child of the group, so only a checked first child gives mark
        // "1". Any other checked child gives "0".
        int dayTradeIndex = owner.dayTradeGroup.indexOfChild(dayTradeChecked);
        RadioGroup osDayTradeGroup = owner.osDayTradeGroup;
        View osDayTradeChecked = osDayTradeGroup.findViewById(osDayTradeGroup.getCheckedRadioButtonId());
        int osDayTradeIndex = owner.osDayTradeGroup.indexOfChild(osDayTradeChecked);

        AgreementInfo info = new AgreementInfo();
        info.EBillMark = "1";
        info.IFOffsetMark = dayTradeIndex == 0 ? "1" : "0";
        info.OFOffsetMark = osDayTradeIndex == 0 ? "1" : "0";
        info.GarsaRexMark = "1";
        info.OnlineID = ServiceData.getInstance().getOnlineID();
        info.IDNO = ServiceData.getInstance().getID();
        info.ClientIP = AppConfig.getInstance().getLocalIp();
        info.Program = AppConfig.getInstance().getFuturesPath(20);
        String infoJson = gson.toJson(info);

        // merge the agreement info and the signature data into one request body
        JSONObject requestObject = new JSONObject();
        try {
            JSONObject infoObject = new JSONObject(infoJson);
            JSONObject verifyObject = new JSONObject(verifyJson);
            Iterator<String> infoKeys = infoObject.keys();
            while (infoKeys.hasNext()) {
                String key = infoKeys.next();
                requestObject.put(key, infoObject.optString(key));
            }
            Iterator<String> verifyKeys = verifyObject.keys();
            while (verifyKeys.hasNext()) {
                String key = verifyKeys.next();
                requestObject.put(key, verifyObject.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
            owner.messageHandler.sendMessage(owner.messageHandler.obtainMessage(2001, 1, 0,
                    StringHelpers.appendExceptionMessage(e, StringHelpers.newBuilderWith("資產狀況資料轉換錯誤："))));
            return;
        }

        // The reply goes to AgreementSignCallback together with the sent body. A failure before
        // this point never starts a request.
        String address = AppConfig.getInstance().getFuturesGatewayUrl();
        String inputStr = requestObject.toString();
        HttpRequest httpRequest = StringHelpers.createItemAfterCall(owner.agreementManager, "FutureAgreementSignFragment",
                "mBtnSigned.setOnClickListener", "---同意書簽署 Request---", "FutureAgreementSignFragment");
        httpRequest.setPostRequest(address, inputStr);
        httpRequest.stringCallback = new AgreementSignCallback(owner, inputStr);
        httpRequest.start();
    }
}
