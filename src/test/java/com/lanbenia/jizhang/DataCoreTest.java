package com.lanbenia.jizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.UserAccountsTable;
import com.lanbenia.jizhang.main.data.model.db.sync.AccountsSyncTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataCoreTest {

    private UserAccountsTable book;

    @Before
    public void setUp() {
        MyApp.initGreenDao();
        assertTrue(MyApp.preInitAccounts(null));
        book = MyApp.getCurrUserAccounts();
        MyApp.initCategory(book);
    }

    static AccountsTable entry(int type, String main, String sub, double price, long ts) {
        AccountsTable a = new AccountsTable();
        a.setAccountsUUID(MyApp.getCurrUserAccounts().getUUID());
        a.setAccountsType(type);
        a.setMainCategory(main);
        a.setSubCategory(sub);
        a.setPrice(price);
        a.setAccountsTs(ts);
        a.setRemark("");
        MyAppUtils.saveAccounts(a);
        return a;
    }

    private AccountsSyncTable syncRow(AccountsTable a) {
        List<AccountsSyncTable> rows = MyApp.getDaoSession().getAccountsSyncTableDao().queryRaw("WHERE LOCAL_ID = ?", String.valueOf(a.getId()));
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void savingEditingAndDeletingAnEntryLeavesTheSyncMarks() {
        AccountsTable a = entry(0, "餐饮", "午餐", 25.5, System.currentTimeMillis());
        AccountsSyncTable row = syncRow(a);
        assertEquals(1, row.getModify().intValue());
        assertEquals(-1, row.getLastVersion().intValue());

        AccountsSyncTable.pushSuccess(java.util.Collections.singletonList(row.getId()));
        a.setPrice(30d);
        MyAppUtils.saveAccounts(a);
        assertEquals(2, syncRow(a).getModify().intValue());

        a.delete();
        assertEquals(-1, syncRow(a).getModify().intValue());
        assertTrue(AccountsTable.getAllAccounts(book).isEmpty());
    }
}
