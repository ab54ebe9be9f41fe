/*
 * Implements CertCenter.CertificateCallback for TeldadexActivity; the shown body only keeps a
 * reference to the activity passed in.
 */
package app.teldadex.listeners;

import app.cert.CertCenter;

import com.velrilio.capitalmobiwizard.teldadex.TeldadexActivity;

public class TeldadexCertificateCallback implements CertCenter.CertificateCallback {
    public final TeldadexActivity activity;
    public TeldadexCertificateCallback(TeldadexActivity activity) { this.activity = activity; }
}
