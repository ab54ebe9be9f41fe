/*
 * Logs the reported code and text raw at warn level, then replies with a JSON object whose
 * errorCode and desc values are the sanitized forms of the same strings.
 */
package com.welnotix.twid.client;

/**
 * Records the error code and text the page reports, and answers OK.
 */
final class SetErrorCodeTask extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;
    private final String errorCode;
    private final String desc;

    SetErrorCodeTask(TwidBrowserClient client, TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler, String errorCode, String desc) {
        crypto.super(resultHandler);
        this.client = client;
        this.errorCode = errorCode;
        this.desc = desc;
    }

    @Override
    public final void execute() {
        // This is logged before sanitizing, so the log shows what the page sent, while the reply
        // carries the cleaned values.
        TwidBrowserClient.getLogger().warn("page error code: {}, desc: {}", errorCode, desc);
        JsonBuilder.PlainJsonBuilderN builder = new JsonBuilder.PlainJsonBuilderN((byte) 0);
        builder.values.put("errorCode", TwidBrowserClient.sanitize(errorCode));
        builder.values.put("desc", TwidBrowserClient.sanitize(desc));
        reply(builder);
    }
}
