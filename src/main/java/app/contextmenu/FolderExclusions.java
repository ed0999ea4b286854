/*
 * Keeps a list of excluded folder paths as one JSON array string in shared preferences under a
 * single key, read as an empty array when unset. Each method reads and parses the whole string.
 * Adding and removing then write the rebuilt array back, so every change replaces the stored
 * value.
 */
package app.contextmenu;

import android.content.Context;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FolderExclusions {

    private static final String PREF_KEY = "com.talrera.music.mp3EXCLUDE_FOLDERS";

    /**
     * Appends without checking for an existing entry, so adding the same path twice stores it
     * twice. A null context or folder does nothing.
     */
    public static void addExcludedFolder(Context context, String folder) {
        if (context == null || folder == null) return;

        String fileScanFilter = SharedPreference.getString(context, PREF_KEY, "[]");
        try {
            JSONArray jsonArray = new JSONArray(fileScanFilter);
            jsonArray.put(folder);
            SharedPreference.setString(context, PREF_KEY, jsonArray.toString());
        } catch (JSONException e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Returns a new list on each call. A null context or an unparsable string gives an empty list,
     * and a failure partway through keeps the entries already read.
     */
    public static List<String> getExcludedFolders(Context context) {
        List<String> folders = new ArrayList<>();
        if (context == null) return folders;

        String fileScanFilter = SharedPreference.getString(context, PREF_KEY, "[]");
        try {
            JSONArray jsonArray = new JSONArray(fileScanFilter);
            for (int i = 0; i < jsonArray.length(); i++) {
                DebugLog.loge("folder: " + jsonArray.getString(i));
                folders.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return folders;
    }

    /**
     * Rebuilds the array without every element equal to folder by equals, so both copies of a
     * duplicate go. Matching is exact: "/a/b" and "/a/b/" are different entries. The array is
     * written back even when nothing matched.
     */
    public static void removeExcludedFolder(Context context, String folder) {
        if (context == null || folder == null) return;

        String fileScanFilter = SharedPreference.getString(context, PREF_KEY, "[]");
        try {
            JSONArray jsonArray = new JSONArray(fileScanFilter);
            JSONArray tempArray = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!jsonArray.get(i).equals(folder)) {
                    tempArray.put(jsonArray.get(i));
                }
            }
            SharedPreference.setString(context, PREF_KEY, tempArray.toString());
        } catch (JSONException e) {
            DebugLog.loge(e);
        }
    }
}
