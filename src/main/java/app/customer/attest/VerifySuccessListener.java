/*
 * Receives a successful SafetyNet attestation and forwards its JWS string to the online verify
 * endpoint as a JSON POST. The reply goes to a VerifyResponseHandler that holds the same verifier
 * and JWS string. The nonce and package checks run there, after the server has judged the
 * signature.
 */
package app.customer.attest;

import app.http.HttpRequest;

import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnSuccessListener;

import com.velrilio.capitalmobiwizard.include.SafetyNet.JWSRequest;
import com.google.gson.Gson;

import app.strings.StringHelpers;
import timber.log.Timber;

public class VerifySuccessListener implements OnSuccessListener<SafetyNetApi.AttestationResponse> {

    public final JwsVerifier verifier;

    public VerifySuccessListener(JwsVerifier newVerifier){
        verifier = newVerifier;
    }
    /**
     * Sends the received attestation to Google's verify service.
     * The answer arrives asynchronously in VerifyResponseHandler.
     */
    @Override
    public void onSuccess(SafetyNetApi.AttestationResponse result) {

        SafetyNetApi.AttestationResponse attestationResponse =
                result;
        String jwsResult = attestationResponse.getJwsResult();

        String tips = StringHelpers.newBuilderWith("addOnSuccessListener , onSuccess: ").append(jwsResult).toString();
        Timber.d(tips, new Object[0]);

        HttpRequest httpRequest = new HttpRequest("Verify");
        JWSRequest jwsRequest = new JWSRequest();
        jwsRequest.setSignedAttestation(jwsResult);
        // The body is the serialized JWSRequest, which carries only the signedAttestation field.
        String body = new Gson().toJson(jwsRequest);
        httpRequest.isJson = true;
        httpRequest.url = "https://www.googleapis.com/androidcheck/v1/attestations/verify?key=YOUR_API_KEY";
        httpRequest.postData = body;
        httpRequest.requestType = 1;
        // The raw JWS is passed along because the reply is only checked for signature validity;
        // the payload is decoded from this string later.
        httpRequest.stringCallback = new VerifyResponseHandler(verifier, jwsResult);
        httpRequest.start();
    }
}
