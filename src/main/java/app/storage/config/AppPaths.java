package app.storage.config;

/**
 * Paths, item types and screen sizes shared by the vault screens and adapters.
 */
public class AppPaths {
    /** Vault root in the app's private storage; set by MideRelActivity. */
    public static String lockerRootPath;
    /** Folder currently browsed in the vault; starts at the vault root. */
    public static String rootPath;
    /** Folder in external storage that restored and exported files go to. */
    public static String restorePath;
    /** App-named folder in external storage; set by MideRelActivity. */
    public static String externalAppDir;

    /** Item types, carried in LockItem.count. */
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_TEXT = 3;

    /**
     * Screen size that thumbSmall and thumbLarge are derived from, so it has to be set before they
     * are computed.
     */
    public static int screenWidth;
    public static int screenHeight;
    /** Thumbnail sides for list and grid mode, derived from the screen size. */
    public static int thumbSmall;
    public static int thumbLarge;

    /** Count that the video album list reports when its query fails. */
    public static final int defaultCount = 0;
    /**
     * Both flags are compile-time constants, so code guarded by them never runs while they stay
     * false.
     */
    public static final boolean debugMode = false;
    public static final boolean adsEnabled = false;
}
