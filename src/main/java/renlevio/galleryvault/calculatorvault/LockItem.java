package renlevio.galleryvault.calculatorvault;

/**
 * One file or folder shown in the vault lists.
 */
public class LockItem {

    /**
     * Absolute path of the file or folder.
     */
    public String path;

    /**
     * True for a file, false for a folder.
     */
    public boolean isFile;

    /**
     * Display name (the last part of the path).
     */
    public String name;

    /**
     * True for a picture, video or note file that the vault holds.
     */
    public boolean viewable;

    /**
     * Item type, one of the AppPaths type constants.
     */
    public int type;

    /**
     * Toggled by the adapter's check boxes.
     */
    public boolean selected;

    /**
     * selected starts false, so a new item is never checked. The other fields are public and can
     * be changed directly after construction; only selected has accessors.
     */
    public LockItem(String path, boolean isFile, String name, boolean viewable, int type) {
        this.path = path;
        this.isFile = isFile;
        this.name = name;
        this.viewable = viewable;
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
