/*
 * Fills the injectable fields of an existing TwidBrowserClient from eight providers. The static
 * create method takes the providers in a fixed order and passes them to the constructor, which
 * keeps each one in its own field. injectMembers then calls get() on each provider once per client
 * and assigns the result. Whether clients share instances depends on how the providers are scoped,
 * not on this class.
 */
package com.welnotix.twid.client;

import com.welnotix.twid.cert.CertService;
import com.welnotix.twid.cert.CertService2;
import com.welnotix.twid.component.AppInfo;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class BrowserClientMembersInjector implements MembersInjector {
    private static final boolean assertionsDisabled;
    private final Provider<AppInfo> appInfo;
    private final Provider<BrowserClientProvider> browserClientProvider;
    private final Provider<CertAdapter> certAdapter;
    private final Provider<CertService2> certService2;
    private final Provider<CertService> certService;
    private final Provider<DetailProvider> detailProvider;
    private final Provider<TwidCrypto> crypto;
    private final Provider<TaskScheduler> taskScheduler;

    static {
        assertionsDisabled = true;
    }

    @Override // dagger.MembersInjector
    public final void injectMembers(Object obj) {
        // An argument of any other type fails this cast with ClassCastException, while null passes
        // the cast and is caught by the check below.
        TwidBrowserClient twidBrowserClient = (TwidBrowserClient) obj;
        // A null client skips every assignment and ends with the NullPointerException below.
        if (twidBrowserClient != null) {
            // Field names do not follow the provided types. authDelegate gets the TaskScheduler,
            // callbackHandler the BrowserClientProvider, settings the AppInfo, certStore the
            // CertService2, certProvider the CertAdapter, certService the CertService, and
            // certRepository the DetailProvider.
            twidBrowserClient.authDelegate = this.taskScheduler.get();
            twidBrowserClient.callbackHandler = this.browserClientProvider.get();
            twidBrowserClient.settings = this.appInfo.get();
            twidBrowserClient.certStore = this.certService2.get();
            twidBrowserClient.certProvider = this.certAdapter.get();
            twidBrowserClient.certService = this.certService.get();
            twidBrowserClient.certRepository = this.detailProvider.get();
            // Every provider's get() runs on each call, so a provider that creates new objects
            // yields a fresh one for each injected client.
            twidBrowserClient.crypto = this.crypto.get();
            return;
        }
        throw new NullPointerException("Cannot inject members into a null reference");
    }

    private BrowserClientMembersInjector(Provider<TaskScheduler> providerSource, Provider<BrowserClientProvider> providerSource2, Provider<AppInfo> providerSource3, Provider<CertService2> providerSource4, Provider<CertAdapter> providerSource5, Provider<CertService> providerSource6, Provider<DetailProvider> providerSource7, Provider<TwidCrypto> providerSource8) {
        // The chain checks the eight providers in parameter order and throws AssertionError at the
        // first null, but only while assertionsDisabled is false. With the static block setting it
        // to true, every branch falls through to the assignments, and a null provider is kept
        // until injectMembers calls get() on it.
        if (!assertionsDisabled && providerSource == null) {
            throw new AssertionError();
        } else if (!assertionsDisabled && providerSource2 == null) {
            throw new AssertionError();
        } else if (!assertionsDisabled && providerSource3 == null) {
            throw new AssertionError();
        } else if (!assertionsDisabled && providerSource4 == null) {
            throw new AssertionError();
        } else if (!assertionsDisabled && providerSource5 == null) {
            throw new AssertionError();
        } else if (!assertionsDisabled && providerSource6 == null) {
            throw new AssertionError();
        } else if (assertionsDisabled || providerSource7 != null) {
            if (assertionsDisabled || providerSource8 != null) {
                this.taskScheduler = providerSource;
                this.browserClientProvider = providerSource2;
                this.appInfo = providerSource3;
                this.certService2 = providerSource4;
                this.certAdapter = providerSource5;
                this.certService = providerSource6;
                this.detailProvider = providerSource7;
                this.crypto = providerSource8;
                return;
            }
            throw new AssertionError();
        } else {
            throw new AssertionError();
        }
    }

    /**
     * Each parameter has its own Provider type argument, so passing two providers in swapped
     * positions fails to compile rather than filling the wrong field.
     */
    public static MembersInjector<TwidBrowserClient> create(Provider<TaskScheduler> providerSource, Provider<BrowserClientProvider> providerSource2, Provider<AppInfo> providerSource3, Provider<CertService2> providerSource4, Provider<CertAdapter> providerSource5, Provider<CertService> providerSource6, Provider<DetailProvider> providerSource7, Provider<TwidCrypto> providerSource8) {
        return new BrowserClientMembersInjector(providerSource, providerSource2, providerSource3, providerSource4, providerSource5, providerSource6, providerSource7, providerSource8);
    }
}
