package com.google.blockly.android.ui.vertical;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import com.alsarex.main.R;
import com.google.blockly.android.ui.WorkspaceHelper;
import app.ui.colorpicker.ColorPickerView;

/**
 * View class for rendering a colour field.
 */
public class FieldColorView extends ColorPickerView {

    public WorkspaceHelper mHelper;

    /**
     * Constructor for inflating via XML.
     */
    public FieldColorView(Context context, AttributeSet attributes) {
        // The size is fixed once at construction; a density change later is not picked up.
        super(context, attributes);
        initPostConstructor();
    }


    /**
     * Sets the minimum width and height, scaled by the display density.
     */
    private void initPostConstructor() {
        // A density of 2.0 gives (int)(2.0 * 41) = 82 px; the cast truncates, so 1.5 gives 61 px.
        final float density = getContext().getResources().getDisplayMetrics().density;
        final int shapeSize = (int)(density * 41);
        this.setMinimumWidth(shapeSize);
        this.setMinimumHeight(shapeSize);
    }

    /**
     * Sets the foreground icon of {@code FieldColorView} according to the {@code isShadow()} state of
     * the block and the color filter of the block view that holds it.
     */
    public final void maybeAcquireParentBlockView() {
        BlockView blockView = null;
        // The foreground needs both a helper and an attached view, so this runs from attach and
        // from setWorkspaceHelper, and whichever comes last does the update.
        if (mHelper != null && ViewCompat.isAttachedToWindow(this)) {
            blockView = (BlockView) mHelper.getClosestAncestorBlockView(this);
        }

        // With no block view found, the existing foreground stays as it is.
        if (blockView != null) {
            int drawableId = blockView.getBlock().isShadow() ? R.drawable.inset_field_border_shadow : R.drawable.inset_field_border;
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), drawableId, null);

            // Tints the chosen drawable with the block's own color filter.
            drawable.setColorFilter(blockView.getColorFilter());
            // replaces any previous value:
            setForeground(drawable);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        maybeAcquireParentBlockView();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only delegates, so measuring follows the superclass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Set the workspace helper.
     *
     * @param workspaceHelper The helper used to look up the block view that holds this view.
     */
    public void setWorkspaceHelper(WorkspaceHelper workspaceHelper) {
        this.mHelper = workspaceHelper;
        maybeAcquireParentBlockView();
    }
}
