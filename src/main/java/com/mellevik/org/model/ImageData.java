package com.mellevik.org.model;

/**
 * One entry of a picture grid. GalleryFoldersActivity makes one per album: path holds the album
 * name shown as the label, recentPath the newest picture used as thumbnail, count the number of
 * pictures. QrGalleryActivity makes one per picture: path is the file, selected / selectedpos the
 * selection badge.
 */
public class ImageData {

    private int id;
    private int count;
    private String path;
    private String recentPath;
    private boolean selected;
    private int selectedpos = -1;

    public ImageData() {
    }

    public ImageData(int id, int count, String path, String recentPath) {
        this.id = id;
        this.count = count;
        this.path = path;
        this.recentPath = recentPath;
    }

    public int getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRecentPath() {
        return recentPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSelectedpos() {
        return selectedpos;
    }

    public void setSelectedpos(int selectedpos) {
        this.selectedpos = selectedpos;
    }
}
