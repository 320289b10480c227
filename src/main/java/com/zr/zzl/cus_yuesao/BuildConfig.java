package com.zr.zzl.cus_yuesao;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
