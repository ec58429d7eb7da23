/*
 * Declares seven consecutive static final int ids, 2131492959 through 2131492965, inside a numeric
 * gap in android.support.v7.a.i.
 */
package com.google.android.gms.ads.c;

public final class b {
    public static final int s1 = 2131492959;
    public static final int s2 = 2131492960;
    public static final int s3 = 2131492961;
    public static final int s4 = 2131492962;
    public static final int s5 = 2131492963;
    public static final int s6 = 2131492964;
    public static final int s7 = 2131492965;
}
