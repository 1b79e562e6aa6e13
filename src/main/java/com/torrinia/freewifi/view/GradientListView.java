/*
 * List view that gives itself a thin light-grey divider, applied the same way from each of its
 * three constructors.
 */
package com.torrinia.freewifi.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

public class GradientListView extends ListView {


    public GradientListView(Context context) {
        super(context);
        init(context);
    }

    public GradientListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GradientListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs after the ListView constructor has read any XML attributes, so these divider settings
     * replace divider values set in layout.
     */
    protected void init(Context context) {
        setDividerHeight(2);
        setDivider(new ColorDrawable(Color.rgb(245, 246, 247)));
    }
}
