/*
 * A framework Toolbar that inflates its own layout with a back text, a title and previous/next
 * image buttons. Its setters toggle the visibility of those views and attach click handlers to
 * them. The children are looked up once in the constructor, and every setter uses those cached
 * references.
 */
package com.velrilio.capitalmobiwizard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import com.velrilio.capitalmobiwizard.R;

public class CapToolBar extends Toolbar
{
    public TextView backTextView;
    public TextView titleView;
    public ImageButton nextButton;
    public ImageButton previousButton;

    public CapToolBar (Context context, AttributeSet attributeSet)
    {
        // R.attr.toolbarStyle is passed as the default style attribute, so the theme's toolbar
        // style applies.
        super( context , attributeSet, R.attr.toolbarStyle);

        initViews( context);
    }

    public final void initViews (Context context)
    {
        // Inflating with this as root attaches the layout's views directly to the toolbar. The
        // lookups below depend on that.
        LayoutInflater.from(context).inflate(R.layout.captoolbar, this);
        backTextView   = findViewById(R.id.turnback);
        titleView      = findViewById(R.id.title);
        previousButton = findViewById(R.id.toolbar_btn_previos);
        nextButton     = findViewById(R.id.toolbar_btn_next);
    }

    public void setButtonBackOnOnClickListener (View.OnClickListener onClickListener)
    {
        backTextView.setOnClickListener(onClickListener);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden view takes no space.
     */
    public void setDisplayBackButton(boolean displayOrNot)
    {
        if( displayOrNot)
            backTextView.setVisibility( VISIBLE );
        else
            backTextView.setVisibility( GONE );
    }

    public void setDisplayImageButtonTriangleLeft ( boolean displayOrNot )
    {
        if( displayOrNot)
            previousButton.setVisibility( VISIBLE );
        else
            previousButton.setVisibility( GONE );
    }

    public void setDisplayImageButtonTriangleRight ( boolean displayOrNot )
    {
        if( displayOrNot)
            nextButton.setVisibility( VISIBLE );
        else
            nextButton.setVisibility( GONE );
    }

    public void setImageButtonTriangleLeft ( View.OnClickListener onClickListener )
    {
        previousButton.setOnClickListener( onClickListener );
    }

    public void setImageButtonTriangleRight ( View.OnClickListener onClickListener )
    {
        nextButton.setOnClickListener( onClickListener );
    }


    /**
     * Overloads rather than overrides Toolbar.setTitle(CharSequence). A String argument picks this
     * method and writes to titleView, not to the Toolbar's built-in title.
     */
    public void setTitle(String title)
    {
        titleView.setText( title );
    }
}
