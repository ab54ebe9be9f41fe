/*
 * Holds the Context handed to Twid.init and binds AppInfoImpl as the AppInfo implementation.
 */
package com.welnotix.twid.component;

import android.content.Context;

public class AppModule {

    public Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    public static AppInfo provideAppInfo(AppInfoImpl info) {
        return info;
    }

}
