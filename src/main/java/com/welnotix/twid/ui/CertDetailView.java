/*
 * Finds the two standard text views once in the constructor and fills them on each bind: the
 * heading from a CertDetailBase's title when set, else getCom(), and the second line from
 * getIdentifier().
 */
package com.welnotix.twid.ui;

import android.view.View;
import android.widget.TextView;

import com.welnotix.twid.database.model.CertDetail;
import com.welnotix.twid.database.model.CertDetailBase;

/**
 * Shows a certificate's title and identifier in a detail view (android:id/text1 and text2).
 */
public class CertDetailView {
    private final TextView title;
    private final TextView identifier;

    public CertDetailView(View view) {
        title = (TextView) view.findViewById(android.R.id.text1);
        identifier = (TextView) view.findViewById(android.R.id.text2);
    }

    public void bind(CertDetail detail) {
        // Either view may be missing from the layout, leaving its field null; that line is then
        // skipped.
        if (title != null) {
            title.setText(detail instanceof CertDetailBase && ((CertDetailBase) detail).title != null
                    ? ((CertDetailBase) detail).title : detail.getCom());
        }
        if (identifier != null) {
            identifier.setText(detail.getIdentifier());
        }
    }
}
