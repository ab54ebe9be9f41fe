package com.welnotix.twid.client;

/**
 * Gives the page the codes it presents to its server: vendor code, server auth code and platform.
 */
final class GetServerAuthTask extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;

    GetServerAuthTask(TwidBrowserClient client, TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler) {
        crypto.super(resultHandler);
        this.client = client;
    }

    @Override
    public final void execute() {
        JsonBuilder.PlainJsonBuilderN builder = new JsonBuilder.PlainJsonBuilderN((byte) 0);
        builder.values.put("vendorCode", client.settings.getVendorCode());
        builder.values.put("serverAuthCode", client.settings.getServerAuthCode());
        builder.values.put("platform", client.settings.getPlatform());
        reply(builder);
    }
}
