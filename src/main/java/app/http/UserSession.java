/*
 * Lazily created shared instance that holds the user id and bind data. It is Serializable, so it
 * can be passed whole.
 */
package app.http;

import com.velrilio.capitalmobiwizard.eddaJsonFormat.EddaBindData;

import java.io.Serializable;

/**
 * 使用者工作階段資料
 */
public class UserSession extends BaseData implements Serializable {

    public static UserSession instance = null;
    public String userId = null;
    public EddaBindData bindData;

    public static UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }
}
