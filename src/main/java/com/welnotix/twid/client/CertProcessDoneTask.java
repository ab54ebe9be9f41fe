/*
 * Runs through TwidCrypto's task queue: execute asks TwidBrowserClient whether this client's cert
 * process is done, logs that answer as "terminated", and then completes the task.
 */
package com.welnotix.twid.client;

/**
 * Tells the cert process listener that the page is done.
 */
final class CertProcessDoneTask extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;

    CertProcessDoneTask(TwidBrowserClient client, TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler) {
        crypto.super(resultHandler);
        this.client = client;
    }

    @Override
    public final void execute() {
        boolean terminated = TwidBrowserClient.isCertProcessDone(client);
        TwidBrowserClient.getLogger().debug("CertProcessDone, terminated: {}", terminated);
        // The task completes whether the check returned true or false, because the answer is only
        // logged.
        complete();
    }
}
