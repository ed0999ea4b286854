package com.talrera.music.mp3;

import android.content.Context;
import android.media.MediaScannerConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

import host.MediaStoreProvider;

/**
 * The host's media scanner for every run under the host (robolectric.properties registers it). Robolectric's shadow
 * only records the paths it is given; this indexes each file into the MediaStore stand-in, as a device's scanner does,
 * and then reports the path to the callback (with no uri: nothing that calls it reads one).
 */
@Implements(MediaScannerConnection.class)
public class DeviceMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            MediaStoreProvider.scanFolder(context, new File(path));
            if (callback != null) {
                callback.onScanCompleted(path, null);
            }
        }
    }
}
