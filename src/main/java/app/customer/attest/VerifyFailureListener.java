package app.customer.attest;

import com.google.android.gms.common.api.ApiException;

import app.strings.StringHelpers;

public class VerifyFailureListener implements c.d.a.b.l.d_2 {

    public VerifyFailureListener( JwsVerifier newVerifier ){
    }

    // 若失敗會進此分支
    @Override
    public void a(Exception e) {

        String tips;
        if (e instanceof ApiException) {

            ApiException apiException = (ApiException) e;
            StringBuilder sb = StringHelpers.newBuilderWith("addOnFailureListener , ApiException: ");
            sb.append(apiException.getMessage());
            tips = sb.toString();
            j.a.a_2.c.a(tips, new Object[0]);
        }
        else {

            tips = StringHelpers.appendExceptionMessage(
                    e,
                    StringHelpers.newBuilderWith("addOnFailureListener , ErrorException: "));
            j.a.a_2.c.a(tips, new Object[0]);
        }
    }

}
