/*
 * Holder of two text fields, Page and IsCert, both null until set.
 */
package com.velrilio.capitalmobiwizard.electronicDataFormat;

import androidx.annotation.Keep;

@Keep
public class PageControlData {
    public String Page;
    public String IsCert;
}
