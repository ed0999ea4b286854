package permission;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import androidx.core.app.ActivityCompat;

/**
 * Asks for the permission to read the music on the device: READ_MEDIA_AUDIO from Android 13 on,
 * the storage pair before it.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE_STORAGE = 1001;

    public static void requestStoragePermission(Activity activity) {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_AUDIO};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_STORAGE);
    }
}
