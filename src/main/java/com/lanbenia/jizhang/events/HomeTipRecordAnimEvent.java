/*
 * Event carrying a single flag, gone, set at construction.
 */
package com.lanbenia.jizhang.events;

public class HomeTipRecordAnimEvent {

    public boolean gone;

    public HomeTipRecordAnimEvent(boolean gone) {
        this.gone = gone;
    }
}
