package com.welnotix.twid.certchooser;

import android.view.View;

import com.welnotix.twid.database.model.CertDetail;
import com.welnotix.twid.ui.CertDetailView;

/**
 * Holds the views of one signer row; kept as the row view's tag.
 */
public class CertDetailViewHolder {
    private final CertDetailView detailView;

    public CertDetailViewHolder(View view) {
        detailView = new CertDetailView(view);
        view.setTag(this);
    }

    public void bind(CertDetail detail) {
        detailView.bind(detail);
    }
}
