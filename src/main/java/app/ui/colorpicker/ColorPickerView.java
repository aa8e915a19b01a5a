package app.ui.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import app.model.ColorModel;
import app.model.ObservableColorModel;

/**
 * A color picker field is a view that displays a single color as its
 * view and that pops up a color palette when selected so that the
 * user can change the color.
 */
public class ColorPickerView extends FrameLayout implements ColorTarget {

    /**
     * Created lazily by showPopup on first click and reused afterwards; null until then.
     */
    public ColorPopupWindow colorPopupWindow;
    public ColorGridView colorGrid;

    /**
     * Whenever the color in the model changes, the model
     * sends out a change notification that goes through
     * this listener.
     */

    public ColorModel.Listener modelListener = new ColorModel.Listener() {
        @Override
    	public void onChanged(ColorModel changedModel, String key, String value) {
            // The key and value are ignored; the whole color is re-read from the attached model.
            setColor(model.getColor());
    	}
    };

    /**
     * Null until setField attaches a model, and again after clear.
     */
    public ObservableColorModel model = null;
    
    /**
     * Create a color picker.
     */

    public ColorPickerView(Context context) {
        super(context);
        initialize();
    }

    /**
     * Create a color picker.
     */ 

    public ColorPickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize();
    }

    public final void initialize() {

        /*
         * Calculate minimum size of color picker based on screen density.
         */

        float scale = getContext().getResources().getDisplayMetrics().density;
        
        // The minimum is 40 by 28 density-independent pixels, so a density of 2.0 gives 80 by 56
        // pixels.
        setMinimumWidth((int) (40 * scale));
        setMinimumHeight((int) (28 * scale));

        /*
         * Whenever the color picker view is clicked, bring up a color
         * palette.
         */

        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showPopup();
            }
        });
    }

    @Override
    public void clear() {
        // This only detaches the model; the background keeps the last color shown.
        setField(null);
    }

    /**
     * Calculate the width or height for a measurement specification.
     */ 

    public int measureSize(int suggested, int measurement) {
        // UNSPECIFIED, or any other mode, keeps the suggested size.
        int result = suggested;
        int mode = MeasureSpec.getMode(measurement);

        switch (mode) {
            case MeasureSpec.EXACTLY:
                result = MeasureSpec.getSize(measurement);
                break;
                
            case MeasureSpec.AT_MOST:
                result = Math.min(suggested, MeasureSpec.getSize(measurement));
                break;
        }

        return result;
    }
    
    /**
     * ColorGridView implements a palette of colors that can 
     * be selected by touching one of the grid cells.
     */

    public class ColorGridView extends View {

        public final Paint fillPaint = new Paint();
        public final Paint strokePaint = new Paint();
        /**
         * Seventy colors stored row by row, ten rows of seven, so the cell at column x and row y
         * is palette[x + y * 7].
         */
        public final int [] palette = {            
            0xFFFFFFFF, 0xFFCCCCCC, 0xFFC0C0C0, 0xFF999999, 0xFF666666, 0xFF333333, 0xFF000000,
            0xFFFFCCCC, 0xFFFF6666, 0xFFFF0000, 0xFFCC0000, 0xFF990000, 0xFF660000, 0xFF330000,
            0xFFFFCC99, 0xFFFF9966, 0xFFFF9900, 0xFFFF6600, 0xFFCC6600, 0xFF993300, 0xFF663300,
            0xFFFFFF99, 0xFFFFFF66, 0xFFFFCC66, 0xFFFFCC33, 0xFFCC9933, 0xFF996633, 0xFF663333,
            0xFFFFFFCC, 0xFFFFFF33, 0xFFFFFF00, 0xFFFFCC00, 0xFF999900, 0xFF666600, 0xFF333300,
            0xFF99FF99, 0xFF66FF99, 0xFF33FF33, 0xFF33CC00, 0xFF009900, 0xFF006600, 0xFF003300,
            0xFF99FFFF, 0xFF33FFFF, 0xFF66CCCC, 0xFF00CCCC, 0xFF339999, 0xFF336666, 0xFF003333,
            0xFFCCFFFF, 0xFF66FFFF, 0xFF33CCFF, 0xFF3366FF, 0xFF3333FF, 0xFF000099, 0xFF000066,
            0xFFCCCCFF, 0xFF9999FF, 0xFF6666CC, 0xFF6633FF, 0xFF6600CC, 0xFF333399, 0xFF330099,
            0xFFFFCCFF, 0xFFFF99FF, 0xFFCC66CC, 0xFFCC33CC, 0xFF993399, 0xFF663366, 0xFF330033
        };
            
        {
            strokePaint.setColor(0xFF444444);
            strokePaint.setStrokeWidth(5);
            strokePaint.setStyle(Paint.Style.STROKE);
        }
        
        public final ColorPickerView owner;

        public ColorGridView(ColorPickerView owner) {
            super(owner.getContext());
            this.owner = owner;
        }

        /*
         * Draw the grid lines.
         */

        public final void drawGridLines(Canvas canvas) {

            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // Cells are 50 pixels square, so lines fall on multiples of 50 and the outer rectangle
            // closes the last row and column.
            canvas.drawRect(0, 0, width-1, height-1, strokePaint);

            for (int y=0; y<10; y++)
                canvas.drawLine(0, y * 50, width-1, y * 50, strokePaint);

            for (int x=0; x<7; x++)
                canvas.drawLine(x * 50, 0, x * 50, height-1, strokePaint);
        }

        /*
         * Draw the cells of the grid.
         */

        public final void drawCells(Canvas canvas) {

            // ndx advances across each row before moving down, matching the index computed in
            // onTouchEvent.
            for (int ndx=0, y=0; y<10; y++) {
                int top = y * 50;
                int bottom = top + 50;

                for (int x=0; x<7; x++, ndx++) {
                    int left = x * 50;
                    int right = left + 50;

                    fillPaint.setColor(palette[ndx]);
                    canvas.drawRect(left, top, right, bottom, fillPaint);
                }
            }
        }

        @Override
        public int getMinimumHeight() { 
            // Ten rows of 50 pixels.
            return 500;
        }

        @Override
        public int getMinimumWidth() { 
            // Seven columns of 50 pixels.
            return 350;
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Cells come first so the grid lines are painted on top of them.
            drawCells(canvas);
            drawGridLines(canvas);
        }

        @Override
        public void onMeasure(int width, int height) {
            // The measure specs are ignored; the grid is always 350 by 500 pixels.
            setMeasuredDimension(getMinimumWidth(), getMinimumHeight());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Clamping keeps a touch on the right or bottom edge inside the grid; x = 350
                // would otherwise give column 7. For example, (120, 260) gives column 2, row 5,
                // index 37.
                int x = Math.min(6, (int) event.getX() / 50);
                int y = Math.min(9, (int) event.getY() / 50);
                int ndx = x + (y * 7);

                // The background is set here and again by the model listener once the model
                // reports the change; with no model attached only the background changes.
                owner.setBackgroundColor(palette[ndx]);
                if (owner.model != null)
                    owner.model.setColor(palette[ndx]);
                // One touch picks one color and closes the palette.
                owner.colorPopupWindow.dismiss();

                return true;
            } 

            return false;
        }
    }

    /**
     * A popup window that selects colors from a ColorGridView.
     */

    public class ColorPopupWindow extends PopupWindow {

        public final View gridView;

        public ColorPopupWindow(View gridView) {
            // The final argument makes the popup focusable.
            super(gridView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            this.gridView = gridView;
            // The background drawable is set together with outside touchability so that a touch
            // outside the palette dismisses it.
            setBackgroundDrawable(new ColorDrawable());
            setOutsideTouchable(true);
        }

        public void show(View anchor) {
            int width = gridView.getMeasuredWidth();
            // Before the grid's first layout its measured size is 0, so the fixed minimum of 350
            // by 500 is used.
            if (width == 0) width = gridView.getMinimumWidth();
            
            int height = gridView.getMeasuredHeight();
            if (height == 0) height = gridView.getMinimumHeight();

            setWidth(width);
            setHeight(height);

            showAsDropDown(anchor, 0, 0);
        }

    }

    /**
     * Pop up the color palette.
     */

    public void showPopup() {
        // The grid and popup are built once and reused on every later click.
        if (colorGrid == null)
            colorGrid = new ColorGridView(this);

        if (colorPopupWindow == null) 
            colorPopupWindow = new ColorPopupWindow(colorGrid);

        colorPopupWindow.show(this);
    }
    
    /**
     * Get the popup window displaying the color palette.
     */

    public PopupWindow getColorPopupWindow() {
        return colorPopupWindow;
    }
    
    public ColorModel getField() {
        return model;
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) { 
        // The suggested minimum comes from the density-based minimum set in initialize.
        setMeasuredDimension(
        	measureSize(getSuggestedMinimumWidth(), widthSpec),
        	measureSize(getSuggestedMinimumHeight(), heightSpec));
    }

    public void setColor(int color) {
        // Alpha is forced to opaque, so 0x00336699 is shown as 0xFF336699.
        setBackgroundColor(0xff000000 | color);
    }

    @Override
    public void setField(ColorModel model) {
    	// Any model that is not an ObservableColorModel throws ClassCastException here; null
    	// passes the cast.
    	ObservableColorModel observable = (ObservableColorModel) model;
    	
        // Reattaching the same model would register the listener twice.
        if (this.model == observable)
            return;

        // The old model is detached first so it no longer repaints this view.
        if (this.model != null)
            this.model.unregisterObserver(modelListener);

        this.model = observable;

        if (this.model != null) {
            // The current color is shown at once rather than waiting for the next change
            // notification.
            setColor(this.model.getColor());  
            this.model.registerObserver(modelListener);
        }
    }
}
