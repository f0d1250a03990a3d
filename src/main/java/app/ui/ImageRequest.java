package app.ui;

/** A preview image to show or create: its key and the file it is kept in. */
public abstract class ImageRequest {
    public final String id;
    public final String path;

    protected ImageRequest(String id, String path) {
        this.id = id;
        this.path = path;
    }
}
