/*
 * Wheel entry for a main category or a subcategory. getName reads mainCategory for TYPE_MAIN and
 * subCategory for any other type, so the matching field must be set.
 */
package com.lanbenia.jizhang.main.data.model;

import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;

public class CategoryWheel {

    public static final int TYPE_MAIN = 0;
    public static final int TYPE_SUB = 1;

    public MainCategoryTable mainCategory;
    public SubCategoryTable subCategory;
    public int type;

    public String getName() {
        return type == TYPE_MAIN ? mainCategory.getName() : subCategory.getName();
    }
}
