package com.msl.textmodule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Stand-in for the text module's HorizontalListView, which no registry here serves: a row of the
 * adapter's items that scrolls sideways and reports a tap to its OnItemClickListener, as Gallery
 * does.
 */
public class HorizontalListView extends Gallery {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
