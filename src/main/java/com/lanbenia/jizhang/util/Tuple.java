/*
 * Groups three values in public mutable fields, with no equals or hashCode, so instances compare
 * by identity.
 */
package com.lanbenia.jizhang.util;

/**
 * Plain value groups.
 */
public class Tuple {

    public static class Three<A, B, C> {
        public A first;
        public B second;
        public C third;

        public Three(A first, B second, C third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }
    }
}
