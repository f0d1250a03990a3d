/*
 * Checked exception carrying the list of ContentPickerItem values still counted as valid, stored
 * as passed, plus a title and a message. Nothing reaches the Exception constructor, so getMessage
 * is overridden to return the stored message, which getLocalizedMessage and toString then also
 * use.
 */
package com.evleno.exceptions;

import com.evleno.content.picker.model.ContentPickerItem;

import java.util.ArrayList;

public class ContentPickerItemsInvalidException extends Exception {

    private final ArrayList<ContentPickerItem> validItems;
    private final String title;
    private final String message;

    public ContentPickerItemsInvalidException(ArrayList<ContentPickerItem> validItems, String title, String message) {
        this.validItems = validItems;
        this.title = title;
        this.message = message;
    }

    public ArrayList<ContentPickerItem> getValidItems() {
        return validItems;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
