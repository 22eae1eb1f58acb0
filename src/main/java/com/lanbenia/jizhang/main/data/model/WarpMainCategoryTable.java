/*
 * Wraps an optional main category, so a filter can treat "no category" as the all-categories
 * choice; equality goes by category name and accounts type.
 */
package com.lanbenia.jizhang.main.data.model;

import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;

import java.util.Objects;

/**
 * A main category to filter by, or all categories when it holds none.
 */
public class WarpMainCategoryTable {

    public MainCategoryTable mainCategoryTable;

    public WarpMainCategoryTable() {
    }

    public WarpMainCategoryTable(MainCategoryTable mainCategoryTable) {
        this.mainCategoryTable = mainCategoryTable;
    }

    public String getName() {
        // Shows the display name, while equals below compares getName.
        return isSelectAll() ? "全部分类" : mainCategoryTable.getDisplayName();
    }

    public boolean isSelectAll() {
        return mainCategoryTable == null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WarpMainCategoryTable)) return false;
        WarpMainCategoryTable that = (WarpMainCategoryTable) o;
        // Two select-all wrappers are equal; a select-all wrapper and a real category never are.
        if (isSelectAll() || that.isSelectAll()) return isSelectAll() == that.isSelectAll();
        // Different objects with the same name and accounts type count as equal.
        return Objects.equals(mainCategoryTable.getName(), that.mainCategoryTable.getName())
                && Objects.equals(mainCategoryTable.getAccountsType(), that.mainCategoryTable.getAccountsType());
    }

    @Override
    public int hashCode() {
        // Select-all hashes to 0, which keeps hashCode consistent with equals.
        return isSelectAll() ? 0 : Objects.hash(mainCategoryTable.getName(), mainCategoryTable.getAccountsType());
    }
}
