package com.welnotix.twid.client;

import com.welnotix.twid.cert.CertService2;
import i.a.b_2;
import i.a.c_2;

public class ClientComponents {

    private static final b_2 logger = c_2.c(ClientComponents.class);

    public CertService2 service;

    public DetailProvider detailProvider;

}
