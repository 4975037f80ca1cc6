/*
 * Stand-in for the Facebook Android SDK 3 (com.facebook.model.GraphUser), which no package
 * registry serves. The /me answer of the stand-in: the signed-in identity (see Session).
 */
package com.facebook.model;

public interface GraphUser {

    /** The user's full name. */
    String getName();

    /** A field of the /me answer by its Graph name ("name", "email"), or null. */
    Object getProperty(String propertyName);
}
