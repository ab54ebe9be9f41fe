package com.welnotix.twid;

import i.a.b_2;
import i.a.c_2;

public class DataHolder {
    private static DataHolder instance;
    private static final b_2 LOG = c_2.c(DataHolder.class);
    private String sharedData;

    private DataHolder() {
    }

    /**
     * Creates the single instance on the first call. Later calls return that same object.
     */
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
