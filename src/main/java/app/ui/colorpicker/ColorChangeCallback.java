/*
 * Abstract callback that receives a selected color together with a string key.
 */
package app.ui.colorpicker;

public abstract class ColorChangeCallback {

	public abstract void onValueChanged(int selectedColor, String key);
}
