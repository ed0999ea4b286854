package app.events;

/**
 * A setting change posted on the event bus; for BACKGROUND_CHANGED the first argument is the
 * chosen wallpaper id.
 */
public class WallpaperChangedEvent {
    private final SettingEventType type;
    private final Object[] args;

    public WallpaperChangedEvent(SettingEventType type, Object... args) {
        this.type = type;
        this.args = args;
    }

    public SettingEventType getType() {
        return type;
    }

    public Object[] getArgs() {
        return args;
    }
}
