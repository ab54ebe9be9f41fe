/*
 * Click handler that checks the CRS answer and the phone fields on CalsaFenActivity. When they
 * pass, it posts a future-qualification query and moves the user to the auth-code field. The CRS
 * yes button must be checked; the country code and phone are then checked in that order. The first
 * failure marks its field and sends message 2001 with arg1 0, and no request is made. The request
 * is a Big5 POST of an InputData JSON to sub-service URL 7, answered by FutureSpecCallback.
 */
package app.calsafen.callbacks;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velrilio.capitalmobiwizard.R;
import com.velrilio.capitalmobiwizard.futureJsonFormat.InputData;
import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

import app.http.CommonUtils;
import app.http.HttpRequest;
import app.strings.StringHelpers;

public class QueryQualificationClickListener implements View.OnClickListener {

    public final CalsaFenActivity activity;

    public QueryQualificationClickListener(CalsaFenActivity sourceActivity) {
        activity = sourceActivity;
    }

    @Override
    public void onClick(View v) {
        boolean checked;
        // getCheckedRadioButtonId returns -1 when no button in the group is checked, so that case
        // shows the choose-an-answer hint rather than the warning.
        if (activity.crsRadioGroup.getCheckedRadioButtonId() == -1) {
            checked = false;
            activity.showMessageDialog(R.string.hint, R.string.crs_hint);
        } else if (activity.crsRadioGroup.getCheckedRadioButtonId() != R.id.open_identify_crs_radio_yes) {
            checked = false;
            activity.showMessageDialog(R.string.hint, R.string.crs_warning_future);
        } else {
            checked = true;
        }

        if (checked) {
            // The country code is required only for a non-Taiwan number, and only when the field
            // exists.
            if (!activity.isTaiwanMobile && activity.countryCodeEdit != null && activity.countryCodeEdit.getText().length() == 0) {
                activity.countryCodeEdit.setError("請輸入國碼");
                activity.handler.sendMessage(activity.handler.obtainMessage(2001, 0, 0, "請確認是否已填寫國碼"));
                return;
            }
            if (!CommonUtils.isValidOptionalPhone(activity.cellphoneEditText.getText().toString(), activity.taiwanRadio.isChecked())) {
                activity.cellphoneEditText.setError("請輸入手機號碼");
                activity.handler.sendMessage(activity.handler.obtainMessage(2001, 0, 0, "請確認手機號碼是否填寫正確"));
                return;
            }
            InputData inputData = new InputData();
            // The ID number is sent upper-cased, and function is always "4" for this request.
            inputData.idno = activity.accountIdEditText.getText().toString().toUpperCase();
            inputData.function = "4";
            String inputJson = StringHelpers.inputDataToJson(inputData);
            String apiUrl = activity.appSettings.getSubServiceUrl(7);
            HttpRequest request = StringHelpers.createItemAfterCall(activity.logger, "CalsaFenActivity", "queryFutureQualification",
                    "---查詢期貨資格 Request---", "CalsaFenActivity");
            request.useBig5 = true;
            request.setPostRequest(apiUrl, inputJson);
            // The callback gets the same JSON string the request was sent with, for its own
            // logging.
            request.stringCallback = new FutureSpecCallback(activity, inputJson);
            request.start();

            // Move focus on and bring up the keyboard once the view has settled
            activity.authCodeEditText.requestFocus();
            // The focus and keyboard steps do not depend on the request's outcome; they run on
            // every click that passes validation.
            activity.authCodeEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(activity.authCodeEditText, 0);
                }
            }, 200);
        }
    }

}
