/*
 * Enumerates web client error outcomes, each with a numeric code, and exposes them through the
 * Keyed interface: getKey gives the code as text and getSubKey gives a localized message. fromCode
 * turns a code string back into its constant, and loadMessages fills the shared message table from
 * Android string resources. The group comments do not follow numeric order; for example
 * UNMATCHED_KEY at 5060 is in the key group while CERT_NOT_FOUND at 5010 is in the cert group.
 * getSubKey returns an empty string until loadMessages has run.
 */
package com.welnotix.twid.client;

import android.content.Context;

import com.welnotix.async.Keyed;
import com.welnotix.twid.core.R;

import java.util.EnumMap;

public enum WebClientError implements Keyed {

    // System Error
    OK(0),
    ERROR(5001),
    INVALID_PARAM(5005),
    OPERATION_CANCELED(5070),

    // Token Error
    UNAUTHORIZED_WEBCOM(2001),
    INVALID_TRUST_TOKEN(2002),
    SERVER_TIME_UNAVAILABLE(2003),
    UNAUTHORIZED_DOMAIN(2004),
    TEMPLATE_UNAVAILABLE(2005),
    PHONE_PERMISSION_NOT_GRANTED(2006),

    // Cert Error
    CERT_NOT_FOUND(5010),
    CERT_ID_NOT_MATCH(5011),
    INVALID_CERT(5040),
    STORE_CERT_ERROR(5110),
    IMPORT_CERT_ERROR(5111),
    LOAD_CERT_ERROR(5112),
    DELETE_CERT_ERROR(5113),
    PASSWORD_INVALID(5071),
    KEY_LOCKED(5073),
    KEY_ERASED(5074),
    CERT_NO_PASSWORD(5120),
    CHANGE_PASSWORD_ERROR(5121),

    // Key Error
    INVALID_KEY_BITS(5301),
    UNMATCHED_KEY(5060),
    GEN_KEY_ERROR(5065),
    EXISTENT_KEY(5101),
    STORE_KEY_ERROR(5102),
    LOAD_KEY_ERROR(5103),
    SIGN_ERROR(5061),
    SIGNER_NOT_SELECTED(5067),
    NOT_BOUND_KEY_IRREVERSIBLE_ERROR(5075),
    BOUND_KEY_IRREVERSIBLE_ERROR(5076),

    // Function Error
    P7_VERIFY_ERROR(6601),
    P7_VERIFY_CERT_VERIFY_ERROR(6602),
    P7_VERIFY_NO_SIGNER_CERT(6603),
    P7_VERIFY_NO_DATA(6604),
    P7_VERIFY_NO_ROOT_CERT(6605),
    P7_VERIFY_CERT_CHAIN_INVALID(6606),
    P7_VERIFY_SIGNER_NOT_SELECTED(6607);

    /**
     * Public and fixed per constant; the values are all distinct, so fromCode's scan finds at most
     * one constant for a given code.
     */
    public final int code;
    /**
     * Static and shared by all constants; empty until loadMessages runs, and getSubKey falls back
     * to an empty string for any constant missing here.
     */
    private static final EnumMap<WebClientError, String> messages = new EnumMap<>(WebClientError.class);

    WebClientError(int code) {
        this.code = code;
    }

    /**
     * Parses the string as a decimal int and scans the constants in declaration order for an equal
     * code, e.g. "5040" gives INVALID_CERT and "0" gives OK. Text that is not an integer, a null
     * string, surrounding spaces such as " 5040", or an integer no constant carries such as "5002"
     * all give null, so callers must check the result.
     */
    public static WebClientError fromCode(String code) {
        try {
            // A value beyond int range, such as "99999999999", also raises NumberFormatException
            // and ends in null.
            int ecode = Integer.valueOf(code);
            // values() returns a fresh array on each call, and the loop stops at the first match.
            for (WebClientError error : WebClientError.values()) {
                if (error.code == ecode) {
                    return error;
                }
            }
        } catch (NumberFormatException ignore) {
        }
        // Reached after any parse failure and whenever no constant carries the parsed code.
        return null;
    }

    /**
     * Reads one string resource per constant from the given Context into the shared table,
     * replacing earlier entries on a repeat call; every constant gets an entry, so afterwards
     * getSubKey returns a resource string for each constant.
     */
    public static void loadMessages(android.content.Context context) {
        messages.put(OK, context.getString(R.string.twid_web_client_error_ok));
        // ERROR reads the general-error resource.
        messages.put(ERROR, context.getString(R.string.twid_web_client_error_general));
        messages.put(INVALID_PARAM, context.getString(R.string.twid_web_client_error_invalid_param));
        messages.put(OPERATION_CANCELED, context.getString(R.string.twid_web_client_error_operation_canceled));

        messages.put(UNAUTHORIZED_WEBCOM, context.getString(R.string.twid_web_client_error_unauthorized_webcom));
        messages.put(INVALID_TRUST_TOKEN, context.getString(R.string.twid_web_client_error_invalid_trust_token));
        messages.put(SERVER_TIME_UNAVAILABLE, context.getString(R.string.twid_web_client_error_server_time_unavailable));
        messages.put(UNAUTHORIZED_DOMAIN, context.getString(R.string.twid_web_client_error_unauthorized_domain));
        messages.put(TEMPLATE_UNAVAILABLE, context.getString(R.string.twid_web_client_error_template_unavailable));
        messages.put(PHONE_PERMISSION_NOT_GRANTED, context.getString(R.string.twid_web_client_error_phone_permission_not_granted));

        messages.put(CERT_NOT_FOUND, context.getString(R.string.twid_web_client_error_cert_not_found));
        messages.put(CERT_ID_NOT_MATCH, context.getString(R.string.twid_web_client_error_cert_id_not_match));
        messages.put(INVALID_CERT, context.getString(R.string.twid_web_client_error_invalid_cert));
        messages.put(STORE_CERT_ERROR, context.getString(R.string.twid_web_client_error_store_cert));
        messages.put(IMPORT_CERT_ERROR, context.getString(R.string.twid_web_client_error_import_cert));
        messages.put(LOAD_CERT_ERROR, context.getString(R.string.twid_web_client_error_load_cert));
        messages.put(DELETE_CERT_ERROR, context.getString(R.string.twid_web_client_error_delete_cert));
        messages.put(PASSWORD_INVALID, context.getString(R.string.twid_web_client_error_password_invalid));
        messages.put(KEY_LOCKED, context.getString(R.string.twid_web_client_error_key_locked));
        messages.put(KEY_ERASED, context.getString(R.string.twid_web_client_error_key_erased));
        messages.put(CERT_NO_PASSWORD, context.getString(R.string.twid_web_client_error_cert_no_password));
        messages.put(CHANGE_PASSWORD_ERROR, context.getString(R.string.twid_web_client_error_change_password));

        messages.put(INVALID_KEY_BITS, context.getString(R.string.twid_web_client_error_invalid_key_bits));
        messages.put(UNMATCHED_KEY, context.getString(R.string.twid_web_client_error_unmatched_key));
        messages.put(GEN_KEY_ERROR, context.getString(R.string.twid_web_client_error_gen_key));
        messages.put(EXISTENT_KEY, context.getString(R.string.twid_web_client_error_existent_key));
        messages.put(STORE_KEY_ERROR, context.getString(R.string.twid_web_client_error_store_key));
        messages.put(LOAD_KEY_ERROR, context.getString(R.string.twid_web_client_error_load_key));
        messages.put(SIGN_ERROR, context.getString(R.string.twid_web_client_error_sign));
        messages.put(SIGNER_NOT_SELECTED, context.getString(R.string.twid_web_client_error_signer_not_selected));
        // These two constants read resources named for bounded certs, while the constant names
        // speak of keys; the pairing is set only by these lines.
        messages.put(NOT_BOUND_KEY_IRREVERSIBLE_ERROR, context.getString(R.string.twid_web_client_error_not_bounded_cert_irreversible));
        messages.put(BOUND_KEY_IRREVERSIBLE_ERROR, context.getString(R.string.twid_web_client_error_bounded_cert_irreversible));

        messages.put(P7_VERIFY_ERROR, context.getString(R.string.twid_web_client_error_p7verify));
        messages.put(P7_VERIFY_CERT_VERIFY_ERROR, context.getString(R.string.twid_web_client_error_p7verify_cert_verify_error));
        messages.put(P7_VERIFY_NO_SIGNER_CERT, context.getString(R.string.twid_web_client_error_p7verify_no_signer_cert));
        messages.put(P7_VERIFY_NO_DATA, context.getString(R.string.twid_web_client_error_p7verify_no_data));
        messages.put(P7_VERIFY_NO_ROOT_CERT, context.getString(R.string.twid_web_client_error_p7verify_no_root_cert));
        messages.put(P7_VERIFY_CERT_CHAIN_INVALID, context.getString(R.string.twid_web_client_error_p7verify_cert_chain_invalid));
        messages.put(P7_VERIFY_SIGNER_NOT_SELECTED, context.getString(R.string.twid_web_client_error_p7verify_signer_not_selected));
    }

    /**
     * The key is the bare decimal code, e.g. "5040" for INVALID_CERT, so fromCode(getKey()) gives
     * back the same constant.
     */
    @Override
    public String getKey() {
        return String.valueOf(code);
    }

    @Override
    public String getSubKey() {
        // Before loadMessages, or for a missing entry, the result is the empty string rather than
        // null.
        String message = messages.get(this);
        return message != null ? message : "";
    }
}
