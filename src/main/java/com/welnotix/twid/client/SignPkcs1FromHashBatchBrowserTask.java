/*
 * Batch signing from hashes: after the signer and domain checks it decodes each '#'-separated
 * Base64 item to a UTF-8 string and passes the list, with no mode, to
 * crypto.signPkcs1FromHashBatch through a ForwardingResultHandler around the second handler.
 */
package com.welnotix.twid.client;

import android.net.Uri;
import android.text.TextUtils;

import com.welnotix.util.Codecs;

import java.util.ArrayList;

public final class SignPkcs1FromHashBatchBrowserTask extends TwidCrypto.StringTask
{
    public final TwidBrowserClient client;
    public final String data;
    public final TwidCrypto.ResultHandler resultHandler;
    
    public SignPkcs1FromHashBatchBrowserTask(final TwidBrowserClient client, final TwidCrypto twidCrypto, final TwidCrypto.ResultHandler resultHandler, final String data, final TwidCrypto.ResultHandler resultHandler2) {
        twidCrypto.super(resultHandler);
        this.client = client;
        this.data = data;
        this.resultHandler = resultHandler2;
    }
    
    @Override
    public final void execute() {
        // No empty-data check comes ahead of this, so with no signer selected even empty data
        // reports SIGNER_NOT_SELECTED.
        if (TextUtils.isEmpty(this.client.lastUrl)) {
            this.fail(WebClientError.SIGNER_NOT_SELECTED);
            return;
        }
        final Uri currentUrl = this.client.getCurrentUrl();
        if (currentUrl == null) {
            this.fail(WebClientError.ERROR);
            return;
        }
        final String host = currentUrl.getHost();
        TwidBrowserClient.getLogger().debug("signing domain: {}, signer domain: {}", host, this.client.lastUrl);
        // The host must equal lastUrl or end with "." + lastUrl; the leading dot stops
        // "myexample.com" from matching "example.com".
        if (host == null || (!host.equals(this.client.lastUrl) && !host.endsWith("." + this.client.lastUrl))) {
            this.fail(WebClientError.UNAUTHORIZED_DOMAIN);
            return;
        }
        // messages are '#'-separated Base64 strings
        final String[] split = this.data.split("#");
        final ArrayList<String> messages = new ArrayList<String>(split.length);
        // Any decoding exception aborts the whole batch with INVALID_PARAM before anything is
        // signed.
        try {
            for (final String item : split) {
                messages.add(Codecs.bytesToUtf8(Codecs.fromBase64(item)));
            }
        }
        catch (Exception ex) {
            TwidBrowserClient.getLogger().warn("parse message list error", ex);
            this.fail(WebClientError.INVALID_PARAM);
            return;
        }
        this.client.crypto.signPkcs1FromHashBatch(messages, new TwidCrypto.ForwardingResultHandler(this.resultHandler));
    }
}
