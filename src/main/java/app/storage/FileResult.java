package app.storage;

/**
 * Outcome of a file operation: whether it worked and the message that tells the user why.
 */
public class FileResult {

    private final boolean success;
    private final String message;

    public FileResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }
}
