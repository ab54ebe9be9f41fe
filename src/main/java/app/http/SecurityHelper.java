/*
 * Checks biometric availability for login and builds a thread pool sized from the CPU count.
 */
package app.http;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.TextView;

import androidx.biometric.BiometricManager;

import com.velrilio.capitalmobiwizard.R;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SecurityHelper {

    public final int cpuCount = Runtime.getRuntime().availableProcessors();

    @TargetApi(Build.VERSION_CODES.M)
    public int checkBiometricState(Context context, TextView errorTextView) {
        try {
            BiometricManager biometricManager = BiometricManager.from(context);
            // Returns 2 only when the result code is 0. Codes 1, 11 and 15 also write a message
            // into errorTextView when it is non-null. Every other code, and any exception, gives
            // 0.
            int state = biometricManager.canAuthenticate(15);

            switch (state) {
                case 0: {
                    return 2;
                }
                case 1: {
                    if (errorTextView != null) {
                        errorTextView.setText(context.getText(R.string.login_bio_state_hw_unavailable));
                    }
                    return 0;
                }
                case 11: {
                    if (errorTextView != null) {
                        errorTextView.setText(context.getText(R.string.login_bio_state_none_enrolled));
                    }
                    return 0;
                }
                case 15: {
                    if (errorTextView != null) {
                        errorTextView.setText(context.getText(R.string.login_bio_state_security_update));
                    }
                    return 0;
                }
                default: {
                    return 0;
                }
            }
        } catch (Exception err) {
            return 0;
        }
    }

    public ThreadPoolExecutor createExecutor() {
        // The queue is unbounded, so it never fills and no threads beyond the core count are
        // started. The pool stays at cpuCount threads. Each call builds a new pool, and the caller
        // must shut it down.
        return new ThreadPoolExecutor(cpuCount, cpuCount * 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }
}
