package com.lanbenia.jizhang.main.data.model;

import java.util.Objects;

/**
 * A sub category known by its main category's name and its own name; a map key.
 */
public class WarpSubCategory {

    private final String mainName;
    private final String name;

    public WarpSubCategory(String mainName, String name) {
        this.mainName = mainName;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WarpSubCategory that = (WarpSubCategory) o;
        return Objects.equals(mainName, that.mainName) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mainName, name);
    }
}
