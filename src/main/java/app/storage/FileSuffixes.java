package app.storage;

/**
 * Audio file name endings in three groups, from the common formats to the rare ones; together
 * they are the endings StorageFileUtils.isAudioFileName accepts.
 */
public class FileSuffixes {

    public static final String[] primary = {".mp3", ".m4a", ".aac", ".wav", ".ogg", ".flac"};

    public static final String[] secondary = {".amr", ".wma", ".opus", ".mka", ".3gpp", ".aiff", ".alac"};

    public static final String[] tertiary = {".aa", ".aax", ".ape", ".ra", ".rm", ".tta", ".vox", ".arm", ".sln",
            ".act"};
}
