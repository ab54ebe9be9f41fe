/*
 * Handles the verify service's HTTP reply for one attestation. The reply JSON must report a valid
 * signature. Then the attestation string this handler was built with is decoded, and its nonce and
 * package name are compared with those stored on the verifier. Only when all of these match are
 * its CTS-profile and basic-integrity flags reported. Every other outcome, including a null reply
 * or an exception while parsing, ends in onVerifyError from the finally block.
 */
package app.customer.attest;

import app.http.HttpRequest;

import com.velrilio.capitalmobiwizard.include.SafetyNet.JWS;
import com.velrilio.capitalmobiwizard.include.SafetyNet.JWSResponse;
import com.velrilio.capitalmobiwizard.main.Centers;
import com.google.gson.Gson;

import timber.log.Timber;

public class VerifyResponseHandler implements HttpRequest.StringCallback {

    public final JwsVerifier verifier;
    public final String signedAttestation;

    public VerifyResponseHandler(JwsVerifier newVerifier, String signedAttestation){
        verifier = newVerifier;
        this.signedAttestation = signedAttestation;
    }

    @Override
    public void onStringResult(long id, String result) {
        Timber.tag("OnCallBack").d(result);
        JWS post = null;
        try {

            if(result != null){

                JWSResponse response = new Gson().fromJson(result, JWSResponse.class);
                if (response.isValidSignature()) {

                    // Parse the signed data as a JWS object. A replayed attestation, or one made
                    // for another app, carries another nonce or package name and is refused.
                    JWS jws = JwsVerifier.parseJws(verifier, signedAttestation);
                    // A null verifier nonce simply fails the check. A null packageName throws
                    // here, is caught below, and is reported as an error.
                    if (verifier.nonce != null && verifier.nonce.equals(jws.getNonce())
                            && verifier.packageName.equals(jws.getApkPackageName())) {
                        post = jws;
                    }
                } else {
                    Timber.d("Verification Error !", new Object[0]);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {

            // The finally block runs for every reply, so a listener that is set gets exactly one
            // callback. post is non-null only if the signature, nonce and package checks all
            // passed.
            JwsVerifier.VerifyResultListener listener = verifier.resultListener;
            if(listener != null){

                if (post != null) {

                    boolean ctsProfileMatch =  post.isCtsProfileMatch();
                    boolean basicIntegrity =  post.isBasicIntegrity();
                    listener.onVerifyResult(ctsProfileMatch, basicIntegrity);
                }
                else {
                    listener.onVerifyError("GoogleApiVerify request error");
                }

            }



        }
    }
}
