/*
 * Statistics row for a main-category title or a subcategory item, carrying its own price and the
 * total that getProgress divides by.
 */
package com.lanbenia.jizhang.main.data.model;

import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;

public class CategoryStat {
    public static final int LAYOUT_TITLE = 0;
    public static final int LAYOUT_ITEM = 1;

    public int local_id;
    public int LAYOUT_MODE = LAYOUT_TITLE;

    public double price = 0.0;
    public double total_price = 0.0;

    public int icon;
    public MainCategoryTable mainCategory;
    public SubCategoryTable subCategory;

    public CategoryStat() {
        // Shares the MyApp.sCurId counter with CategoryManage, so ids are distinct across both
        // types.
        local_id = MyApp.sCurId++;
    }

    public String getDisplayName() {
        if (LAYOUT_MODE == LAYOUT_TITLE) {
            return mainCategory.getDisplayName();
        } else {
            return subCategory.getDisplayName();
        }
    }

    public int getProgress() {
        // Percent share truncated to an int, so price 25 over a total of 80 gives 31. With
        // total_price at 0, the double division gives Infinity or NaN, which the cast turns into
        // Integer.MAX_VALUE or 0.
        return (int) (price * 100 / total_price);
    }
}
