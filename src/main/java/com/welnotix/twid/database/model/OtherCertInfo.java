package com.welnotix.twid.database.model;

/**
 * A certificate of another company (MyWeb), shown with that company.
 */
public class OtherCertInfo extends CertDetailBase {
    public String appCom;
    public String comNo;
    public String alias;

    @Override
    public String getCom() {
        return appCom;
    }
}
