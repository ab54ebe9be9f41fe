/*
 * Holds a Vector of CompanyInfo in field CmpData; no other logic.
 */
package com.velrilio.capitalmobiwizard.trustjsonFormat;

import androidx.annotation.Keep;

import java.util.Vector;

@Keep
public class parse_Permetion {
    public Vector<CompanyInfo> CmpData;
}
