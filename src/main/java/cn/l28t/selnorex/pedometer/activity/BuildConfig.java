package cn.l28t.selnorex.pedometer.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
