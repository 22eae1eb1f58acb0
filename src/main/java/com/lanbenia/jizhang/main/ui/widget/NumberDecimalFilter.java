package com.lanbenia.jizhang.main.ui.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an amount field hold only a non-negative number not above maxValue, with at most the given decimals.
 */
public class NumberDecimalFilter implements InputFilter {

    private final double maxValue;
    private int digits = 2;

    public NumberDecimalFilter(double maxValue) {
        this.maxValue = maxValue;
    }

    public NumberDecimalFilter setDigits(int digits) {
        this.digits = digits;
        return this;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        // a leading point becomes "0."
        if (result.equals(".") && dstart == 0) {
            return "0.";
        }
        if (!result.matches("\\d*(\\.\\d{0," + digits + "})?")) {
            return "";
        }
        return Double.parseDouble(result) > maxValue ? "" : null;
    }
}
