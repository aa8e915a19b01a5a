/*
 * Holds integer resource identifiers for four strings as public static constants.
 */
package app.res;

public final class StringRes {
    public static final int loadingMessage = 2131755051;
    public static final int textSecond = 2131755054;
    public static final int textThird = 2131755057;
    public static final int textFourth = 2131755059;
}
