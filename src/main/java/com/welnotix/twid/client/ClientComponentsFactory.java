package com.welnotix.twid.client;

import d.a_2;
import d.b.b_2;

public final class ClientComponentsFactory implements b_2<ClientComponents> {
    private final a_2<ClientComponents> membersInjector;

    private ClientComponentsFactory(a_2<ClientComponents> membersInjector) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
    }

    @Override
    public ClientComponents get() {
        ClientComponents components = new ClientComponents();
        membersInjector.injectMembers(components);
        return components;
    }

    public static b_2<ClientComponents> create(a_2<ClientComponents> membersInjector) {
        return new ClientComponentsFactory(membersInjector);
    }
}
