package com.lanbenia.jizhang.database;

import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.model.db.sync.AccountsSyncTable;
import com.lanbenia.jizhang.main.data.model.db.sync.MainCategorySyncTable;
import com.lanbenia.jizhang.main.data.model.db.sync.SubCategorySyncTable;
import com.lanbenia.jizhang.main.data.model.db.sync.UserAccountsSyncTable;

/**
 * Brings data written by older versions up to date: rows without a UUID or cover get one, and rows from
 * before the sync tables get a pending sync row. Each step leaves rows that are already up to date alone.
 */
public class DbUpUtils {

    public void correct() {
        MainCategoryTable.attachUUID();
        SubCategoryTable.attachUUID();
        UserAccountsTable.attachCover();
        UserAccountsSyncTable.flushDataFromLocalDataBase();
        MainCategorySyncTable.flushDataFromLocalDataBase();
        SubCategorySyncTable.flushDataFromLocalDataBase();
        AccountsSyncTable.flushDataFromLocalDataBase();
    }
}
