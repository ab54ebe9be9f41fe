/*
 * Contract for turning a list of CertDetailBase records into CertDetail entries and fetching one
 * of them later by id.
 */
package com.welnotix.twid.client;

import com.welnotix.twid.database.model.CertDetail;
import com.welnotix.twid.database.model.CertDetailBase;

import java.util.List;

public interface DetailProvider {

    List<CertDetail> prepareDetails(List<CertDetailBase> detailBases);

    CertDetail getDetailById(long certId);

}
