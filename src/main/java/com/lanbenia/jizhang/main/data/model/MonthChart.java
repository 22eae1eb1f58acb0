/*
 * Chart point that stores its int month as a float and narrows its double price to a float.
 */
package com.lanbenia.jizhang.main.data.model;

public class MonthChart {

    public float month;
    public float price;

    public MonthChart(int month, double price) {
        this.month = month;
        this.price = (float) price;
    }
}
