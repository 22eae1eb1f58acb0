/*
 * List row for category management that shows a main category as a title or a subcategory as an
 * item, chosen by LAYOUT_MODE. Each instance takes a distinct local_id from the shared
 * MyApp.sCurId counter. layout_type toggles between read and edit state, separately from the
 * layout mode.
 */
package com.lanbenia.jizhang.main.data.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanbenia.jizhang.MyApp;
import com.lanbenia.jizhang.R;
import com.lanbenia.jizhang.main.data.model.db.MainCategoryTable;
import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;
import com.lanbenia.jizhang.util.Utils;

public class CategoryManage {
    public static final int TYPE_READ = 0;
    public static final int TYPE_EDIT = 1;

    public static final int LAYOUT_TITLE = 0;
    public static final int LAYOUT_ITEM_1 = 1;
    public static final int LAYOUT_ITEM_2 = 2;

    public int local_id;
    public int layout_type = TYPE_READ;
    public int LAYOUT_MODE = LAYOUT_TITLE;

    public MainCategoryTable mainCategory;
    public SubCategoryTable subCategoryTable;

    public CategoryManage() {
        // Post-increment: the instance takes the current counter value and the counter moves up by
        // one, for example 5 here and 6 for the next instance.
        local_id = MyApp.sCurId++;
    }

    /**
     * Flips between read and edit and returns the new state.
     */
    public int changeType() {
        if (layout_type == TYPE_READ) {
            layout_type = TYPE_EDIT;
        } else {
            layout_type = TYPE_READ;
        }
        return layout_type;
    }

    public int getCategoryIcon(Context context) {
        String str_icon;
        // Title rows read mainCategory and LAYOUT_ITEM_1 rows read subCategoryTable. LAYOUT_ITEM_2
        // and any other mode have no icon name.
        if (LAYOUT_MODE == LAYOUT_TITLE) {
            str_icon = this.mainCategory.getIcon();
        } else if (LAYOUT_MODE == LAYOUT_ITEM_1) {
            str_icon = this.subCategoryTable.getIcon();
        } else {
            str_icon = null;
        }

        if (TextUtils.isEmpty(str_icon)) {
            return R.drawable.category_more;
        } else {
            int res_icon = Utils.getDrawableIdFromString(context, str_icon);
            // A zero id means the name matched no drawable, so category_more is used, just as for
            // an empty name.
            if (res_icon != 0) {
                return res_icon;
            } else {
                return R.drawable.category_more;
            }
        }
    }

    public String getCategoryName() {
        if (LAYOUT_MODE == LAYOUT_TITLE) {
            return this.mainCategory.getName();
        } else if (LAYOUT_MODE == LAYOUT_ITEM_1) {
            return this.subCategoryTable.getName();
        }
        // LAYOUT_ITEM_2 and unknown modes yield an empty name.
        return "";
    }
}
