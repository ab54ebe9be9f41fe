/*
 * Reads flow-layout settings from a view's XML attributes through StyleableIds.toolbarAttrs,
 * keeping the field defaults for absent values and forcing each value into its allowed range.
 */
package app.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.openaccount.click.StyleableIds;

/** Layout attributes parsed from XML. */
public class FlowLayoutAttributes {
    public int mode = 0;
    public boolean fill = false;
    public float weight = 0.0F;
    /**
     * 51 is 0x33, the same LEFT|TOP bits the constructor adds when the XML leaves gravity unset.
     */
    public int gravity = 51;
    public int orientation = 0;

    public FlowLayoutAttributes(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, StyleableIds.toolbarAttrs);
        try {
            // Mode
            final int mode = ta.getInteger(1, 0);
            // Only 1 is kept; any other integer becomes 0. Orientation below follows the same
            // rule.
            this.mode = (mode == 1) ? mode : 0;

            // Fill
            this.fill = ta.getBoolean(2, false);

            // Weight
            this.weight = Math.max(0.0F, ta.getFloat(6, 0F));

            // Gravity
            int gravity = ta.getInteger(0, 0);
            // Each axis is filled in on its own: 0x50 keeps its vertical bits and gains 0x3,
            // giving 0x53.
            if ((gravity & 0x7) == 0) {
                gravity |= 0x3; // Gravity.LEFT
            }
            if ((gravity & 0x70) == 0) {
                gravity |= 0x30; // Gravity.TOP;
            }
            this.gravity = gravity;

            // Orientation
            final int orientation = ta.getInteger(4, 0);
            if (orientation == 1) {
                this.orientation = orientation;
            } else {
                this.orientation = 0;
            }
        } finally {
            ta.recycle();
        }
    }
}
