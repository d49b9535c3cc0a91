package renlevio.galleryvault.calculatorvault;

/**
 * One file or folder shown in the vault lists.
 */
public class LockItem {

    /**
     * Absolute path of the file or folder.
     */
    public String label;

    /**
     * True for a file, false for a folder.
     */
    public boolean locked;

    /**
     * Display name (the last part of the path).
     */
    public String path;

    /**
     * True for a picture, video or note file that the vault holds.
     */
    public boolean hidden;

    /**
     * Item type, one of the AppPaths type constants.
     */
    public int count;

    /**
     * Toggled by the adapter's check boxes.
     */
    public boolean selected;

    public LockItem(String label, boolean locked, String path, boolean hidden, int count) {
        this.label = label;
        this.locked = locked;
        this.path = path;
        this.hidden = hidden;
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
