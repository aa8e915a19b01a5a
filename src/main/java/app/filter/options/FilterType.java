/*
 * Enumerates the filter effects that can be selected, from NONE and SOURCE through BEAUTY.
 */
package app.filter.options;

public enum FilterType {
    NONE,
    SOURCE,
    ANTIQUE,
    BLACKWHITE,
    CALM,
    COOL,
    EMERALD,
    EVERGREEN,
    FAIRYTALE,
    HEALTHY,
    LATTE,
    NOSTALGIA,
    ROMANCE,
    SKETCH,
    SUNSET,
    SPLITSCREEN,
    NEMUS,
    GLASSBALL,
    TOON,
    PIXELATION,
    EMBOSS,
    SWIRL,
    BEAUTY;

    /**
     * Builds a fresh array of all 23 constants in declaration order, the same contents as
     * values(), so changing it leaves the enum untouched.
     */
    public static FilterType[] all() {
        return new FilterType[]{NONE, SOURCE, ANTIQUE, BLACKWHITE, CALM, COOL, EMERALD,
                EVERGREEN, FAIRYTALE, HEALTHY, LATTE, NOSTALGIA, ROMANCE, SKETCH, SUNSET,
                SPLITSCREEN, NEMUS, GLASSBALL, TOON, PIXELATION, EMBOSS, SWIRL,BEAUTY};
    }
}
