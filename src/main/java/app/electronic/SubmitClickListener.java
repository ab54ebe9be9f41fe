/*
 * Handles the submit button of ElectronicDataConfirmTabsFragment. In login step 2 it only runs the
 * status query; otherwise it copies the checked items of the current tab into AppState's contract
 * cache and checks the cached entries' phone and email fields. The result goes to the fragment's
 * handler: 2001 with a message for an empty selection or a bad field, 9001 otherwise.
 * UploadClickListener later sends the cache filled here.
 */
package app.electronic;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

import app.http.AppState;
import app.http.CommonUtils;
import app.model2.LogConfig;
import app.radio.OpenAccountAdapter;
import app.strings.StringHelpers;

public class SubmitClickListener implements View.OnClickListener {
    public final ElectronicDataConfirmTabsFragment fragment;

    public SubmitClickListener(ElectronicDataConfirmTabsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (AppState.getInstance().loginStep == 2) {
            fragment.queryStatus();
        } else {
            // 複製勾選資料至AppState
            Fragment f = this.fragment.tabFragments.get(this.fragment.currentTab);
            // On tab 2 the cache is not rebuilt, so whatever an earlier submit stored is checked
            // again.
            if (this.fragment.currentTab != 2) {
                // 儲存資料
                OpenAccountAdapter adapter = ((ElectronicDataConfirmFragment) f).adapter;
                // Cleared first so items unchecked since the last submit do not stay in the cache.
                AppState.getInstance().contractCache.clear();
                for (int i = 0; i < adapter.items.size(); i++) {
                    LogConfig item = adapter.items.get(i);
                    if (item.enabled) {
                        AppState state = AppState.getInstance();
                        // Keyed by item code; if two enabled items share a code, the first one is
                        // kept.
                        if (!state.contractCache.containsKey(item.code)) {
                            state.contractCache.put(item.code, item);
                        }
                    }
                }
            }

            // No checked item leads to a prompt asking the user to choose an item.
            if (AppState.getInstance().contractCache.size() == 0) {
                this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, "請選擇加開申請項目"));
            } else {
                String errorString = null;
                HashMap<String, LogConfig> datas = new HashMap<>();
                datas = AppState.getInstance().contractCache;
                // HashMap order is not fixed, so with several bad entries which one gets reported
                // can vary between runs.
                for (String k : datas.keySet()) {
                    if (datas.get(k).text.isEmpty()) {
                        errorString = StringHelpers.buildTwoStrings(
                                StringHelpers.newBuilderWith("請填寫").append(datas.get(k).info),
                                datas.get(k).message,
                                "加開項目之手機欄位");
                        // A missing phone stops checking the remaining entries.
                        break;
                    } else if (datas.get(k).text.startsWith("09")) {
                        if (!CommonUtils.isValidMobileNumber(datas.get(k).text)) {
                            errorString = StringHelpers.buildTwoStrings(
                                    StringHelpers.newBuilderWith("請填寫").append(datas.get(k).info),
                                    datas.get(k).message,
                                    "加開項目之手機欄位");
                            break;
                        }
                    } else {
                        if (!CommonUtils.isValidPhoneNumber(datas.get(k).text)) {
                            errorString = StringHelpers.buildTwoStrings(
                                    StringHelpers.newBuilderWith("請填寫").append(datas.get(k).info),
                                    datas.get(k).message,
                                    "加開項目之手機欄位");
                            break;
                        }
                    }

                    // Each address in items must be non-empty and pass the email check.
                    for (int j = 0; j < datas.get(k).items.size(); j++) {
                        if ((datas.get(k).items.get(j).isEmpty()) || (!CommonUtils.isValidEmail(datas.get(k).items.get(j)))) {
                            errorString = StringHelpers.buildTwoStrings(
                                    StringHelpers.newBuilderWith("請填寫").append(datas.get(k).info),
                                    datas.get(k).message,
                                    "加開項目之Email欄位");
                            break;
                        }
                    }
                }

                if (errorString == null) {
                    // 9001 carries no payload here.
                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(9001));
                } else {
                    this.fragment.handler.sendMessage(this.fragment.handler.obtainMessage(2001, 0, 0, errorString));
                }
            }
        }
    }
}
