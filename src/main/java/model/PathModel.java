package model;

/**
 * An audio file given by its path, loaded through Glide as the artwork embedded in its tags
 * (see {@link PathModelLoader}).
 */
public class PathModel {
    private final String path;

    public PathModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
