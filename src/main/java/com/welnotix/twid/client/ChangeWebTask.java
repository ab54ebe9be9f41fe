/*
 * Asks the client's change-web listener whether to switch to the given id and name, runs that call
 * through the crypto executor, and completes only on a true answer. An error from the executor is
 * passed to fail unchanged. A missing listener or a false answer fails with the generic ERROR.
 */
package com.welnotix.twid.client;

import com.welnotix.async.AsyncFunction;
import com.welnotix.async.Result;
import com.welnotix.async.ValueSink;

final class ChangeWebTask extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;
    private final long id;
    private final String name;

    public ChangeWebTask(TwidBrowserClient client, TwidCrypto crypto,
                         TwidCrypto.ResultHandler resultHandler, long id, String name) {
        crypto.super(resultHandler);
        this.client = client;
        this.id = id;
        this.name = name;
    }

    @Override
    public final void execute() {
        TwidBrowserClient.getLogger().info("ChangeWeb, has listener: {}", client.changeWebListener != null);

        if (client.changeWebListener != null) {
            // The returned Result is read right away, so this call returns only once the function
            // has produced a value or an error.
            Result<Boolean, WebClientError> result = client.crypto.executor.executeBlocking(null, new AsyncFunction<Void, Boolean>() {
                @Override
                public void process(Void value, ValueSink<Boolean> sink) {
                    // mode 0 when the id is the one kept in the session, otherwise 1
                    sink.onValue(client.changeWebListener.onChangeWeb(client, client.webInfo, id, name,
                            ClientSession.getInstance().hasExpiry() && id == ClientSession.getInstance().expiresAt ?
                            0 : 1));
                }
            }, 0);

            // The error is checked before the value. A true value completes with no reply body,
            // while false falls through to the final fail.
            if (result.error != null) {
                fail(result.error);
                return;
            } else if (result.value) {
                complete();
                return;
            }
        }
        // Reached when no listener is set or when the listener answered false.
        fail(WebClientError.ERROR);
    }
}
