/*
 * A Serializable holder of cookie attributes kept as public fields with no behaviour, so callers
 * set and read each field directly.
 */
package com.mitezo.casa.network;

import java.io.Serializable;

public class CookieValues implements Serializable {

    private static final String TAG = CookieValues.class.getSimpleName();

    public String comment;
    public String commentUrl;

    public boolean discard;

    public String domain;
    public long maxAge;

    public String name;
    public String path;
    public String protlist;

    public boolean secure;

    public String value;
    public int version;
}
