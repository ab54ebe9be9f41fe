/*
 * Sanitizes the account and fails with INVALID_PARAM when it is empty; otherwise it calls
 * crypto.queryDeviceID with the client's context and wraps its own result handler in a
 * ForwardingResultHandler, sending no reply of its own.
 */
package com.welnotix.twid.client;

import android.text.TextUtils;

/**
 * Browser side of QueryDeviceID: checks the arguments and hands on to the crypto side.
 */
final class QueryDeviceIdTask extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;
    private final String account;
    private final String secret;
    private final TwidCrypto.ResultHandler resultHandler;

    QueryDeviceIdTask(TwidBrowserClient client, TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler, String account, String secret) {
        crypto.super(resultHandler);
        this.client = client;
        this.account = account;
        this.secret = secret;
        this.resultHandler = resultHandler;
    }

    @Override
    public final void execute() {
        String accountVal = TwidBrowserClient.sanitize(account);
        if (TextUtils.isEmpty(accountVal)) {
            fail(WebClientError.INVALID_PARAM);
            return;
        }
        // The secret goes on as given, with no sanitizing or check here.
        client.crypto.queryDeviceID(client.context, accountVal, secret, new TwidCrypto.ForwardingResultHandler(resultHandler));
    }
}
