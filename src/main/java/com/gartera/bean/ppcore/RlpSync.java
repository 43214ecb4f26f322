/*
 * Holder with public fields only: seven ints and one String that starts as an empty string.
 */
package com.gartera.bean.ppcore;

public class RlpSync {
    public int c;
    public int d;
    public int f;
    public int l;
    public int n;
    public int r;
    public int t;
    public String p = "";
}
