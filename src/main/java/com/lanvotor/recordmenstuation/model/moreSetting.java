package com.lanvotor.recordmenstuation.model;

/**
 * One row of the "more" tab: its icon and its name.
 */
public class moreSetting {
    /**
     * A drawable resource id, set on the row's ImageView.
     */
    private int imageId;
    private String name;

    public moreSetting(int imageId, String name) {
        this.imageId = imageId;
        this.name = name;
    }

    public int getImageId() {
        return imageId;
    }

    public String getName() {
        return name;
    }
}
