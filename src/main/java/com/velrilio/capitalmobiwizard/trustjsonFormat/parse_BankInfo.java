/*
 * Holds a Vector of BankInfo in field Banks; no other logic.
 */
package com.velrilio.capitalmobiwizard.trustjsonFormat;

import androidx.annotation.Keep;

import java.util.Vector;

@Keep
public class parse_BankInfo {
    public Vector<BankInfo> Banks;
}
