package tv.bravodor.index;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
