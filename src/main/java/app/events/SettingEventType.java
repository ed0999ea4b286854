package app.events;

/**
 * Setting changes carried by a WallpaperChangedEvent.
 */
public enum SettingEventType {
    BACKGROUND_CHANGED
}
