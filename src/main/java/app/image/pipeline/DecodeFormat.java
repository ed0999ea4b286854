package app.image.pipeline;

/**
 * Pixel format requested when decoding. DEFAULT picks PREFER_RGB_565, which gives up color
 * fidelity and transparency to use half the memory.
 */
public enum DecodeFormat {

    /**
     * @deprecated Use {@link #PREFER_ARGB_8888} instead.
     */
    @Deprecated
    ALWAYS_ARGB_8888,

    /**
     * A higher fidelity pixel format with a wider color range and transparency values.
     */
    PREFER_ARGB_8888,

    /**
     * A lossy pixel format with less color fidelity than {@link #PREFER_ARGB_8888},
     * but with half the memory usage.
     */
    PREFER_RGB_565;

    /**
     * The default decode pixel format, {@link #PREFER_RGB_565}.
     */
    public static final DecodeFormat DEFAULT = PREFER_RGB_565;
}
