package com.welnotix.twid.database.type;

/**
 * A value that is written into an SQL list by its code.
 */
public interface Joinable {
    int getCode();
}
