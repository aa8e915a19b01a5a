package app.res;

public final class DimenRes {
    public static final int sizeSmall = 2131165420;
    public static final int sizeLarge = 2131165421;
}
