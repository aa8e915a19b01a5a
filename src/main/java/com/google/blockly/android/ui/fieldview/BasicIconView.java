package com.google.blockly.android.ui.fieldview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * View class for rendering a icon.
 */
public class BasicIconView extends AppCompatImageView {

    /**
     * Constructs BasicIconView for the given context.
     * @param context The context (e.g. Activity)
     */
    public BasicIconView(Context context) {
        // Passing null attrs sends both constructors through the same super constructor, so
        // code-built and XML-inflated views start alike.
        this(context, null);
    }

    /**
     * Constructs BasicIconView for the given context. via XML inflation with the
     * given set of attributes
     * @param context The context (e.g. Activity)
     * @param attrs Configuration attributes passed from the parent view's inflation
     */
    public BasicIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
