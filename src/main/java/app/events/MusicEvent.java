package app.events;

/**
 * A playback event on the event bus. It carries nothing; its type says it all.
 */
public class MusicEvent {
}
