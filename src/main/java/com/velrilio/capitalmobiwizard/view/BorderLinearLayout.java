/*
 * A LinearLayout that paints up to four solid edge strips over its children. The constructor reads
 * the color, per-edge widths and an on/off flag from XML attributes, falling back to white, 1 px
 * and on. dispatchDraw then draws each edge whose width is positive, reusing one Paint and one
 * Rect. setBorderColor and setBorderEnable change the look at run time and request a redraw.
 */
package com.velrilio.capitalmobiwizard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.openaccount.click.StyleableIds;

import com.velrilio.capitalmobiwizard.R;

public class BorderLinearLayout extends LinearLayout {

    public int borderColor = Color.RED;
    public int borderLeftWidth = 1;
    public int borderTopWidth = 1;
    public int borderRightWidth = 1;
    public int borderBottomWidth = 1;
    public boolean borderEnabled = true;

    public Paint borderPaint;
    public Rect borderRect = new Rect();


    public BorderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The indices below pick entries of StyleableIds.indicatorAttrs by position, so they must
        // follow that array's order.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.indicatorAttrs, 0, 0);
        borderColor = typedArray.getColor(1, context.getResources().getColor(R.color.white));

        borderLeftWidth = typedArray.getDimensionPixelSize(3, 1);
        borderTopWidth = typedArray.getDimensionPixelSize(5, 1);
        borderRightWidth = typedArray.getDimensionPixelSize(4, 1);
        borderBottomWidth = typedArray.getDimensionPixelSize(0, 1);
        borderEnabled = typedArray.getBoolean(2, true);

        typedArray.recycle();

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the border on top of them.
        super.dispatchDraw(canvas);
        if (!borderEnabled) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        if (borderLeftWidth > 0) {
            borderRect.setEmpty();
            borderRect.set(0, 0, borderLeftWidth, h);
            canvas.drawRect(borderRect, borderPaint);
        }

        if (borderTopWidth > 0) {
            borderRect.setEmpty();
            borderRect.set(0, 0, w, borderTopWidth);
            canvas.drawRect(borderRect, borderPaint);
        }

        if (borderRightWidth > 0) {
            borderRect.setEmpty();
            // Example: width 100, height 40 and right width 2 give a strip from x 98 to 100 over
            // the full height. Corners where strips meet are painted twice in the same color.
            borderRect.set(w - borderRightWidth, 0, w, h);
            canvas.drawRect(borderRect, borderPaint);
        }

        if (borderBottomWidth > 0) {
            borderRect.setEmpty();
            borderRect.set(0, h - borderBottomWidth, w, h);
            canvas.drawRect(borderRect, borderPaint);
        }

    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        borderPaint.setColor(color);
        invalidate();
    }



    public void setBorderEnable(boolean enable) {
        // An unchanged value returns early and avoids a needless redraw.
        if (enable == borderEnabled) {
            return;
        }
        this.borderEnabled = enable;
        invalidate();
    }
}
