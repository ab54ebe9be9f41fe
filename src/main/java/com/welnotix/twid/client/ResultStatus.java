/*
 * Five outcome codes that a client operation can report, from OK to ERROR.
 */
package com.welnotix.twid.client;

public enum ResultStatus {
    OK,
    CANCEL,
    FALLBACK_PWD,
    KEY_LOCKED,
    ERROR
}
