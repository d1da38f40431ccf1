/*
 * Holds one group of the expandable category list: a title and its child categories, plus a
 * settable id and url.
 */
package com.app.radio.ui.exapandable;

import com.app.radio.models.Category;

import java.util.List;

// A genre with its sub-genres, one group of the expandable categories list.
public class ExpandableCategory {

    private final String title;
    private final List<Category> categories;
    /**
     * Stays 0 until setId is called.
     */
    private long id;
    /**
     * Not set by the constructor; null until a caller assigns it.
     */
    public String url;

    public ExpandableCategory(String title, List<Category> categories) {
        this.title = title;
        this.categories = categories;
    }

    public String getTitle() {
        return title;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
