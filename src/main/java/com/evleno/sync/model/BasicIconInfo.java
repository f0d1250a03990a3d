package com.evleno.sync.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The icon facts a session needs from the last update, kept as JsonBasicInfo.json: icon size, the
 * default folder icon and the folder icon of each channel by channel id.
 */
public final class BasicIconInfo {
    private int iconWidth = -1;
    private int iconHeight = -1;
    private String defaultFolderIcon;
    private final HashMap<String, String> folderIcons = new HashMap<>();
    private long timestamp;

    public int getIconWidth() {
        return iconWidth;
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
    }

    public int getIconHeight() {
        return iconHeight;
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
    }

    /** The larger of icon width and height: the side of a square preview. */
    public int getMax() {
        return Math.max(iconWidth, iconHeight);
    }

    public String getDefaultFolderIcon() {
        return defaultFolderIcon;
    }

    public void setDefaultFolderIcon(String defaultFolderIcon) {
        this.defaultFolderIcon = defaultFolderIcon;
    }

    public Map<String, String> getFolderIcons() {
        return folderIcons;
    }

    /**
     * When the update that wrote this file started.
     */
    public long getTimestamp() {
        return timestamp;
    }
}
