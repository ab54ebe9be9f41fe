/*
 * Fills the nationality, occupation-category and position dropdown lists of AccountFormFragment
 * from one reply. It dismisses the "querySpinnerData" progress, parses the outer Outputdata2, then
 * parses its Message as an OutputData_ddlFormat. That object's Module1, Module2 and Module3 fields
 * each hold a JSON array; each present module fills one list and posts 9005, 9006 or 9007 in that
 * order. errMsg starts as the connection-failure text and is cleared only after a "000" reply with
 * a non-null Message is fully processed. Empty replies, other codes and exceptions therefore all
 * end in a logged error and a 2001 message.
 */
package app.garsarex.listeners;

import android.os.Message;

import app.ddl.StringPairList;
import app.http.HttpRequest;
import app.strings.StringHelpers;
import com.velrilio.capitalmobiwizard.JsonFormat.Outputdata2;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_ddlFormat;
import com.google.gson.Gson;

/**
 * Callback for querying dropdown data.
 */
public class DropdownDataCallback implements HttpRequest.StringCallback {
    public final AccountFormFragment page;
    /**
     * Used only in the failure log.
     */
    public final String requestParams;

    public DropdownDataCallback(
            final AccountFormFragment page,
            final String requestParams) {
        this.page = page;
        this.requestParams = requestParams;
    }

    @Override
    public void onStringResult(final long taskId, final String json) {
        page.dismissProgress("querySpinnerData");
        String errMsg = "取得國籍、職業類別、職務類別選項連線失敗，請稍候再試。";

        // An empty reply is treated the same as null, keeping the initial connection-failure text.
        if (json != null && !json.equals("")) {
            try {
                Gson gson = new Gson();
                Outputdata2 result = gson.fromJson(json.trim(), Outputdata2.class);
                // A non-"000" code leaves errMsg at the connection-failure text rather than the
                // server's Message.
                if (result != null && result.Code.equals("000") && result.Message != null) {
                    page.logger.logInfo(
                            "PresonalProfileFragment",
                            "Request result",
                            "---取得國籍、職業類別、職務類別選項 success---");
                    OutputData_ddlFormat mesResult = gson.fromJson(result.Message, OutputData_ddlFormat.class);


                    // All three lists are replaced before any module is read, so a module absent
                    // from the reply leaves its list empty instead of keeping older entries.
                    page.countryList = new StringPairList();
                    page.occupationList = new StringPairList();
                    page.positionList = new StringPairList();

                    if (mesResult.Module1 != null) {
                        // module 1: country
                        OutputData_ddlFormat[] countries = gson.fromJson(mesResult.Module1, OutputData_ddlFormat[].class);
                        for (OutputData_ddlFormat country : countries) {
                            // The entry marked "TA" is inserted at index 0, so it is listed first
                            // whatever its place in the reply; the others keep reply order. A null
                            // GMK_SUB_MARK throws here and is reported through the catch.
                            if (country.GMK_SUB_MARK.equals("TA")) {
                                page.countryList.insert(0, country.GMK_NAME, country.GMK_SUB_MARK);
                            } else {
                                page.countryList.add(country.GMK_NAME, country.GMK_SUB_MARK);
                            }
                        }
                        page.handler.sendMessage(page.handler.obtainMessage(9005));
                    }

                    if (mesResult.Module2 != null) {
                        // Module 2: occupation
                        OutputData_ddlFormat[] occupations = gson.fromJson(mesResult.Module2, OutputData_ddlFormat[].class);
                        OutputData_ddlFormat otherOccupation = null;
                        for (OutputData_ddlFormat occupation : occupations) {
                            // Kind "22" is held back and appended after the loop so it always
                            // comes last; kinds 01, 22, 05 give the list 01, 05, 22. If several
                            // entries have kind "22", only the last one is kept.
                            if (occupation.OCCU_KIND.equals("22")) {
                                otherOccupation = occupation;
                            } else {
                                page.occupationList.add(occupation.OCCU_MEMO_L, occupation.OCCU_KIND);
                            }
                        }

                        // add kind "22" to the tail
                        if (otherOccupation != null) {
                            page.occupationList.add(otherOccupation.OCCU_MEMO_L, otherOccupation.OCCU_KIND);
                        }
                        page.handler.sendMessage(page.handler.obtainMessage(9006));
                    }

                    if (mesResult.Module3 != null) {
                        // Module 3: position
                        OutputData_ddlFormat[] positions = gson.fromJson(mesResult.Module3, OutputData_ddlFormat[].class);
                        for (OutputData_ddlFormat position : positions) {
                            // Positions are added in reply order with no reordering.
                            page.positionList.add(position.POSI_MEMO, position.POSI_KIND);
                        }
                        page.handler.sendMessage(page.handler.obtainMessage(9007));
                    }

                    // Reached only when every present module parsed without throwing; a throw in a
                    // later module can leave earlier lists filled and their messages already sent.
                    errMsg = null;
                }
            } catch (Exception e) {
                errMsg = StringHelpers.appendExceptionMessage(e,
                        StringHelpers.printStackTraceAndStart(e, "取得國籍、職業類別、職務類別選項錯誤："));
            }
        }

        if (errMsg != null) {
            // The value written after "json:" is this callback's request parameters.
            page.logger.logError(
                    "PresonalProfileFragment",
                    "HttpRequest fail",
                    new StringBuilder()
                            .append("error message:").append(errMsg)
                            .append(", json:").append(requestParams).toString());

            Message msg = page.handler.obtainMessage(
                    2001,
                    1,
                    0,
                    errMsg);
            page.handler.sendMessage(msg);
        }
    }
}
