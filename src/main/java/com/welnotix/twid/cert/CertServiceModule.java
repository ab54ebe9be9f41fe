/*
 * Empty module class; CertServiceProvidesFactory takes an instance of it.
 */
package com.welnotix.twid.cert;

public final class CertServiceModule {
}
