/*
 * A reply-only task with no checks and no failure path. It puts the value of
 * settings.getWebViewVersion() under "version" and the platform under "platform", then replies.
 */
package com.welnotix.twid.client;

/**
 * Replies the SDK version and platform.
 */
final class GetVersionTask extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;

    GetVersionTask(TwidBrowserClient client, TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler) {
        crypto.super(resultHandler);
        this.client = client;
    }

    @Override
    public final void execute() {
        JsonBuilder.PlainJsonBuilderM builder = new JsonBuilder.PlainJsonBuilderM((byte) 0);
        builder.values.put("version", client.settings.getWebViewVersion());
        builder.values.put("platform", client.settings.getPlatform());
        reply(builder);
    }
}
