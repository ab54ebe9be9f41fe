/*
 * Shows one agreement page inside a pager of electronic agreements. onCreateView inflates the
 * layout, reads the page kind from the "AgreementPage" argument and wires the three checkboxes to
 * their click listeners, and onResume refills the page each time it comes back into view. Both
 * onResume and goToNextPage map the page kind to a fixed slice of the shared AppState stepFlags
 * array (indices 0–2, 3–4 or 5–6) and treat the page as done only when every flag in that slice is
 * set. goToNextPage then moves the pager held by AgreementFragment.instance to the following item,
 * unless this is already the last page.
 */
package app.electronic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velrilio.capitalmobiwizard.R;

import app.cert.AppConfig;
import app.http.AppState;
import app.strings.StringHelpers;

/**
 * One page of the electronic agreements ("Stock", "Trust" or "SubBrokerage").
 * Shows the agreement text in a WebView together with its checkboxes (three for
 * "Stock", two otherwise) and moves on to the next page once all step flags of
 * this page are set (see goToNextPage).
 */
public class ElectronicAgreementFragment extends Fragment {
    public View rootView;
    public WebView webView;
    public CheckBox agreeCheckBox1;
    public CheckBox agreeCheckBox2;
    public CheckBox agreeCheckBox3;
    public TextView progressText;
    /**
     * Page kind; only "Stock", "Trust" and "SubBrokerage" are matched, and onCreateView overwrites
     * the constructor's "Stock" default with the fragment argument.
     */
    public String agreementPage;
    /**
     * Zero-based position of this page in the pager, shown as currentPage + 1 in the progress text
     * and used by goToNextPage to pick the next item.
     */
    public int currentPage;
    /**
     * Total page count; it bounds paging in goToNextPage and is the denominator of the progress
     * text.
     */
    public int pageCount;

    public ElectronicAgreementFragment() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int i = msg.what;
            }
        };
        this.agreementPage = "Stock";
        this.currentPage = 0;
        this.pageCount = 3;
    }

    /**
     * Advances the pager only when every step flag in this page's slice is set; otherwise it does
     * nothing.
     */
    public void goToNextPage() {
        boolean[] flags = AppState.getInstance().stepFlags;
        String str = this.agreementPage;
        str.hashCode();
        char kind = 65535;
        // The name is matched by hash and then by equals, so an unknown name leaves kind at 65535
        // and falls to the default branch, which blocks paging.
        switch (str.hashCode()) {
            case 80217846:
                if (str.equals("Stock")) {
                    kind = 0;
                    break;
                }
                break;
            case 81088056:
                if (str.equals("Trust")) {
                    kind = 1;
                    break;
                }
                break;
            case 928318534:
                if (str.equals("SubBrokerage")) {
                    kind = 2;
                    break;
                }
                break;
        }
        // each page owns its own range of step flags
        boolean flag = true;
        // Each loop stops at the first unset flag, so flag ends true only if the whole slice is
        // set; e.g. Stock with flags {true, false, true} breaks at index 1 with flag false and the
        // pager stays put.
        switch (kind) {
            case 0:
                for (int i = 0; i < 3; i++) {
                    flag = flags[i];
                    if (!flag) {

                        break;
                    }
                }
                break;
            case 1:
                for (int i = 3; i < 5; i++) {
                    flag = flags[i];
                    if (!flag) {

                        break;
                    }
                }
                break;
            case 2:
                for (int i = 5; i < 7; i++) {
                    flag = flags[i];
                    if (!flag) {
                        break;
                    }
                }
                break;
            default:
                flag = false;
                break;
        }
        if (flag) {
            // The last page has no successor: with pageCount 3 and currentPage 2, i is 3 and
            // setCurrentItem is not called.
            int i = this.currentPage + 1;
            if (i < this.pageCount) {
                AgreementFragment.instance.pager.setCurrentItem(i);
            }
        }
    }

    // Checks and locks all checkboxes, or unchecks them
    public final void setAgreementChecked(boolean v) {
        if (v) {
            // All three boxes are set even on Trust and SubBrokerage pages, where onResume hides
            // the third one.
            this.agreeCheckBox1.setChecked(true);
            this.agreeCheckBox2.setChecked(true);
            this.agreeCheckBox3.setChecked(true);

            this.agreeCheckBox1.setEnabled(false);
            this.agreeCheckBox2.setEnabled(false);
            this.agreeCheckBox3.setEnabled(false);
            return;
        }

        // Unchecking leaves the enabled state alone; onResume re-enables the visible boxes before
        // calling this, so a page whose slice is incomplete stays editable.
        this.agreeCheckBox1.setChecked(false);
        this.agreeCheckBox2.setChecked(false);
        this.agreeCheckBox3.setChecked(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        // These view fields are what onResume and setAgreementChecked use, so they must be
        // assigned here before the fragment resumes.
        this.rootView = inflater.inflate(R.layout.fragment_electronic_agreement_content, container, false);
        Bundle args = getArguments();
        this.agreementPage = args.getString("AgreementPage");

        this.agreeCheckBox1 = (CheckBox) this.rootView.findViewById(R.id.electronic_agreement_chk_agree1);
        this.agreeCheckBox2 = (CheckBox) this.rootView.findViewById(R.id.electronic_agreement_chk_agree2);
        this.agreeCheckBox3 = (CheckBox) this.rootView.findViewById(R.id.electronic_agreement_chk_agree3);
        this.webView = (WebView) this.rootView.findViewById(R.id.electronic_agreement_webview_agree);
        this.progressText = (TextView) this.rootView.findViewById(R.id.electronic_agreement_txt_agree);

        this.webView.getSettings().setSupportZoom(false);
        this.webView.getSettings().setBuiltInZoomControls(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAppCacheEnabled(false);
        this.webView.getSettings().setCacheMode(2);

        // Each checkbox gets its own listener bound to this fragment; the third one is wired even
        // when onResume later hides it.
        this.agreeCheckBox1.setOnClickListener(new PrimaryOptionClickListener(this));
        this.agreeCheckBox2.setOnClickListener(new SecondaryOptionClickListener(this));
        this.agreeCheckBox3.setOnClickListener(new StockOptionClickListener(this));
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        String url = "";
        // Only the Stock page has a third agreement; the other pages remove its box from the
        // layout with GONE.
        if (this.agreementPage.equals("Stock")) {
            this.agreeCheckBox3.setVisibility(View.VISIBLE);
        } else {
            this.agreeCheckBox3.setVisibility(View.GONE);
        }
        boolean checked = false;
        String str = this.agreementPage;
        str.hashCode();
        char kind = 65535;
        switch (str.hashCode()) {
            case 80217846:
                if (str.equals("Stock")) {
                    kind = 0;
                    break;
                }
                break;
            case 81088056:
                if (str.equals("Trust")) {
                    kind = 1;
                    break;
                }
                break;
            case 928318534:
                if (str.equals("SubBrokerage")) {
                    kind = 2;
                    break;
                }
                break;
        }
        // The same slice test as goToNextPage decides whether the page opens with its boxes
        // already checked and locked (all flags set) or unchecked and enabled.
        switch (kind) {
            case 0:
                // Each kind loads the agreement URL for its own index 0, 1 or 2 from AppConfig.
                url = AppConfig.getInstance().getAgreementUrl(0);
                for (int i = 0; i < 3; i++) {
                    checked = AppState.getInstance().stepFlags[i];
                    if (!checked) break;
                }
                this.agreeCheckBox1.setText("電子式交易帳戶委託買賣有價證券同意書");
                this.agreeCheckBox2.setText("電子帳單寄送申請書");
                this.agreeCheckBox3.setText("客戶開設有價證券保管劃撥帳戶契約書");
                this.agreeCheckBox1.setEnabled(true);
                this.agreeCheckBox2.setEnabled(true);
                this.agreeCheckBox3.setEnabled(true);
                setAgreementChecked(checked);
                break;
            case 1:
                url = AppConfig.getInstance().getAgreementUrl(1);
                for (int i = 3; i < 5; i++) {
                    checked = AppState.getInstance().stepFlags[i];
                    if (!checked) break;
                }
                this.agreeCheckBox1.setText("財富管理信託電子式交易服務同意書");
                this.agreeCheckBox2.setText("財富管理信託電子帳單寄送申請書");
                this.agreeCheckBox1.setEnabled(true);
                this.agreeCheckBox2.setEnabled(true);
                setAgreementChecked(checked);
                break;
            case 2:
                url = AppConfig.getInstance().getAgreementUrl(2);
                for (int i = 5; i < 7; i++) {
                    checked = AppState.getInstance().stepFlags[i];
                    if (!checked) break;
                }
                this.agreeCheckBox1.setText("電子式交易帳戶委託買賣外國有價證券同意書");
                this.agreeCheckBox2.setText("電子帳單寄送申請書");
                this.agreeCheckBox1.setEnabled(true);
                this.agreeCheckBox2.setEnabled(true);
                setAgreementChecked(checked);
                break;
        }
        this.webView.loadUrl(url);
        // e.g. currentPage 0 and pageCount 3 produce "目前進度 1/3".
        this.progressText.setText(StringHelpers.newBuilderWith("目前進度 ").append(this.currentPage + 1).append("/").append(this.pageCount).toString());
    }
}
