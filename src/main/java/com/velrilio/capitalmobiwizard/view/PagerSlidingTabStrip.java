/*
 * One TextView per adapter page is kept in a horizontal LinearLayout, and the selected tab's
 * colour follows the pager. setViewPager must come before any notifyDataSetChanged call, because
 * the rebuild reads the pager's adapter. The inner PageListener reselects the tab, scrolls to it,
 * then forwards each callback to the optional delegate.
 */
package com.velrilio.capitalmobiwizard.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ui.layout.TabClickListener;

/**
 * Row of text tabs above a ViewPager. Tapping a tab goes through TabClickListener, which lets the
 * opening flow named by openType decide whether the page may change; swiping the pager selects
 * the matching tab.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Marks the listener told about taps on the tab that is already selected. */
    public interface OnTabReselectedListener {
    }

    public final LinearLayout tabsContainer;
    public ViewPager pager;
    public ViewPager.OnPageChangeListener delegatePageListener;
    public OnTabReselectedListener tabReselectedListener;

    /** "Trust", "CalsaFen", "LoanOpen", or empty for the securities opening flow. */
    public String openType = "";
    /** Set while the futures agreement is being read; TabClickListener then blocks the tabs. */
    public boolean locked = false;

    public int tabCount;
    public int tabPadding;
    public int selectedTextColor = Color.WHITE;
    public int textColor = 0xB3FFFFFF;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab row to the strip's width when the tabs together are
        // narrower.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);

        // This converts 16dp to pixels for the screen density. The value is used as the left and
        // right padding of each tab.
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The strip's own listener is added to the pager. Outside listeners set through
        // setOnPageChangeListener are reached through it.
        pager.addOnPageChangeListener(new PageListener());
        // The tabs are built at once here, so the pager must already have an adapter.
        notifyDataSetChanged();
    }

    public void setCurrentType(String type) {
        this.openType = type;
    }

    public void setCalsaFenIsReading(boolean reading) {
        this.locked = reading;
    }

    /**
     * Only one delegate is kept: a later call replaces the earlier one, and null stops the
     * forwarding.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        this.tabReselectedListener = listener;
    }

    /** Rebuilds one tab per page from the adapter's page titles. */
    public void notifyDataSetChanged() {
        // Old tabs are removed first, so repeated calls leave one tab per page.
        tabsContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setFocusable(true);
            // Each listener captures its tab's index, so the tabs must be rebuilt whenever the
            // pages change.
            tab.setOnClickListener(new TabClickListener(this, i));
            tabsContainer.addView(tab, i, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Every tab starts unselected, and after the loop only the pager's current item is
            // selected. If there is no such child, selectTab just returns on null.
            deselectTab(tab);
        }
        selectTab(tabsContainer.getChildAt(pager.getCurrentItem()));
    }

    public void selectTab(View tab) {
        if (tab == null) {
            return;
        }
        tab.setSelected(true);
        if (tab instanceof TextView) {
            ((TextView) tab).setTextColor(selectedTextColor);
        }
    }

    public void deselectTab(View tab) {
        if (tab == null) {
            return;
        }
        tab.setSelected(false);
        if (tab instanceof TextView) {
            ((TextView) tab).setTextColor(textColor);
        }
    }

    /** Keeps the selected tab in view. */
    public void scrollToChild(int position) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // This centres the tab. For example, a tab at left 500 and width 100 in a strip 400
            // wide gives 500 - 150 = 350. Math.max keeps tabs near the start from asking for a
            // negative scroll.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    public class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // All tabs are cleared first, so at most one keeps the selected colour.
            for (int i = 0; i < tabsContainer.getChildCount(); i++) {
                deselectTab(tabsContainer.getChildAt(i));
            }
            selectTab(tabsContainer.getChildAt(position));
            scrollToChild(position);
            // The delegate is called after the strip's own update, so it sees the new tab already
            // selected.
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
