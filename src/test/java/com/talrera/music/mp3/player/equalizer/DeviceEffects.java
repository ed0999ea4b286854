package com.talrera.music.mp3.player.equalizer;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The host's audio effects for every run under the host (robolectric.properties registers them). Robolectric's shadows
 * keep the parameters set on an effect but know no band levels, presets or strength support, and do not see the audio
 * session on this SDK; these answer as a device does (five bands of -15..15 dB, two presets that set the bands when
 * used, a bass boost and a virtualizer that take a strength) and remember each effect made with its session.
 */
public final class DeviceEffects {
    static final String[] PRESET_NAMES = {"Normal", "Rock"};
    static final short[][] PRESET_LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -100, 300, 500}};
    private static final List<AudioEffect> made = new ArrayList<>();
    private static final List<Integer> sessions = new ArrayList<>();

    private DeviceEffects() {
    }

    /** The newest effect of the type made on the session and not released since, or null. */
    static <T extends AudioEffect> T onSession(Class<T> type, int session) {
        for (int i = made.size() - 1; i >= 0; i--) {
            if (type.isInstance(made.get(i)) && sessions.get(i) == session) {
                try {
                    made.get(i).getId();
                    return type.cast(made.get(i));
                } catch (IllegalStateException released) {
                    return null;
                }
            }
        }
        return null;
    }

    private static void made(AudioEffect effect, int session) {
        made.add(effect);
        sessions.add(session);
    }

    private static Optional<ByteBuffer> answer(byte[] value) {
        return Optional.of(ByteBuffer.wrap(value));
    }

    /** Bass boost and virtualizer number their parameters alike: strength supported, then the strength. */
    private static Optional<ByteBuffer> strengthParameter(ByteBuffer parameter) {
        return AudioEffect.byteArrayToInt(parameter.array()) == BassBoost.PARAM_STRENGTH_SUPPORTED
                ? answer(AudioEffect.intToByteArray(1)) : answer(AudioEffect.shortToByteArray((short) 0));
    }

    /** The equalizer of a device. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @RealObject
        private Equalizer equalizer;

        @Implementation
        protected void __constructor__(int priority, int session) {
            Shadow.invokeConstructor(Equalizer.class, equalizer, from(int.class, priority), from(int.class, session));
            made(equalizer, session);
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            int band = parameter.limit() > 4 ? AudioEffect.byteArrayToInt(parameter.array(), 4) : 0;
            switch (AudioEffect.byteArrayToInt(parameter.array())) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    return answer(AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500),
                            AudioEffect.shortToByteArray((short) 1500)));
                case Equalizer.PARAM_BAND_LEVEL:
                    return answer(AudioEffect.shortToByteArray((short) 0));
                case Equalizer.PARAM_CENTER_FREQ:
                    return answer(AudioEffect.intToByteArray(60000 << (2 * band)));
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    return answer(AudioEffect.shortToByteArray((short) PRESET_NAMES.length));
                case Equalizer.PARAM_GET_PRESET_NAME:
                    return answer((PRESET_NAMES[band] + "\0").getBytes());
                default:
                    return super.getDefaultParameter(parameter);
            }
        }

        @Implementation
        protected void usePreset(short preset) {
            equalizer.setParameter(Equalizer.PARAM_CURRENT_PRESET, preset);
            for (short band = 0; band < PRESET_LEVELS[preset].length; band++) {
                equalizer.setBandLevel(band, PRESET_LEVELS[preset][band]);
            }
        }
    }

    /** An effect that supports a strength, 0 until set, as bass boost and virtualizer are. */
    public abstract static class StrengthEffect extends ShadowAudioEffect {
        /** Makes the real effect of the given type and remembers it with its session. */
        protected <T extends AudioEffect> void construct(Class<T> type, T effect, int priority, int session) {
            Shadow.invokeConstructor(type, effect, from(int.class, priority), from(int.class, session));
            made(effect, session);
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            return strengthParameter(parameter);
        }
    }

    /** A bass boost that supports a strength, 0 until set. */
    @Implements(BassBoost.class)
    public static class DeviceBassBoost extends StrengthEffect {
        @RealObject
        private BassBoost bassBoost;

        @Implementation
        protected void __constructor__(int priority, int session) {
            construct(BassBoost.class, bassBoost, priority, session);
        }
    }

    /** A virtualizer that supports a strength, 0 until set. */
    @Implements(Virtualizer.class)
    public static class DeviceVirtualizer extends StrengthEffect {
        @RealObject
        private Virtualizer virtualizer;

        @Implementation
        protected void __constructor__(int priority, int session) {
            construct(Virtualizer.class, virtualizer, priority, session);
        }
    }
}
