/*
 * Event holding one of four category-table change codes, 0 to 3, set by its only constructor.
 */
package com.lanbenia.jizhang.events;

public class ChangeCategoryTableEvent {
    public static final int TYPE_ADD = 0;
    public static final int TYPE_DELETE = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_UPDATE_SUB_COUNT = 3;

    public int EVENT_TYPE = TYPE_ADD;

    public ChangeCategoryTableEvent(int this_event_type) {
        EVENT_TYPE = this_event_type;
    }
}
