package util.crypto.x509;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.RFC4519Style;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.TBSCertificate;
import org.spongycastle.asn1.x509.Time;

/**
 * Reads the parts of a DER X.509 certificate that the app shows: subject and validity.
 */
public class CertParser {

    public final TbsCertificate tbsCertificate;

    public CertParser(byte[] encoded) {
        tbsCertificate = new TbsCertificate(Certificate.getInstance(encoded).getTBSCertificate());
    }

    public static class TbsCertificate {
        public final Name subject;
        public final Validity validity;

        public TbsCertificate(TBSCertificate tbs) {
            subject = new Name(tbs.getSubject());
            validity = new Validity(tbs.getStartDate(), tbs.getEndDate());
        }
    }

    public static class Name {
        public final X500Name name;

        public Name(X500Name name) {
            this.name = name;
        }

        /**
         * Style 0 writes the name in certificate order with the usual short labels, e.g.
         * "C=TW,O=...,CN=...". Any other style uses the RFC 4519 labels.
         */
        public String getName(int style) {
            if (style == 0) {
                return name.toString();
            }
            return X500Name.getInstance(RFC4519Style.INSTANCE, name).toString();
        }
    }

    public static class Validity {
        public final Time notBefore;
        public final Time notAfter;

        public Validity(Time notBefore, Time notAfter) {
            this.notBefore = notBefore;
            this.notAfter = notAfter;
        }
    }
}
