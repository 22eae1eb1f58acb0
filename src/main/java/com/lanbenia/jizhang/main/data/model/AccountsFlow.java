/*
 * Row model for an accounts list that mixes title, item and ad rows, told apart by LAYOUT_MODE.
 * Item rows need both accountsTable and warpCategoryIcon set before getIconRes or getPriceDisplay
 * is called, since both methods dereference them. Title rows carry a date and the day's income and
 * expense totals.
 */
package com.lanbenia.jizhang.main.data.model;

import android.content.Context;

import com.lanbenia.jizhang.main.data.model.db.AccountsTable;
import com.lanbenia.jizhang.util.Utils;
import com.qixinginc.module.smartad.BaseNativeAd;

public class AccountsFlow {
    public static final int LAYOUT_TITLE = 0;
    public static final int LAYOUT_ITEM = 1;
    public static final int LAYOUT_AD = 2;

    public int LAYOUT_MODE = LAYOUT_ITEM;

    public WarpCategoryIcon warpCategoryIcon;
    public AccountsTable accountsTable;
    public double outTotalPrice;
    public double inTotalPrice;
    public String date = "";
    public BaseNativeAd ad;

    public AccountsFlow() {
    }

    public AccountsFlow(WarpCategoryIcon warpCategoryIcon) {
        this.warpCategoryIcon = warpCategoryIcon;
    }

    /**
     * Only this constructor changes LAYOUT_MODE, setting it to LAYOUT_AD. The other constructors
     * leave it at LAYOUT_ITEM.
     */
    public AccountsFlow(BaseNativeAd ad) {
        this.ad = ad;
        LAYOUT_MODE = LAYOUT_AD;
    }

    public int getIconRes(Context context) {
        return warpCategoryIcon.getIconRes(
                context, accountsTable.getMainCategory(), accountsTable.getSubCategory(), accountsTable.getAccountsType());
    }

    public String getTotalPriceDisplay() {
        // A zero total is left out of the text. For example, income 50 with expense 0 gives only
        // the income label, and both zero gives an empty string.
        if (outTotalPrice == 0 && inTotalPrice == 0) {
            return "";
        } else if (outTotalPrice == 0) {
            return "收入：" + Utils.doubleToString(inTotalPrice);
        } else if (inTotalPrice == 0) {
            return "支出：" + Utils.doubleToString(outTotalPrice);
        } else {
            return String.format("收入：%s  支出：%s",
                    Utils.doubleToString(inTotalPrice), Utils.doubleToString(outTotalPrice));
        }
    }

    public String getPriceDisplay() {
        // Accounts type 0 is shown with a minus after the currency sign, so a price of 12.5 reads
        // as negative. Every other type is shown unsigned.
        return accountsTable.getAccountsType() == 0 ?
                "￥-" + Utils.doubleToString(accountsTable.getPrice()) :
                "￥" + Utils.doubleToString(accountsTable.getPrice());
    }
}
