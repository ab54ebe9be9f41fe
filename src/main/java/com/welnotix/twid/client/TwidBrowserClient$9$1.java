package com.welnotix.twid.client;

import java.util.Map;

public final class TwidBrowserClient$9$1 extends TwidBrowserClient.ChangeCertPasswordHandler {
    public final TwidBrowserClient$9 this$1;
    
    public TwidBrowserClient$9$1(final TwidBrowserClient$9 this$1, final TwidCrypto.ResultHandler resultHandler) {
        this$1.client.super(resultHandler);
        this.this$1 = this$1;
    }
    
    @Override
    public final void onResult(final String code, final String message, final Map<String, String> map) {
        if (WebClientError.OK.equals(WebClientError.fromCode(code))) {
            TwidBrowserClient.isCertProcessDone(this.this$1.client);
        }
        super.onResult(code, message, map);
    }
}
