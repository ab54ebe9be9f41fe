/*
 * Holds static binding methods that return their argument unchanged, exposing DetailRepository as
 * DetailProvider and CertCipherAdapter as CertAdapter, plus a logger that DummyTokenVerifier also
 * writes through.
 */
package com.welnotix.twid.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TwidClientModule {

    private static final Logger logger = LoggerFactory.getLogger(TwidClientModule.class);

    public static DetailProvider provideDetailProvider(DetailRepository detailRepository) {
        return detailRepository;
    }

    public static CertAdapter provideCertAdapter(CertCipherAdapter certInput){
        return certInput;
    }

    public static Logger getLogger() {
        return logger;
    }

}
