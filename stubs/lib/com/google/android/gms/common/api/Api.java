/*
 * Stand-in for Google Play services (com.google.android.gms.common.api.Api), which can't be used
 * without the Play services app. Names one API a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
