/*
 * Children are packed in order into FlowLine objects, and a new line starts when the next child
 * plus its margins would pass the available length. onMeasure rebuilds the lines and stores each
 * child's axis-relative sizes in LayoutParams. onLayout reads both, so placement depends on the
 * latest measure pass.
 */
package com.velrilio.capitalmobiwizard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import app.ui.layout.FlowLayoutAttributes;
import app.ui.layout.FlowLine;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewGroup that places its children one after another and starts a new line when the next child
 * does not fit. Lines run horizontally (mode 0) or vertically (mode 1). "Length" is a child's size
 * along the line and "thickness" its size across it.
 */
public class FlowLayout extends ViewGroup {

    public final FlowLayoutAttributes layoutAttributes;
    /**
     * This list is rebuilt on every measure pass and holds at least one line afterwards, even when
     * it is empty.
     */
    public final List<FlowLine> lines = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutAttributes = new FlowLayoutAttributes(context, attrs);
    }

    public final boolean isHorizontal() {
        return layoutAttributes.mode == 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final boolean horizontal = isHorizontal();
        final int paddingH = getPaddingLeft() + getPaddingRight();
        final int paddingV = getPaddingTop() + getPaddingBottom();
        final int lengthSpec = horizontal ? widthMeasureSpec : heightMeasureSpec;
        // This is the room along the flow axis minus that axis's padding. For example, a 400px
        // wide spec with 16px padding on each side gives 368.
        final int maxLength = MeasureSpec.getSize(lengthSpec) - (horizontal ? paddingH : paddingV);
        // Under UNSPECIFIED the size carries no limit, so the wrap test below is skipped and every
        // visible child lands on one line.
        final boolean limited = MeasureSpec.getMode(lengthSpec) != MeasureSpec.UNSPECIFIED;

        lines.clear();
        FlowLine line = new FlowLine(maxLength, layoutAttributes);
        lines.add(line);

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // GONE children are left out of every line, so onLayout never positions them and they
            // add no size.
            if (child.getVisibility() == GONE) {
                continue;
            }
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Each child is measured against the whole parent spec minus padding and its own
            // margins, not against the room left on the current line.
            child.measure(
                    getChildMeasureSpec(widthMeasureSpec, paddingH + lp.leftMargin + lp.rightMargin, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, paddingV + lp.topMargin + lp.bottomMargin, lp.height));

            // These four values are swapped by orientation, so FlowLine and onLayout can work only
            // in length and thickness.
            lp.length = horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
            lp.thickness = horizontal ? child.getMeasuredHeight() : child.getMeasuredWidth();
            lp.spacingLength = horizontal ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
            lp.spacingThickness = horizontal ? lp.topMargin + lp.bottomMargin : lp.leftMargin + lp.rightMargin;

            // A line is only closed once it holds a child, so a child too long for any line still
            // gets a line of its own. For example, with maxLength 368, a line at 300 and a child
            // of 60 with 16 of margins gives 376 > 368, so the child wraps.
            if (limited && !line.views.isEmpty() && line.totalWidth + lp.length + lp.spacingLength > maxLength) {
                line = new FlowLine(maxLength, layoutAttributes);
                lines.add(line);
            }
            line.addView(line.views.size(), child);
        }

        int contentLength = 0;
        int contentThickness = 0;
        // The content length is the longest line, and the thickness is the sum of each line's
        // totalHeight, because lines are stacked.
        for (FlowLine flowLine : lines) {
            contentLength = Math.max(contentLength, flowLine.totalWidth);
            contentThickness += flowLine.totalHeight;
        }

        final int contentWidth = (horizontal ? contentLength : contentThickness) + paddingH;
        final int contentHeight = (horizontal ? contentThickness : contentLength) + paddingV;
        // resolveSize lets an EXACTLY spec replace the content size and an AT_MOST spec cap it.
        setMeasuredDimension(
                resolveSize(Math.max(contentWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(contentHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final boolean horizontal = isHorizontal();
        final int available = horizontal
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        final int gravity = horizontal
                ? layoutAttributes.gravity & Gravity.HORIZONTAL_GRAVITY_MASK
                : layoutAttributes.gravity & Gravity.VERTICAL_GRAVITY_MASK;

        int lineOffset = 0;
        for (FlowLine line : lines) {
            int position = 0;
            // Any other gravity, including none, keeps lines at the start. For example, with 368
            // available and a 300 line, RIGHT or BOTTOM starts at 68 and center starts at 34.
            if (gravity == Gravity.RIGHT || gravity == Gravity.BOTTOM) {
                position = available - line.totalWidth;
            } else if (gravity == Gravity.CENTER_HORIZONTAL || gravity == Gravity.CENTER_VERTICAL) {
                position = (available - line.totalWidth) / 2;
            }

            for (View child : line.views) {
                final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                final int left;
                final int top;
                if (horizontal) {
                    left = getPaddingLeft() + position + lp.leftMargin;
                    top = getPaddingTop() + lineOffset + lp.topMargin;
                } else {
                    left = getPaddingLeft() + lineOffset + lp.leftMargin;
                    top = getPaddingTop() + position + lp.topMargin;
                }
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                // The position advances by the child's length plus both margins on this axis, the
                // same sum the wrap test in onMeasure used.
                position += lp.length + lp.spacingLength;
            }
            // Lines are stacked by their totalHeight, the same value that was summed into the
            // measured thickness.
            lineOffset += line.totalHeight;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false makes ViewGroup convert foreign params through generateLayoutParams, so
        // the cast in measure and layout holds for every child.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /** Child sizes measured for the current orientation, read by FlowLine. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int length;
        public int spacingLength;
        public int thickness;
        public int spacingThickness;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
