package com.lanbenia.jizhang.main.data.model;

import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;

/**
 * One main category's total of a month, with the month's total and the category's icon, for the home page.
 */
public class SimpleCategoryStat {
    public MainCategoryTable mainCategory;
    public double price;
    public double total_price;
    public int icon;
}
