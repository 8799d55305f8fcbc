package com.zenlelor.trx.spinners;

/**
 * Spinner entry: a text with its icon. The entry's position in the spinner is its value.
 */
public class SpinnerItem {

    private String text;
    private int imageId;

    /**
     * Both values are fixed here; there are no setters.
     */
    public SpinnerItem(String text, int imageId) {
        this.text = text;
        this.imageId = imageId;
    }

    public String getText() {
        return text;
    }

    public int getImageId() {
        return imageId;
    }
}
