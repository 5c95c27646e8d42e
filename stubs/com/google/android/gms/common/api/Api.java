// Stand-in for Google Play services' API token (sign-in services are not rebuilt).
package com.google.android.gms.common.api;

public final class Api {
}
