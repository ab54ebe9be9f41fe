/*
 * Wraps the result handler of a ChangePinTask: on an OK code it first runs the client's
 * cert-process-done check, then passes every result to the ChangeCertPasswordHandler superclass.
 */
package com.welnotix.twid.client;

import java.util.Map;

public final class ChangePinResultHandler extends TwidBrowserClient.ChangeCertPasswordHandler {
    public final ChangePinTask task;
    
    public ChangePinResultHandler(final ChangePinTask task, final TwidCrypto.ResultHandler resultHandler) {
        // The inner superclass is bound to the task's browser client, so the task must not be
        // null.
        task.client.super(resultHandler);
        this.task = task;
    }
    
    @Override
    public final void onResult(final String code, final String message, final Map<String, String> map) {
        if (WebClientError.OK.equals(WebClientError.fromCode(code))) {
            TwidBrowserClient.isCertProcessDone(this.task.client);
        }
        super.onResult(code, message, map);
    }
}
