/*
 * Enumerates client error outcomes, each tied to a fixed numeric code, and keeps one localized
 * message per constant in a shared table. The table starts empty and is filled only when
 * loadMessages is called with an Android Context, so that call must come first. The codes are
 * distinct and rise in declaration order, from OK at 0 to APP_OUT_OF_DATE at 600.
 */
package com.welnotix.twid.client;

import android.content.Context;

import com.welnotix.twid.core.R;

import java.util.EnumMap;

public enum ClientError {

    OK(0),
    TWID_NOT_INSTALLED(100),
    PARAM_INVALID(110),
    PLAINTEXT_ABSENT(210),
    APPNAME_UNAVAILABLE(220),
    TOKEN_UNAVAILABLE(230),
    APPNAME_INVALID(240),
    TOKEN_INVALID(310),
    TOKEN_EXPIRED(320),
    TOKEN_UNKNOWN_ERROR(390),
    CERT_NOT_APPLIED(410),
    CERT_UNAVAILABLE(420),
    SIGNING_TIME_UNAVAILABLE(430),
    GENERAL_ERROR(500),
    APP_OUT_OF_DATE(600);

    /**
     * Static, so all constants and callers share it; keyed by the enum, it holds entries only
     * after loadMessages has run, and a repeat call replaces each entry.
     */
    static final private EnumMap<ClientError, String> messages = new EnumMap<>(ClientError.class);
    private final int code;

    ClientError(int code) {
        this.code = code;
    }

    /**
     * Reads one string resource per constant from the given Context; each of the fifteen constants
     * gets an entry.
     */
    public static void loadMessages(android.content.Context context) {
        messages.put(OK, context.getString(R.string.twid_client_error_ok));
        messages.put(TWID_NOT_INSTALLED, context.getString(R.string.twid_client_error_twid_not_installed));
        messages.put(PARAM_INVALID, context.getString(R.string.twid_client_error_param_invalid));
        messages.put(PLAINTEXT_ABSENT, context.getString(R.string.twid_client_error_plaintext_absent));
        messages.put(APPNAME_UNAVAILABLE, context.getString(R.string.twid_client_error_appname_unavailable));
        messages.put(TOKEN_UNAVAILABLE, context.getString(R.string.twid_client_error_token_unavailable));
        messages.put(APPNAME_INVALID, context.getString(R.string.twid_client_error_appname_invalid));
        messages.put(TOKEN_INVALID, context.getString(R.string.twid_client_error_token_invalid));
        messages.put(TOKEN_EXPIRED, context.getString(R.string.twid_client_error_token_expired));
        // TOKEN_UNKNOWN_ERROR reads the resource named for a general unknown error, not a
        // token-specific one.
        messages.put(TOKEN_UNKNOWN_ERROR, context.getString(R.string.twid_client_error_unknown_error));
        messages.put(CERT_NOT_APPLIED, context.getString(R.string.twid_client_error_cert_not_applied));
        messages.put(CERT_UNAVAILABLE, context.getString(R.string.twid_client_error_cert_unavailable));
        messages.put(SIGNING_TIME_UNAVAILABLE, context.getString(R.string.twid_client_error_signing_time_unavailable));
        messages.put(GENERAL_ERROR, context.getString(R.string.twid_client_error_general));
        messages.put(APP_OUT_OF_DATE, context.getString(R.string.twid_client_error_app_out_of_date));
    }

}
