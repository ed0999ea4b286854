/*
 * Runs the equalizer, bass boost, virtualizer and preset reverb on one audio session and keeps
 * their settings in the "audio_effects" SharedPreferences. Preset ids of 0 and above are device
 * presets applied with usePreset. Negative ids keep their band levels as a comma-joined string
 * under KEY_PRESET_LEVELS plus the id, and the user preset ids are a comma-joined list. The
 * constructor restores the saved state; setEnabled switches the live effects but writes nothing,
 * as the stored flag has its own static pair. release frees the native effects when the session
 * ends.
 */
package app.effects;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import java.util.ArrayList;
import java.util.List;

/**
 * Equalizer, bass boost, virtualizer and preset reverb on one audio session. The on/off switch,
 * the current preset, the custom and user preset levels and the effect strengths are kept in
 * preferences, so a controller made for a new session starts where the last one stopped.
 */
public class AudioEffectController {
    private static final String PREFS_NAME = "audio_effects";
    private static final String KEY_ENABLED = "eq_enabled";
    private static final String KEY_PRESET_ID = "eq_preset_id";
    /**
     * Comma-joined ids in the order added, for example "-2,-3"; an empty or absent value means no
     * user presets.
     */
    private static final String KEY_USER_PRESET_IDS = "eq_user_preset_ids";
    /**
     * Name and levels keys end in the preset id, for example KEY_PRESET_LEVELS + (-1) gives
     * "eq_preset_levels_-1" for the custom entry.
     */
    private static final String KEY_PRESET_NAME = "eq_preset_name_";
    private static final String KEY_PRESET_LEVELS = "eq_preset_levels_";
    private static final String KEY_BASS_STRENGTH = "eq_bass_strength";
    private static final String KEY_VIRTUALIZER_STRENGTH = "eq_virtualizer_strength";
    private static final String KEY_REVERB_PRESET = "eq_reverb_preset";
    /**
     * Also the current preset when none has been saved yet.
     */
    private static final int CUSTOM_PRESET_ID = -1;

    private Context context;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;

    /**
     * Throws when no equalizer can be made for the session. The other effects are optional.
     */
    public AudioEffectController(Context context, int audioSessionId) {
        this.context = context;
        // Not caught, so a session without an equalizer makes the constructor throw; priority 0 is
        // the normal effect priority.
        equalizer = new Equalizer(0, audioSessionId);
        try {
            // Each optional effect is left null when it can't be made, and every later use checks
            // for null.
            bassBoost = new BassBoost(0, audioSessionId);
        } catch (Exception e) {
            bassBoost = null;
        }
        try {
            virtualizer = new Virtualizer(0, audioSessionId);
        } catch (Exception e) {
            virtualizer = null;
        }
        try {
            presetReverb = new PresetReverb(0, audioSessionId);
        } catch (Exception e) {
            presetReverb = null;
        }
        // Runs last, once all four effects exist or are null.
        applySavedState();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(Context context) {
        return getPrefs(context).getBoolean(KEY_ENABLED, false);
    }

    public static void saveEnabledState(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public static int getSavedPresetId(Context context) {
        return getPrefs(context).getInt(KEY_PRESET_ID, CUSTOM_PRESET_ID);
    }

    public static void deleteUserPreset(Context context, int id) {
        List<Integer> ids = getUserPresetIds(context);
        // Boxed so that remove(Object) drops the id itself and not the element at that index.
        ids.remove(Integer.valueOf(id));
        SharedPreferences.Editor editor = getPrefs(context).edit()
                .putString(KEY_USER_PRESET_IDS, join(ids))
                .remove(KEY_PRESET_NAME + id)
                .remove(KEY_PRESET_LEVELS + id);
        // Deleting the current preset makes the custom entry current again, so no id is left
        // pointing at removed keys.
        if (getSavedPresetId(context) == id) {
            editor.putInt(KEY_PRESET_ID, CUSTOM_PRESET_ID);
        }
        editor.apply();
    }

    private static List<Integer> getUserPresetIds(Context context) {
        List<Integer> ids = new ArrayList<>();
        // The default "" splits into one empty part, which is skipped, giving an empty list.
        String stored = getPrefs(context).getString(KEY_USER_PRESET_IDS, "");
        for (String s : stored.split(",")) {
            if (!s.isEmpty()) {
                ids.add(Integer.parseInt(s));
            }
        }
        return ids;
    }

    /**
     * For example [-2, -3] becomes "-2,-3", and an empty list becomes "".
     */
    private static String join(List<?> values) {
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(v);
        }
        return sb.toString();
    }

    /**
     * The levels stored for a custom or user preset, or null when none are stored.
     */
    private short[] getStoredLevels(int presetId) {
        // Stored as for example "300,0,-150", which parses to {300, 0, -150} in millibels.
        String stored = getPrefs(context).getString(KEY_PRESET_LEVELS + presetId, null);
        if (stored == null || stored.isEmpty()) {
            return null;
        }
        String[] parts = stored.split(",");
        short[] levels = new short[parts.length];
        for (int i = 0; i < parts.length; ++i) {
            levels[i] = Short.parseShort(parts[i]);
        }
        return levels;
    }

    private void storeLevels(int presetId, short[] levels) {
        List<Short> values = new ArrayList<>();
        for (short level : levels) {
            values.add(level);
        }
        getPrefs(context).edit().putString(KEY_PRESET_LEVELS + presetId, join(values)).apply();
    }

    private void saveCurrentPresetId(int presetId) {
        getPrefs(context).edit().putInt(KEY_PRESET_ID, presetId).apply();
    }

    private void applySavedState() {
        int presetId = getSavedPresetId(context);
        // A saved device preset that this equalizer lacks falls through to stored levels; when
        // nothing is stored under that id, the bands stay as they are.
        if (presetId >= 0 && presetId < equalizer.getNumberOfPresets()) {
            equalizer.usePreset((short) presetId);
        } else {
            applyLevels(getStoredLevels(presetId));
        }
        if (bassBoost != null && bassBoost.getStrengthSupported()) {
            bassBoost.setStrength(getBassStrength());
        }
        if (virtualizer != null && virtualizer.getStrengthSupported()) {
            virtualizer.setStrength(getVirtualizerStrength());
        }
        if (presetReverb != null) {
            presetReverb.setPreset(getReverbPreset());
        }
    }

    private void applyLevels(short[] levels) {
        if (levels == null) {
            return;
        }
        short bands = equalizer.getNumberOfBands();
        // Bounded by both counts: five stored levels on a three-band equalizer set bands 0 to 2,
        // and three stored levels on five bands leave bands 3 and 4 unchanged.
        for (short band = 0; band < bands && band < levels.length; ++band) {
            equalizer.setBandLevel(band, levels[band]);
        }
    }

    public void setEnabled(boolean enabled) {
        equalizer.setEnabled(enabled);
        if (bassBoost != null) {
            bassBoost.setEnabled(enabled);
        }
        if (virtualizer != null) {
            virtualizer.setEnabled(enabled);
        }
        if (presetReverb != null) {
            presetReverb.setEnabled(enabled);
        }
    }

    /**
     * After this the effects can't be used again; a new session needs a new controller.
     */
    public void release() {
        equalizer.release();
        if (bassBoost != null) {
            bassBoost.release();
        }
        if (virtualizer != null) {
            virtualizer.release();
        }
        if (presetReverb != null) {
            presetReverb.release();
        }
    }

    /**
     * The custom entry first, then the system presets, then the user presets in the order added.
     */
    public List<EqPreset> getPresets() {
        List<EqPreset> presets = new ArrayList<>();
        // Always first, so the list is never empty even when the device has no presets.
        presets.add(new EqPreset(CUSTOM_PRESET_ID, "Custom"));
        short count = equalizer.getNumberOfPresets();
        for (short i = 0; i < count; ++i) {
            presets.add(new EqPreset(i, equalizer.getPresetName(i)));
        }
        SharedPreferences prefs = getPrefs(context);
        for (int id : getUserPresetIds(context)) {
            // A user preset with no stored name shows as "".
            presets.add(new EqPreset(id, prefs.getString(KEY_PRESET_NAME + id, "")));
        }
        return presets;
    }

    /**
     * Applies the preset, makes it the current one and returns the band levels it set.
     */
    public short[] getPresetBandLevels(int presetId) {
        // A negative id with no stored levels leaves the bands as they are but still becomes the
        // current preset.
        if (presetId >= 0) {
            equalizer.usePreset((short) presetId);
        } else {
            applyLevels(getStoredLevels(presetId));
        }
        saveCurrentPresetId(presetId);
        return getBandLevels();
    }

    public short[] getBandLevelRange() {
        return equalizer.getBandLevelRange();
    }

    public short getNumberOfBands() {
        return equalizer.getNumberOfBands();
    }

    public int[] getCenterFreqs() {
        short bands = equalizer.getNumberOfBands();
        int[] freqs = new int[bands];
        for (short band = 0; band < bands; ++band) {
            freqs[band] = equalizer.getCenterFreq(band);
        }
        return freqs;
    }

    /**
     * Returns the level the equalizer actually took.
     */
    public short setBandLevel(short band, short level) {
        equalizer.setBandLevel(band, level);
        // Read back because the equalizer may not take the requested level exactly.
        return equalizer.getBandLevel(band);
    }

    public short[] getBandLevels() {
        short bands = equalizer.getNumberOfBands();
        short[] levels = new short[bands];
        for (short band = 0; band < bands; ++band) {
            levels[band] = equalizer.getBandLevel(band);
        }
        return levels;
    }

    /**
     * Stores the current level of one band in the custom or user preset.
     */
    public void updateUserPreset(int presetId, short band) {
        short[] levels = getStoredLevels(presetId);
        // With no stored levels, or a band count that differs from this equalizer's, it starts
        // from the live levels of all bands; band must be below the band count.
        if (levels == null || levels.length != equalizer.getNumberOfBands()) {
            levels = getBandLevels();
        }
        // Only this band takes its live value; the other stored bands keep their saved levels.
        levels[band] = equalizer.getBandLevel(band);
        storeLevels(presetId, levels);
    }

    /**
     * Makes the custom entry current, holding the levels now set.
     */
    public void selectCustomPreset() {
        // The custom entry is a snapshot of the live bands, so a later switch back to -1 restores
        // them.
        storeLevels(CUSTOM_PRESET_ID, getBandLevels());
        saveCurrentPresetId(CUSTOM_PRESET_ID);
    }

    /**
     * Stores the current levels as a new user preset and makes it current.
     */
    public void addUserPreset(EqPreset preset) {
        // The id is added after the existing ones, which keeps getPresets in the order the presets
        // were added.
        List<Integer> ids = getUserPresetIds(context);
        ids.add(preset.getId());
        getPrefs(context).edit()
                .putString(KEY_USER_PRESET_IDS, join(ids))
                .putString(KEY_PRESET_NAME + preset.getId(), preset.getName())
                .apply();
        // The new preset starts from the live band levels.
        storeLevels(preset.getId(), getBandLevels());
        saveCurrentPresetId(preset.getId());
    }

    public int getCurrentPresetId() {
        return getSavedPresetId(context);
    }

    public boolean isBassBoostSupported() {
        return bassBoost != null && bassBoost.getStrengthSupported();
    }

    public boolean isVirtualizerSupported() {
        return virtualizer != null && virtualizer.getStrengthSupported();
    }

    public boolean isPresetReverbSupported() {
        return presetReverb != null;
    }

    /**
     * Strength 0..1000.
     */
    public void setBassStrength(short strength) {
        // Stored even when the device can't set a strength, so a later session that supports it
        // restores the value through applySavedState.
        if (bassBoost != null && bassBoost.getStrengthSupported()) {
            bassBoost.setStrength(strength);
        }
        getPrefs(context).edit().putInt(KEY_BASS_STRENGTH, strength).apply();
    }

    public short getBassStrength() {
        // Defaults to 0, no boost, before anything is saved.
        return (short) getPrefs(context).getInt(KEY_BASS_STRENGTH, 0);
    }

    /**
     * Strength 0..1000.
     */
    public void setVirtualizerStrength(short strength) {
        if (virtualizer != null && virtualizer.getStrengthSupported()) {
            virtualizer.setStrength(strength);
        }
        getPrefs(context).edit().putInt(KEY_VIRTUALIZER_STRENGTH, strength).apply();
    }

    public short getVirtualizerStrength() {
        return (short) getPrefs(context).getInt(KEY_VIRTUALIZER_STRENGTH, 0);
    }

    /**
     * 0 is none, 1..6 are PresetReverb's SMALLROOM..PLATE.
     */
    public short getReverbPreset() {
        // With no saved choice, reverb starts at PRESET_NONE.
        return (short) getPrefs(context).getInt(KEY_REVERB_PRESET, PresetReverb.PRESET_NONE);
    }

    public void setReverbPreset(short preset) {
        if (presetReverb != null) {
            presetReverb.setPreset(preset);
        }
        // Saved even without a reverb effect, as with the strengths.
        getPrefs(context).edit().putInt(KEY_REVERB_PRESET, preset).apply();
    }
}
