/*
 * Orders categories by Title with case-sensitive String.compareTo; a null Title throws
 * NullPointerException.
 */
package com.cyterix.ikea.ui.fragments;

import com.cyterix.ikea.entities.Category;

import java.util.Comparator;

class SubCategoryComparator implements Comparator<Category> {

    @Override
    public int compare(Category lhs, Category rhs) {
        return lhs.Title.compareTo(rhs.Title);
    }
}
