package app.resources3;

import com.talrera.music.mp3.R;

/**
 * Attribute arrays read from layout XML by the app's custom views.
 */
public class ResourceIds {
    /** The attributes of SlidingTabStrip, in the order of R.styleable.SlidingTabStrip. */
    public static final int[] slidingTabStripAttrs = R.styleable.SlidingTabStrip;
}
