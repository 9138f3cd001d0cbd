/*
 * Keeps one process-wide list of BaseItem objects behind a getInstance that is synchronized and
 * creates the holder on first call; setItems swaps the list reference.
 */
package com.calvotor.style.daguerre.text.pgtext;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared holder of the items of the current PhotoView.
 */
public class PhotoViewContainer {

    private static PhotoViewContainer sInstance;

    /**
     * Empty until setItems replaces it.
     */
    private List<BaseItem> mItems = new ArrayList<BaseItem>();

    private PhotoViewContainer() {
    }

    public static synchronized PhotoViewContainer getInstance() {
        if (sInstance == null) {
            sInstance = new PhotoViewContainer();
        }
        return sInstance;
    }

    public void setItems(List<BaseItem> items) {
        mItems = items;
    }
}
