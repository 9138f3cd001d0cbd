/*
 * Immutable holder for one filter list entry: a display name, an image reference string and an int
 * filter type compared against FilterType constants when searching the list.
 */
package com.calvotor.style.daguerre.filter;

class FilterObj {
    private String mFilterName;
    private String mFilterImage;

    private int mFilterType;

    public FilterObj(String name, String image, int type) {
        this.mFilterImage = image;
        this.mFilterName = name;
        this.mFilterType = type;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public String getFilterImage() {
        return mFilterImage;
    }

    public int getFilterType() { return mFilterType; }
}
