package jp.co.daldavia.fw;

public final class BuildConfig {

    public static final boolean DEBUG = true;
}
