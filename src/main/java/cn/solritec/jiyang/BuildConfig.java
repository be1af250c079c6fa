package cn.solritec.jiyang;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
