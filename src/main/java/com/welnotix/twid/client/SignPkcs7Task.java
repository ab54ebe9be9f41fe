/*
 * Signs content as PKCS#7 only when the host of the page now loaded equals the recorded signer
 * domain or lies under it. After these checks pass, the signing goes to the client's crypto with
 * the caller's sign handler.
 */
package com.welnotix.twid.client;

import android.net.Uri;
import android.text.TextUtils;

final class SignPkcs7Task extends TwidCrypto.StringTask {
    private final TwidBrowserClient client;
    private final long baseId;
    private final String content;
    private final TwidCrypto.ResultHandler signHandler;

    public SignPkcs7Task(TwidBrowserClient client, TwidCrypto crypto,
                         TwidCrypto.ResultHandler resultHandler, long baseId,
                         String content, TwidCrypto.ResultHandler signHandler) {
        crypto.super(resultHandler);
        this.client = client;
        this.baseId = baseId;
        this.content = content;
        this.signHandler = signHandler;
    }

    @Override
    public final void execute() {
        // With no signer domain recorded, the request is refused before the current URL is even
        // read.
        if (TextUtils.isEmpty(client.lastUrl)) {
            fail(WebClientError.SIGNER_NOT_SELECTED);
            return;
        }

        Uri target = client.getCurrentUrl();
        if (target == null) {
            fail(WebClientError.ERROR);
            return;
        }

        String subdomain = target.getHost();
        TwidBrowserClient.getLogger().debug("signing domain: {}, signer domain: {}", subdomain, client.lastUrl);

        if (!isSameOrSubdomain(subdomain, client.lastUrl)) {
            fail(WebClientError.UNAUTHORIZED_DOMAIN);
            return;
        }

        // replace the low four bits of the id with request type 1
        long modifiedId = (baseId & ~0xF) | 1L;
        // The signing result goes to signHandler through a ForwardingResultHandler, so this task's
        // own handler receives only the failures above.
        client.crypto.signPkcs7(content, modifiedId, new TwidCrypto.ForwardingResultHandler(signHandler));
    }

    /**
     * For example, with domain example.com, both example.com and a.example.com match, but
     * badexample.com does not, because the suffix check includes the dot. With .example.com, only
     * subdomains such as a.example.com match.
     */
    private static boolean isSameOrSubdomain(String host, String domain) {
        if (host == null) {
            return false;
        }
        if (domain.startsWith(".")) {
            return host.endsWith(domain);
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
