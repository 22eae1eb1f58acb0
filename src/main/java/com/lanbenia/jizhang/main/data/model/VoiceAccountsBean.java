package com.lanbenia.jizhang.main.data.model;

import com.lanbenia.jizhang.main.data.model.db.SubCategoryTable;

/**
 * An entry told by voice: amount, remark and the sub category named in it; handed to the write page as JSON.
 */
public class VoiceAccountsBean {

    private double price;
    private String remark;
    private SubCategoryTable subCategory;

    public VoiceAccountsBean(double price, String remark, SubCategoryTable subCategory) {
        this.price = price;
        this.remark = remark;
        this.subCategory = subCategory;
    }

    public double getPrice() {
        return price;
    }

    public String getRemark() {
        return remark;
    }

    public SubCategoryTable getSubCategory() {
        return subCategory;
    }
}
