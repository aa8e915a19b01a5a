/*
 * Views implementing this bind to a color model; ColorPickerView's clear simply passes null to
 * setField.
 */
package app.ui.colorpicker;

import app.model.ColorModel;

public interface ColorTarget {

	void setField(ColorModel model);
	
	void clear();
}
