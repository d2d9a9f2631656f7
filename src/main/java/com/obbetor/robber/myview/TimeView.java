/*
 * A LinearLayout that fills itself from the my_interval_view layout, whichever constructor creates
 * it.
 */
package com.obbetor.robber.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obbetor.robber.R;

public class TimeView extends LinearLayout {

    /**
     * Used when inflated from XML; both constructors attach the layout's children to this view
     * itself.
     */
    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.my_interval_view, this);
    }
    
    public TimeView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.my_interval_view, this);
    }

}
