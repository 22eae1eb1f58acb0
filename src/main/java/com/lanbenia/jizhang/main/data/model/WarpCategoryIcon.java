/*
 * Resolves an entry's icon drawable from two maps keyed by main and sub category name.
 */
package com.lanbenia.jizhang.main.data.model;

import android.content.Context;

import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Icon names of the sub categories of a book, for expense (type 0) and income (type 1).
 */
public class WarpCategoryIcon {

    public Map<WarpSubCategory, String> mOutSubName2Icon = new HashMap<>();
    public Map<WarpSubCategory, String> mInSubName2Icon = new HashMap<>();

    public int getIconRes(Context context, String mainCategory, String subCategory, int accountsType) {
        // Any accountsType other than 0 uses the income map.
        Map<WarpSubCategory, String> map = accountsType == 0 ? mOutSubName2Icon : mInSubName2Icon;
        int res = Utils.getDrawableIdFromString(context, map.get(new WarpSubCategory(mainCategory, subCategory)));
        // When the resolved id is 0, the generic category_more drawable is returned instead.
        return res == 0 ? R.drawable.category_more : res;
    }
}
