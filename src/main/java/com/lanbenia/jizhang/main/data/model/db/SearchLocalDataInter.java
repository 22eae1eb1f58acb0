/*
 * Accessors for a local primary key, a unique string and an id.
 */
package com.lanbenia.jizhang.main.data.model.db;

public interface SearchLocalDataInter {
    public Long getLocalPrimaryKey();

    public String getSelfUnique();
    public Long getId();
}
