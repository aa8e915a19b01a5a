package app.gl.draw;

import app.filter.options.FilterType;
import app.gpu.filter.BaseGlFilter;

public class FilterFactory {

    /**
     * The GL filter of a type; the source image (SOURCE, NONE) is the one there is.
     */
    public static BaseGlFilter create(FilterType type) {
        if (type == FilterType.SOURCE || type == FilterType.NONE) {
            return new BaseGlFilter();
        }
        throw new IllegalArgumentException("no GL filter for " + type);
    }
}
