// Stand-in for Google Play services, which only talk to Google's servers.
package com.google.android.gms.common.api;

public final class Api<O> {}
