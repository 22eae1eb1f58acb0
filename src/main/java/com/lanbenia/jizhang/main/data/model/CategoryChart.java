/*
 * Chart entry holding a name and a price that the constructor narrows from double to float.
 */
package com.lanbenia.jizhang.main.data.model;

public class CategoryChart {

    public String name;
    public float price;

    public CategoryChart(String name, double price) {
        this.name = name;
        this.price = (float) price;
    }
}
