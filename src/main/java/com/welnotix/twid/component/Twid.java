/*
 * Process-wide entry point that builds one CoreComponent and publishes it as a static
 * TwidAccessor. The static block runs CryptoInit.init when the class is first loaded, before any
 * component exists. getInstance returns null until init is called. init also installs the
 * component's CryptoOperations into PkiHelper and its NativeCrypto into KeySetLoader, then loads
 * client error messages from the context. Every static method is synchronized on the class, so
 * concurrent init calls build at most one component.
 */
package com.welnotix.twid.component;

import android.content.Context;

import com.welnotix.common.crypto.CryptoInit;
import com.welnotix.twid.cert.CertServiceModule;
import com.welnotix.twid.client.TwidClientModule;
import com.welnotix.twid.client.WebClientError;
import com.welnotix.twid.crypto.CryptoModule;
import com.welnotix.twid.crypto.KeySetLoader;
import com.welnotix.twid.crypto.PkiHelper;
import com.welnotix.twid.database.DatabaseModule;

import java.util.Objects;

public class Twid {

    private static TwidAccessor instance;

    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(Twid.class);

    static {
        CryptoInit.init();
    }

    private static synchronized TwidAccessor createComponent(AppModule appModule) {
        logger.debug("initiate twid core component");

        CoreComponent.Builder builder = CoreComponent.newBuilder();
        Objects.requireNonNull(appModule);
        builder.appModule = appModule;
        // The builder always starts empty, so each of these checks fills in a default module.
        if (builder.cryptoModule == null) {
            builder.cryptoModule = new CryptoModule();
        }
        if (builder.settingsModule == null) {
            builder.settingsModule = new DatabaseModule();
        }
        if (builder.browserModule == null) {
            builder.browserModule = new TwidClientModule();
        }
        if (builder.cryptoSettings == null) {
            builder.cryptoSettings = new CertServiceModule();
        }
        return new CoreComponent(builder, (byte) 0);
    }

    public static synchronized TwidAccessor getInstance() {
        return instance;
    }

    public static synchronized void init(Context context) {
        initialize(context);
    }

    /**
     * initialize static component
     */
    private static synchronized void initialize(Context context) {
        // A second init keeps the first component and its context and only logs a warning.
        if (instance != null) {
            logger.warn("already initialized");
            return;
        }
        instance = createComponent(new AppModule(context));

        // Wiring the static helpers forces TwcaCrypto and NativeCrypto to be built now, so native
        // load failures surface during init. KeySetLoader.parsePrivateKey throws until this has
        // run.
        PkiHelper.setHelper(instance.getCryptoOperations());

        KeySetLoader.nativeLib = instance.getKeySetRepository();

        logger.debug("setup static component with current locale");

        com.welnotix.twid.client.ClientError.loadMessages(context);
        WebClientError.loadMessages(context);
    }

}
