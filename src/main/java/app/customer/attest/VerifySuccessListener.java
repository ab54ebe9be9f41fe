package app.customer.attest;

import app.http.HttpRequest;
import c.d.a.b.l.e_2;

import com.velrilio.capitalmobiwizard.include.SafetyNet.JWSRequest;
import com.google.gson.Gson;

import app.strings.StringHelpers;

public class VerifySuccessListener implements e_2 {

    public final JwsVerifier verifier;

    public VerifySuccessListener(JwsVerifier newVerifier){
        verifier = newVerifier;
    }
    /**
     * Sends the received attestation to Google's verify service.
     * The answer arrives asynchronously in VerifyResponseHandler.
     */
    @Override
    public void b(Object result) {

        c.d.a.b.i.d_2 attestationResponse =
                (c.d.a.b.i.d_2) result;
        String jwsResult = ((c.d.a.b.i.e_2) attestationResponse.a).k();

        String tips = StringHelpers.newBuilderWith("addOnSuccessListener , onSuccess: ").append(jwsResult).toString();
        j.a.a_2.c.a(tips, new Object[0]);

        HttpRequest httpRequest = new HttpRequest("Verify");
        JWSRequest jwsRequest = new JWSRequest();
        jwsRequest.setSignedAttestation(jwsResult);
        String body = new Gson().toJson(jwsRequest);
        httpRequest.isPost = true;
        httpRequest.url = "https://www.googleapis.com/androidcheck/v1/attestations/verify?key=YOUR_API_KEY";
        httpRequest.postData = body;
        httpRequest.requestType = 1;
        httpRequest.stringCallback = new VerifyResponseHandler(verifier, jwsResult);
        httpRequest.start();
    }
}
