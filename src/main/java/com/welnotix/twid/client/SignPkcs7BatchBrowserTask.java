/*
 * Follows the same order as the PKCS#1 batch task: empty data, missing signer domain, missing url
 * and foreign host each fail before decoding. Each item is Base64-decoded and read as UTF-8, and
 * the list goes with mode to crypto.signPkcs7Batch, which is handed a ForwardingResultHandler
 * around the second handler.
 */
package com.welnotix.twid.client;

import android.net.Uri;
import android.text.TextUtils;

import com.welnotix.util.Codecs;

import java.util.ArrayList;

/**
 * Browser side of SignPkcs7Batch: checks the signer domain and hands the '#'-separated Base64
 * messages to the crypto side.
 */
final class SignPkcs7BatchBrowserTask extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;
    private final String data;
    private final long mode;
    /**
     * This is the second handler from the constructor; the superclass gets the first one.
     */
    private final TwidCrypto.ResultHandler resultHandler;

    SignPkcs7BatchBrowserTask(TwidBrowserClient client, TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler, String data, long mode, TwidCrypto.ResultHandler resultHandler2) {
        crypto.super(resultHandler);
        this.client = client;
        this.data = data;
        this.mode = mode;
        this.resultHandler = resultHandler2;
    }

    @Override
    public final void execute() {
        if (TextUtils.isEmpty(data)) {
            fail(WebClientError.INVALID_PARAM);
            return;
        }
        if (TextUtils.isEmpty(client.lastUrl)) {
            fail(WebClientError.SIGNER_NOT_SELECTED);
            return;
        }
        Uri currentUrl = client.getCurrentUrl();
        if (currentUrl == null) {
            fail(WebClientError.ERROR);
            return;
        }
        String host = currentUrl.getHost();
        TwidBrowserClient.getLogger().debug("signing domain: {}, signer domain: {}", host, client.lastUrl);
        // With lastUrl "example.com", the hosts "example.com" and "m.example.com" pass, and
        // "example.com.tw" does not.
        if (host == null || (!host.equals(client.lastUrl) && !host.endsWith("." + client.lastUrl))) {
            fail(WebClientError.UNAUTHORIZED_DOMAIN);
            return;
        }
        String[] split = data.split("#");
        ArrayList<String> messages = new ArrayList<String>(split.length);
        // A single undecodable item fails the whole request with INVALID_PARAM, so nothing partial
        // reaches the crypto side.
        try {
            for (String item : split) {
                messages.add(Codecs.bytesToUtf8(Codecs.fromBase64(item)));
            }
        } catch (Exception ex) {
            TwidBrowserClient.getLogger().warn("parse message list error", ex);
            fail(WebClientError.INVALID_PARAM);
            return;
        }
        client.crypto.signPkcs7Batch(messages, mode, new TwidCrypto.ForwardingResultHandler(resultHandler));
    }
}
