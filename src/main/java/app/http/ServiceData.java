/*
 * Keeps the request, session and result values of the API calls in one lazily created shared
 * instance. The bank book, basic customer and asset outputs are created up front, so they are
 * non-null until replaced.
 */
package app.http;

import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_bankBookData;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_custAssetData;
import com.velrilio.capitalmobiwizard.futureJsonFormat.OutputData_custBasicData;

//此類別儲存各個API使用到的資料

public class ServiceData extends BaseData {

    public static ServiceData instance = null;
    public String requestId;
    public String sessionToken = null;
    public String channelCode = null;
    /**
     * Starts at -1 and keeps that value until set.
     */
    public int errorCode = -1;
    public String message = "";
    public OutputData_bankBookData bankBookData = new OutputData_bankBookData();
    public OutputData_custBasicData custBasicData = new OutputData_custBasicData();
    public OutputData_custAssetData custAssetData = new OutputData_custAssetData();

    public static ServiceData getInstance() {
        if (instance == null) {
            instance = new ServiceData();
        }
        return instance;
    }

    public OutputData_custBasicData getCustBasicData() {
        return custBasicData;
    }


}
