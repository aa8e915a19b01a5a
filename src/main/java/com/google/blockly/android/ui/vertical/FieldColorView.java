package com.google.blockly.android.ui.vertical;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import c.h.e.c.f;
import c.h.m.t;

import d.b.b.a.n.b0.e_2;
import d.b.b.a.n.y;
import app.ui.colorpicker.a_2;

/**
 * View class for rendering a colour field.
 */
public class FieldColorView extends a_2 {

    public y e;

    /**
     * Constructor for inflating via XML.
     */
    public FieldColorView(Context context, AttributeSet attributes) {
        // The size is fixed once at construction; a density change later is not picked up.
        super(context, attributes);
        a_6();
    }


    /**
     * Sets the minimum width and height, scaled by the display density.
     */
    private void a_6() {
        // A density of 2.0 gives (int)(2.0 * 41) = 82 px; the cast truncates, so 1.5 gives 61 px.
        final float density = getContext().getResources().getDisplayMetrics().density;
        final int shapeSize = (int)(density * 41);
        this.setMinimumWidth(shapeSize);
        this.setMinimumHeight(shapeSize);
    }

    /**
     * Sets the foreground icon of {@code FieldColorView} according to the {@code b0()} state of
     * the block and the color filter of the associated field view.
     */
    public final void e() {
        d.b.b.a.n.b0.a_2 colorField = null;
        // The foreground needs both a helper and an attached view, so e() runs from attach and
        // from setWorkspaceHelper, and whichever comes last does the update.
        if (e != null && t.N(this)) {
            colorField = (d.b.b.a.n.b0.a_2) e.b(this);
        }

        // With no field found, the existing foreground stays as it is.
        if (colorField != null) {
            int drawableId = colorField.getBlock().b0() ? e_2.b : e_2.a;
            Drawable drawable = f.a(getResources(), drawableId, null);

            // Tints the chosen drawable with the field's own color filter.
            drawable.setColorFilter(colorField.getColorFilter());
            // replaces any previous value:
            setForeground(drawable);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        e();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only delegates, so measuring follows the superclass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Set the workspace helper.
     *
     * @param workspaceHelper The helper used to look up the field view of this view.
     */
    public void setWorkspaceHelper(y workspaceHelper) {
        this.e = workspaceHelper;
        e();
    }
}
