/*
 * Checks the step flags before the agreement upload and then starts it. Walking the pages in tag
 * order, it requires every flag of each offered section to be true and writes "1" marks for each
 * section that passes; at the first failing section it moves the pager there and shows an alert
 * through message 2001. Sections with all-empty marks get explicit "0" marks. The upload then runs
 * directly when loginName is "Y", or otherwise after a PKCS#7 signature of userId + ":Agreement".
 */
package app.electronic;

import android.os.Message;
import android.view.View;

import app.cert.TwidWebHelper;
import app.http.AppState;
import app.strings.StringHelpers;

public class SignClickListener implements View.OnClickListener {
    public SignClickListener(AgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View arg0) {
        boolean[] flags = AppState.getInstance().stepFlags;

        // When agreementData is null the click does nothing.
        if (fragment.agreementData != null) {
            int showPageIndex = -1;
            // Kept across pages: a key without check items reuses the previous result
            boolean pageChecked = false;

            // pageMap has one entry per tag, so its size bounds the index into tags.
            for (int index = 0; index < fragment.pageMap.size(); index++) {
                // Keys follow the order of tags, which is the pager's page order, so showPageIndex
                // is the index of the page to show.
                String[] keys = fragment.tags.toArray(new String[0]);

                String key = keys[index];

                switch (key) {
                    case "Stock":
                        // The inner loop stops at the first false flag, so pageChecked ends true
                        // only when all three flags are true; on a false flag showPageIndex is set
                        // to this page.
                        for (int i = 0; i < 3; i++) {
                            if (!flags[i]) {
                                pageChecked = false;
                                showPageIndex = index;

                                break;
                            } else {
                                pageChecked = true;
                            }
                        }

                        // Marks are set to "1" even if the query returned a partly "0" mix for
                        // this section.
                        if (pageChecked) {
                            fragment.agreementData.IS_Mark = "1";
                            fragment.agreementData.IS_BillMark = "1";
                            fragment.agreementData.IS_CustodyMark = "1";
                        }

                        break;
                    case "Trust":
                        // Same rule over flags 3-4.
                        for (int i = 3; i < 5; i++) {
                            if (!flags[i]) {
                                pageChecked = false;
                                showPageIndex = index;

                                break;
                            } else {
                                pageChecked = true;
                            }
                        }

                        if (pageChecked) {
                            fragment.agreementData.IG_Mark = "1";
                            fragment.agreementData.IG_BillMark = "1";
                        }

                        break;
                    case "SubBrokerage":
                        // Same rule over flags 5-6.
                        for (int i = 5; i < 7; i++) {
                            if (!flags[i]) {
                                pageChecked = false;
                                showPageIndex = index;

                                break;
                            } else {
                                pageChecked = true;
                            }
                        }

                        if (pageChecked) {
                            fragment.agreementData.IT_Mark = "1";
                            fragment.agreementData.IT_BillMark = "1";
                        }

                        break;
                }

                // The first unsigned section stops the walk, so no marks are written for later
                // pages and no upload starts.
                if (!pageChecked) {
                    fragment.pager.setCurrentItem(showPageIndex);
                    Message msg = fragment.handler.obtainMessage(2001, 0, 0, "目前尚有同意書項目未勾選");
                    fragment.handler.sendMessage(msg);
                    return;
                }
            }

            // Sections with all-empty marks were not offered and are sent as "0". Example: no
            // Trust section and Stock fully checked gives IS marks "1" and IG marks "0".
            if (fragment.agreementData.IS_Mark.isEmpty() && fragment.agreementData.IS_BillMark.isEmpty() && fragment.agreementData.IS_CustodyMark.isEmpty()) {
                fragment.agreementData.IS_Mark = "0";
                fragment.agreementData.IS_BillMark = "0";
                fragment.agreementData.IS_CustodyMark = "0";
            }

            if (fragment.agreementData.IG_Mark.isEmpty() && fragment.agreementData.IG_BillMark.isEmpty()) {
                fragment.agreementData.IG_Mark = "0";
                fragment.agreementData.IG_BillMark = "0";
            }

            if (fragment.agreementData.IT_Mark.isEmpty() && fragment.agreementData.IT_BillMark.isEmpty()) {
                fragment.agreementData.IT_Mark = "0";
                fragment.agreementData.IT_BillMark = "0";
            }

            // With loginName "Y" the upload runs with an empty condition and CertCenter builds the
            // JSON; otherwise TwidWebHelper signs the raw text, and a SignatureResultHandler for
            // this fragment receives the result.
            if (AppState.getInstance().loginName.equals("Y")) {
                fragment.uploadSignedAgreement("");
            } else {
                fragment.requester = TwidWebHelper.getInstance(fragment.getActivity());
                fragment.requester.signPkcs7(StringHelpers.buildTwoStrings(new StringBuilder(), AppState.getInstance().userId, ":Agreement"), new SignatureResultHandler(fragment));
            }
        }
    }

    public final AgreementFragment fragment;
}
