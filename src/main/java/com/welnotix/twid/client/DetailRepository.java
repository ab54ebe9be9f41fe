/*
 * Fills in certificate detail records and remembers them by id. prepareDetails sets the title, and
 * for CertDetailWithIssuer also issuer and ra, from strings read once in the constructor, then
 * stores each record in a map. getDetailById can therefore only find records that went through an
 * earlier prepareDetails call on the same instance.
 */
package com.welnotix.twid.client;

import android.content.Context;

import com.welnotix.twid.core.R;
import com.welnotix.twid.database.model.CertDetail;
import com.welnotix.twid.database.model.CertDetailBase;
import com.welnotix.twid.database.model.CertDetailWithIssuer;
import com.welnotix.twid.database.model.OtherCertInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DetailRepository implements DetailProvider {

    /**
     * Written only by prepareDetails and never cleared, so it grows across calls; a later record
     * with an id already present replaces the earlier one.
     */
    private Map<Long, CertDetailBase> detailsById;
    private final String titleTwidCert;
    private final String issuerTwidCert;
    private final String raTwidCert;
    private final String titleMyWebCert;

    public DetailRepository(Context context) {
        detailsById = new HashMap<>();
        titleTwidCert = context.getString(R.string.twid_text_twid_detail_title_twidcert);
        issuerTwidCert = context.getString(R.string.twid_text_twid_detail_issuer_twidcert);
        raTwidCert = context.getString(R.string.twid_text_twid_detail_ra_twidcert);
        titleMyWebCert = context.getString(R.string.twid_text_twid_detail_title_mywebcert);
    }


    @Override
    public CertDetail getDetailById(long certId) {
        // Returns null for an id not yet prepared; the long is boxed to Long to match the map key.
        return detailsById.get(certId);
    }

    @Override
    public List<CertDetail> prepareDetails(List<CertDetailBase> detailBases) {
        List<CertDetail> result = new ArrayList<>();
        for (CertDetailBase base : detailBases) {
            // Records are changed in place, so the caller's objects carry the new text too; a
            // record matching neither type keeps its own title.
            if (base instanceof CertDetailWithIssuer) {
                base.title = titleTwidCert;
                ((CertDetailWithIssuer) base).issuer = issuerTwidCert;
                ((CertDetailWithIssuer) base).ra = raTwidCert;
            } else if (base instanceof OtherCertInfo) {
                base.title = titleMyWebCert;
            }
            // Every record, matched or not, is stored and returned in input order; a null element
            // fails here when its id is read.
            detailsById.put(base.id, base);
            result.add(base);
        }
        return result;
    }
}
