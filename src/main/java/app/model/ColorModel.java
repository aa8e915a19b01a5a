package app.model;

/**
 * A colour value shown by a ColorTarget; its Listener hears each change.
 */
public interface ColorModel {

    interface Listener {
        void onChanged(ColorModel model, String key, String value);
    }
}
