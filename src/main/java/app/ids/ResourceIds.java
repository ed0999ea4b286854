/*
 * Holds one generated view id from R as a public constant.
 */
package app.ids;

import com.talrera.music.mp3.R;

public final class ResourceIds {
    public static final int resourceId              = R.id.info_resource_label_button;
}
