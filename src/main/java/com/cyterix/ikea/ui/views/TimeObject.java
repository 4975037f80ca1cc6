/*
 * Immutable value pairing display text with a start time and an end time, all public final fields.
 */
package com.cyterix.ikea.ui.views;

public class TimeObject {

    public final CharSequence text;
    public final long startTime;
    public final long endTime;

    public TimeObject(CharSequence text, long startTime, long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
