/*
 * Drawable resource ids for the play state icons, written as fixed numbers.
 */
package app.res;

public final class DrawableRes {
    public static final int playingIcon = 2131165420;
    public static final int pausedIcon = 2131165421;
}
