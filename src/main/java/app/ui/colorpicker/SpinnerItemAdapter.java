package app.ui.colorpicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.List;

/*
 * The SpinnerItemAdapter provides views to Spinners.  It gets 
 * whatever view the superclass provides, but when the view
 * is being measured by the Spinner, it redirects a request to the
 * superclass for the view for the currently selected item, rather
 * than the view for the supplied position.
 */

public class SpinnerItemAdapter<T> extends ArrayAdapter<T> {

	/**
	 * When null, getView never redirects positions.
	 */
	public AppCompatSpinner spinner;
	
	public SpinnerItemAdapter(Context context, int resource, AppCompatSpinner spin) {
		super(context, resource);
		this.spinner = spin;
	}

	public SpinnerItemAdapter(Context context, int resource, List<T> objects, AppCompatSpinner spin) {
		super(context, resource, objects);
		this.spinner = spin;		
	}

	/**
	 * A new stack trace is captured on every call, so each getView pays that cost.
	 */
	public final boolean isMeasuringSpinner() {
		
		if (spinner != null) {
			
			/*
			 * Collect the stack trace of the current thread and 
			 * check for references to 'android.widget.Spinner.measureContentWidth'
			 * to discover if we're being called during measurement
			 * of the spinner.
			 */
			
			StackTraceElement [] elements = new RuntimeException().getStackTrace();	
			
			// The match is a substring of each frame's text, so any frame in that method counts.
			for (int i=0; i<elements.length; i++)
				if (elements[i].toString().contains("android.widget.Spinner.measureContentWidth"))
					return true;
		}
		
		return false;
	}
	
    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
    	// While measuring, every requested position maps to the selected item, so the width fits
    	// that item.
    	if (isMeasuringSpinner())
    		position = spinner.getSelectedItemPosition();
    	
    	return super.getView(position, convertView, parent);
    }
}
