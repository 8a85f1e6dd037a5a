/*
 * Serializable holder for tag, num and sort, ordered by ascending sort; compareTo throws
 * NullPointerException if either sort is null.
 */
package com.belrivex.dorvolio.dorvolio.mine.data;

import java.io.Serializable;

public class TagBean implements Serializable, Comparable<TagBean> {
    public String tag;
    public String num;
    public Integer sort;

    @Override
    public int compareTo(TagBean o) {
        return sort.compareTo(o.sort);
    }
}
