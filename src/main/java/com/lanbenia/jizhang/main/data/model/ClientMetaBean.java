/*
 * Holds two ints, last_version and action, supplied to the only constructor and replaceable
 * through setters. There is no no-argument constructor, so both values must be given when an
 * instance is created.
 */
package com.lanbenia.jizhang.main.data.model;

public class ClientMetaBean {

    private int last_version;
    private int action;

    public ClientMetaBean(int last_version, int action) {
        this.last_version = last_version;
        this.action = action;
    }

    public int getLast_version() {
        return last_version;
    }

    public void setLast_version(int last_version) {
        this.last_version = last_version;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
