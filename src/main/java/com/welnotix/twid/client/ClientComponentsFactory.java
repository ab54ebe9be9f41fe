/*
 * Builds ClientComponents for Dagger in two steps: it constructs the object with its no-argument
 * constructor, then hands it to the members injector, which sets its fields before the object is
 * returned.
 */
package com.welnotix.twid.client;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class ClientComponentsFactory implements Factory<ClientComponents> {
    private final MembersInjector<ClientComponents> membersInjector;

    private ClientComponentsFactory(MembersInjector<ClientComponents> membersInjector) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    @Override
    public ClientComponents get() {
        ClientComponents components = new ClientComponents();
        // Injection has to happen before the return; without it, service and detailProvider stay
        // null.
        membersInjector.injectMembers(components);
        return components;
    }

    public static Factory<ClientComponents> create(MembersInjector<ClientComponents> membersInjector) {
        return new ClientComponentsFactory(membersInjector);
    }
}
