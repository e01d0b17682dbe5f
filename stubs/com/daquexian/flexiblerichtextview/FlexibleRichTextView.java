/*
 * Stand-in for the FlexibleRichTextView library, which no registry reachable here serves. The real
 * view renders LaTeX; this one is a plain TextView that shows the string given to setText(String)
 * as it is (LaTeX source, unrendered).
 */
package com.daquexian.flexiblerichtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FlexibleRichTextView extends TextView {

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
