package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A colour under a key (a field name) that tells its registered listeners each change, with the
 * new colour as "#rrggbb".
 */
public class ObservableColorModel implements ColorModel {

    public final String key;
    private int color;
    private final List<Listener> listeners = new ArrayList<>();

    public ObservableColorModel(String key, int color) {
        this.key = key;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        if (color == this.color) return;
        this.color = color;
        String value = String.format("#%06x", color & 0xFFFFFF);
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onChanged(this, key, value);
        }
    }

    public void registerObserver(Listener listener) {
        listeners.add(listener);
    }

    public void unregisterObserver(Listener listener) {
        listeners.remove(listener);
    }
}
