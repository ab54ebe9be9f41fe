/*
 * Guards the app against rooted or unattested devices and controls whether activity windows can be
 * captured. It registers activity lifecycle callbacks when the application starts. Each time an
 * activity is created before verification succeeds, it checks the build tags, then known su file
 * paths, then a `which su` lookup. If any of these finds root it shows a blocking dialog;
 * otherwise it requests a SafetyNet attestation with a fresh nonce. The shared `verified` and
 * `currentActivity` fields link these callbacks, the dialog and the attestation result.
 */
package com.velrilio.capitalmobiwizard.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.WindowManager;

import app.cert.AgreementDismissListener;
import app.cert.AppConfig;
import app.customer.attest.JwsVerifier;
import app.customer.attest.VerifyFailureListener;
import app.customer.attest.VerifySuccessListener;

import androidx.lifecycle.LifecycleObserver;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.Task;

import com.velrilio.capitalmobiwizard.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.Random;

import timber.log.Timber;

public class Centers extends Application implements LifecycleObserver {
    /**
     * Set only when attestation reports a CTS profile match. Once true, later activity creations
     * skip every root check and attestation; while false, each new activity runs the whole
     * sequence again.
     */
    public boolean verified = false;
    /**
     * Replaced on every activity creation, even after verification. The dialog and the attestation
     * callback both use this field, so they act on the most recently created activity, which may
     * not be the one that started the check.
     */
    public Activity currentActivity = null;

    /**
     * Builds a dialog on the current activity that the user cannot cancel, whose only button is
     * handled by AgreementDismissListener with this application.
     */
    public static void showSecureRootDialog(Centers centers) {

        AlertDialog.Builder builder = new AlertDialog.Builder(centers.currentActivity);
        builder.setMessage(R.string.secure_root)
                .setPositiveButton(R.string.confirm, new AgreementDismissListener(centers))
                .setCancelable(false)
                .create();

        // Showing a dialog on the window of an activity that is already finishing can fail, so in
        // that case the dialog is skipped.
        if (!centers.currentActivity.isFinishing())
            builder.show();
    }

    @Override
    public void onCreate() {

        super.onCreate();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                //simple root detection
                currentActivity = activity;
                // Each later check runs only when the earlier ones found nothing: build tags, then
                // file paths, then the `which` lookup, then SafetyNet.
                if (!verified) {
                    boolean foundSuBinary;
                    boolean foundTestKey = false;
                    String tags = Build.TAGS;
                    // Build.TAGS contains "test-keys" when the system image was signed with test
                    // keys; that alone counts as root here.
                    if (tags != null && tags.contains("test-keys")) {
                        foundTestKey = true;
                    }

                    if (!foundTestKey) {
                        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

                        foundSuBinary = false;
                        for (String path : paths) {
                            // The OR keeps a hit from an earlier path, and the loop checks every
                            // path without stopping early.
                            foundSuBinary = new File(path).exists() || foundSuBinary;
                        }

                        if (!foundSuBinary) {

                            Process process = null;
                            boolean found = false;
                            try {
                                // A first non-null line of output from which means su was found on
                                // the path. Any exception, including a missing which binary,
                                // counts as not found, and the finally block destroys the process.
                                process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                                found = bufferedReader.readLine() != null;

                            } catch (Throwable ignore) {
                                found = false;
                            } finally {
                                if (process != null)
                                    process.destroy();
                            }
                            foundSuBinary = found;
                        }
                    } else
                        foundSuBinary = true;

                    // Lifecycle callbacks run on the main thread, so the dialog can be shown
                    // directly here.
                    if (foundSuBinary) showSecureRootDialog(Centers.this);
                    else {

                        final JwsVerifier verifier = new JwsVerifier(new JwsVerifier.VerifyResultListener() {
                            @Override
                            public void onVerifyError(String message) {
                                // An attestation error is only logged; `verified` stays false, so
                                // the next created activity tries again.
                                Timber.d("SafetyNetVerify error: " + message, new Object[0]);
                            }

                            @Override
                            public void onVerifyResult(boolean isCtsProfileMatch, boolean isBasicIntegrity) {

                                Timber.d("isCtsProfileMatch:" + isCtsProfileMatch + ", isBasicIntegrity:" + isBasicIntegrity, new Object[0]);

                                // Only the CTS profile result decides the outcome; basic integrity
                                // is only logged. runOnUiThread makes sure the dialog is built on
                                // that activity's UI thread, whichever thread delivers the result.
                                if (!isCtsProfileMatch) {
                                    currentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showSecureRootDialog(Centers.this);
                                        }
                                    });
                                } else {
                                    // Triggered when pass the verification.
                                    verified = true;
                                }
                            }
                        });

                        int availability = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(activity, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
                        // 0 means Google Play services are available
                        if (availability == 0) {
                            // When Play services are unavailable, nothing more happens: no dialog
                            // appears and `verified` stays false, so the check repeats on the next
                            // activity creation.
                            Timber.d("GoogleApiAvailability Success", new Object[0]);

                            String timestamp = String.valueOf(System.currentTimeMillis());

                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            // The nonce is 24 secure random bytes followed by the decimal
                            // millisecond timestamp; a 13-digit timestamp gives 37 bytes. A Base64
                            // copy of it is stored on the verifier together with the package name.
                            byte[] nonce = new byte[24];
                            Random mRandom = new SecureRandom();
                            mRandom.nextBytes(nonce);
                            byte[] requestNonce = null;
                            try {
                                bytes.write(nonce);
                                bytes.write(timestamp.getBytes());
                                requestNonce = bytes.toByteArray();
                                verifier.nonce = Base64.encodeToString(requestNonce, Base64.NO_WRAP);
                                verifier.packageName = activity.getPackageName();
                            } catch (IOException e) {
                                // the nonce stays null when it cannot be built
                            }

                            Task<SafetyNetApi.AttestationResponse> task = SafetyNet.getClient(activity).attest(requestNonce,
                                    "YOUR_SAFETYNET_API_KEY");

                            // success and failure listeners run on the main thread, bound to the activity
                            VerifySuccessListener successListener = new VerifySuccessListener(verifier);
                            task.addOnSuccessListener(activity, successListener);
                            VerifyFailureListener failureListener = new VerifyFailureListener(verifier);
                            // Task listeners registered with an activity are removed automatically
                            // when that activity stops.
                            task.addOnFailureListener(activity, failureListener);
                        } else {
                            Timber.d("GoogleApiAvailability Failed", new Object[0]);
                        }
                    }
                }
            }

            @Override
            public void onActivityStarted(final Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                //block screenshots unless the "screenShot" setting allows them.
                if (AppConfig.getInstance().getBoolean2("screenShot", false, false)) {
                    // FLAG_SECURE blocks screenshots and hides window content in the recent-apps
                    // view.
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // On pause the flag is always set, so the recents thumbnail stays hidden even when
                // screenshots are allowed; onActivityResumed applies the setting again.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }


}
