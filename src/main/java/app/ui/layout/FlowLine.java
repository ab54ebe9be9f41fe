/*
 * Collects the views placed on one flow-layout row and keeps running width and height totals read
 * from each view's FlowLayout.LayoutParams.
 */
package app.ui.layout;

import android.view.View;

import com.velrilio.capitalmobiwizard.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/** One line of views in the flow layout. */
public class FlowLine {

    public final List<View> views = new ArrayList<>();
    public int currentWidth;
    public int totalWidth;
    public int totalHeight;
    public int lineHeight;

    public int lineGap = 0;
    public int itemCount = 0;
    public final FlowLayoutAttributes layoutAttributes;
    public final int maxWidth;

    public FlowLine(int maxWidth, FlowLayoutAttributes laParams) {
        this.maxWidth = maxWidth;
        this.layoutAttributes = laParams;
    }

    public void addView(int index, View view) {
        final FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) view.getLayoutParams();
        views.add(index, view);
        // currentWidth ends at the new view's edge and totalWidth adds its trailing spacing:
        // lengths 100 then 50, each with spacing 10, give 160 and 170. The totals grow the same
        // whatever index is used.
        currentWidth = totalWidth + lp.length;
        totalWidth = currentWidth + lp.spacingLength;
        totalHeight = Math.max(totalHeight, lp.thickness + lp.spacingThickness);
        lineHeight = Math.max(lineHeight, lp.thickness);
    }

}
