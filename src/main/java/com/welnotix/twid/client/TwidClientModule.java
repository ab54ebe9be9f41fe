package com.welnotix.twid.client;

import i.a.b_2;
import i.a.c_2;

public class TwidClientModule {

    private static final b_2 logger = c_2.c(TwidClientModule.class);

    public static DetailProvider provideDetailProvider(DetailRepository detailRepository) {
        return detailRepository;
    }

    public static CertAdapter provideCertAdapter(CertCipherAdapter certInput){
        return certInput;
    }

    public static b_2 getLogger() {
        return logger;
    }

}
