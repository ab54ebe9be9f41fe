/*
 * Validates and saves the six test URLs entered in TestUrlFragment, then swaps a login screen into
 * the activity's container. Fields are checked in a fixed order: AP gateway, GoPlus, online
 * gateway, bill, CBAS, stock option. Each non-empty trimmed value is written both to an AppConfig
 * field and to a preference key. The first empty field ends the click with an alert sent through
 * the fragment's messageHandler, and the values saved before it stay saved.
 */
package app.login.ui;

import android.os.Message;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cert.AppConfig;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;

public class TestUrlSubmitListener implements View.OnClickListener {
    // Instances
    public final TestUrlFragment fragment;

    // constructor
    public TestUrlSubmitListener(TestUrlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Save APGateway URL
        if(!StringHelpers.textEqualsTrimmed(fragment.apGatewayUrlInput, "")) {
            final AppConfig config = fragment.settings;
            final String apGatewayUrl = fragment.apGatewayUrlInput.getText().toString().trim();
            config.putString("apgateway", apGatewayUrl, false);
            // The value is stored in both the preference and the AppConfig field, so reads through
            // either one see the new URL.
            config.apGatewayUrl = apGatewayUrl;
        } else {
            // What-code 2001 is the only code the fragment's handler acts on. The 0 and the prompt
            // string become the dialog's arguments, and returning here leaves the later fields
            // unchecked and unsaved.
            final Message message = fragment.messageHandler.obtainMessage(
                2001, 0, 0, "請輸入APGatway測試區網址");
            fragment.messageHandler.sendMessage(message);
            return;
        }
        // Save GOPLUS URL
        if(!StringHelpers.textEqualsTrimmed(fragment.goPlusUrlInput, "")) {
            final AppConfig config = fragment.settings;
            final String goPlusUrl = StringHelpers.getTrimmedText(fragment.goPlusUrlInput);
            config.goPlusUrl = goPlusUrl;
            config.putString("goplus", goPlusUrl, false);
        } else {
            final Message message = fragment.messageHandler.obtainMessage(
                2001, 0, 0, "請輸入GoPlus測試區網址");
            fragment.messageHandler.sendMessage(message);
            return;
        }
        // Save ONLINE GATEWAY URL
        if(!StringHelpers.textEqualsTrimmed(fragment.onlineGatewayUrlInput, "")) {
            final AppConfig config = AppConfig.getInstance();
            final String gwUrl = StringHelpers.getTrimmedText(fragment.onlineGatewayUrlInput);
            config.onlineGwUrl = gwUrl;
            config.putString("onlinegw", gwUrl, false);
        } else {
            final Message message = fragment.messageHandler.obtainMessage(
                2001, 0, 0, "請輸入證券開戶測試區網址");
            fragment.messageHandler.sendMessage(message);
            return;
        }
        // Save ONLINE BILL URL
        if(!StringHelpers.textEqualsTrimmed(fragment.teldaDexUrlInput, "")) {
            final AppConfig config = AppConfig.getInstance();
            final String billUrl = StringHelpers.getTrimmedText(fragment.teldaDexUrlInput);
            config.eBillUrl = billUrl;
            // The old "teldadex" entry is removed before the new value is written under the same
            // key.
            config.removePref("teldadex", false);
            config.putString("teldadex", config.eBillUrl, false);
        } else {
            final Message message = fragment.messageHandler.obtainMessage(
                2001, 0, 0, "請輸入電子對帳單測試區網址");
            fragment.messageHandler.sendMessage(message);
            return;
        }
        // Save CBAS URL
        if(!StringHelpers.textEqualsTrimmed(fragment.cbasUrlInput, "")) {
            final AppConfig config = AppConfig.getInstance();
            final String cbasUrl = StringHelpers.getTrimmedText(fragment.cbasUrlInput);
            config.cbasUrl = cbasUrl;
            config.putString("cbas", cbasUrl, false);
        } else {
            final Message message = fragment.messageHandler.obtainMessage(
                2001, 0, 0, "請輸入可轉債選擇權測試區網址");
            fragment.messageHandler.sendMessage(message);
            return;
        }
        // Save STOCK OPTION URL
        if(!StringHelpers.textEqualsTrimmed(fragment.stockOptionUrlInput, "")) {
            final AppConfig config = AppConfig.getInstance();
            final String soUrl = StringHelpers.getTrimmedText(fragment.stockOptionUrlInput);
            // It is saved under stockoption, the key TestUrlFragment reads with getPref to prefill
            // this field the next time the form opens.
            config.optAppUrl = soUrl;
            config.putString("stockoption", soUrl, false);
        } else {
            final Message message = fragment.messageHandler.obtainMessage(
                2001, 0, 0, "請輸入股票選擇權測試區網址");
            fragment.messageHandler.sendMessage(message);
            return;
        }

        // This is reached only when all six fields are non-empty. The transaction is not added to
        // the back stack, so Back does not return to this form.
        final FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        // replace removes the fragment currently in R.id.container, this form included, and shows
        // a new LoginFragment in its place.
        transaction.replace(R.id.container, new LoginFragment());
        transaction.commit();
    }
}
