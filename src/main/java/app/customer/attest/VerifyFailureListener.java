/*
 * Turns a failed attestation task into one error message for the verifier's result listener. An
 * ApiException has its message appended to a fixed prefix, and any other exception goes through
 * the shared exception-message helper. Either way the text is logged first.
 */
package app.customer.attest;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;

import app.strings.StringHelpers;
import timber.log.Timber;

public class VerifyFailureListener implements OnFailureListener {

    public final JwsVerifier verifier;

    public VerifyFailureListener( JwsVerifier newVerifier ){
        verifier = newVerifier;
    }

    // 若失敗會進此分支
    @Override
    public void onFailure(Exception e) {

        String tips;
        if (e instanceof ApiException) {

            ApiException apiException = (ApiException) e;
            StringBuilder sb = StringHelpers.newBuilderWith("addOnFailureListener , ApiException: ");
            sb.append(apiException.getMessage());
            tips = sb.toString();
            Timber.d(tips, new Object[0]);
        }
        else {

            tips = StringHelpers.appendExceptionMessage(
                    e,
                    StringHelpers.newBuilderWith("addOnFailureListener , ErrorException: "));
            Timber.d(tips, new Object[0]);
        }
        // With no result listener set, the failure is only logged and nobody is notified.
        if (verifier.resultListener != null) {
            verifier.resultListener.onVerifyError(tips);
        }
    }

}
