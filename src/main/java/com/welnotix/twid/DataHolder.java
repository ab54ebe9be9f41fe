/*
 * Keeps one string shared across the process: getInstance creates the single holder on its first
 * call, and setSharedData replaces what later getSharedData calls return, which is null until set.
 */
package com.welnotix.twid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataHolder {
    private static DataHolder instance;
    private static final Logger LOG = LoggerFactory.getLogger(DataHolder.class);
    private String sharedData;

    private DataHolder() {
    }

    public static DataHolder getInstance() {
        if (instance == null) {
            instance = new DataHolder();
        }
        return instance;
    }

    public String getSharedData() {
        return sharedData;
    }

    public void setSharedData(String data) {
        sharedData = data;
    }
}
