/*
 * Calendar row pairing an AccountsTable record with a WarpCategoryIcon that resolves its icon.
 * Both fields must be set before getIconRes or getPriceDisplay, because each method dereferences
 * them.
 */
package com.lanbenia.jizhang.main.data.model;

import android.content.Context;

import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.util.Utils;

public class CalendarFlow {

    public WarpCategoryIcon warpCategoryIcon;
    public AccountsTable accountsTable;

    public CalendarFlow() {
    }

    public CalendarFlow(WarpCategoryIcon warpCategoryIcon) {
        this.warpCategoryIcon = warpCategoryIcon;
    }

    public int getIconRes(Context context) {
        return warpCategoryIcon.getIconRes(
                context, accountsTable.getMainCategory(), accountsTable.getSubCategory(), accountsTable.getAccountsType());
    }

    public String getPriceDisplay() {
        // Records of type 0 get a minus after the currency sign, and all others show the price
        // unsigned.
        return accountsTable.getAccountsType() == 0 ?
                "￥-" + Utils.doubleToString(accountsTable.getPrice()) :
                "￥" + Utils.doubleToString(accountsTable.getPrice());
    }
}
