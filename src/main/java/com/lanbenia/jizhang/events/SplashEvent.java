/*
 * Event holding a type code, of which TYPE_DONE is the only one defined.
 */
package com.lanbenia.jizhang.events;

public class SplashEvent {

    public static final int TYPE_DONE = 1;

    public int type;

    public SplashEvent(int event_type) {
        this.type = event_type;
    }
}
