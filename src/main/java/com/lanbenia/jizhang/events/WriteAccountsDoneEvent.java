/*
 * Event marking manual (1) or voice (2) entry. The constructor replaces the MANUAL_TYPE default.
 */
package com.lanbenia.jizhang.events;

public class WriteAccountsDoneEvent {

    public static final int MANUAL_TYPE = 1;
    public static final int VOICE_TYPE = 2;

    public int type = MANUAL_TYPE;

    public WriteAccountsDoneEvent(int type) {
        this.type = type;
    }
}
