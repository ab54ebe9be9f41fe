/*
 * Checks the sanitized web company and user ids, compares the company with the client's bound
 * comNo, and then delegates to TwidCrypto.deleteCert. The result of deleteCert goes back through a
 * ForwardingResultHandler that wraps the caller's handler.
 */
package com.welnotix.twid.client;

import android.text.TextUtils;

/**
 * Browser side of DeleteCert: only the web company this client is bound to may delete.
 */
final class DeleteCertTask extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;
    private final String webComId;
    private final String userId;
    /**
     * The same handler that is given to the superclass is kept here, so the outcome of deleteCert
     * can be forwarded to it.
     */
    private final TwidCrypto.ResultHandler resultHandler;

    DeleteCertTask(TwidBrowserClient client, TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler, String webComId, String userId) {
        crypto.super(resultHandler);
        this.client = client;
        this.webComId = webComId;
        this.userId = userId;
        this.resultHandler = resultHandler;
    }

    @Override
    public final void execute() {
        String webComIdVal = TwidBrowserClient.sanitize(webComId);
        String userIdVal = TwidBrowserClient.sanitize(userId);
        if (TextUtils.isEmpty(webComIdVal) || TextUtils.isEmpty(userIdVal)) {
            fail(WebClientError.INVALID_PARAM);
            return;
        }
        if (!client.webInfo.comNo.equals(webComIdVal)) {
            fail(WebClientError.UNAUTHORIZED_WEBCOM);
            return;
        }
        // execute does not complete on success. Both success and failure from deleteCert reach the
        // caller through the forwarding handler.
        client.crypto.deleteCert(webComIdVal, userIdVal, new TwidCrypto.ForwardingResultHandler(resultHandler));
    }
}
