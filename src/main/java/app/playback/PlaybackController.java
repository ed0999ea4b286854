package app.playback;

/**
 * Holds whether key-driven playback is active on the cutter screen.
 */
public class PlaybackController {
    private boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }
}
