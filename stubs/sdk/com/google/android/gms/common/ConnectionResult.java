// Stand-in for Google Play services common: a connection outcome.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
