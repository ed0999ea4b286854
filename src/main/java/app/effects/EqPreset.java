package app.effects;

/**
 * An equalizer preset as listed on the equalizer screen. -1 is the unsaved custom entry, 0 and
 * above are the system presets, -2 and below are the user's own presets.
 */
public class EqPreset {
    private int id;
    private String name;

    public EqPreset(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
