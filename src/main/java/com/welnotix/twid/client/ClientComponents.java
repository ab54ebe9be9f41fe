/*
 * Plain holder whose two public fields are set by ClientComponentsMembersInjector after
 * ClientComponentsFactory constructs it.
 */
package com.welnotix.twid.client;

import com.welnotix.twid.cert.CertService2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientComponents {

    private static final Logger logger = LoggerFactory.getLogger(ClientComponents.class);

    public CertService2 service;

    public DetailProvider detailProvider;

}
