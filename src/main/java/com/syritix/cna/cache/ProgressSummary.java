/*
 * Answers queries over a list of progress rows: how many rows have a given level type, and the
 * first row with both a given level and type, or null.
 */
package com.syritix.cna.cache;

import java.util.List;

public class ProgressSummary {
    private List<ProgressHolder> items;

    /**
     * The raw list is kept as passed and must hold only ProgressHolder.
     */
    public ProgressSummary(List list) {
        items = list;

    }

    public int countByType(int type) {
        int counter = 0;
        for(ProgressHolder holder : items) {
            if (holder.getLevelType() == type)
                counter ++;
        }
        return counter;
    }

    public ProgressHolder findByLevel(int level, int type) {
        for(ProgressHolder holder : items) {
            if (holder.getLevelType() == type && holder.getLevel() == level) {
                return holder;
            }
        }
        return null;
    }
}
