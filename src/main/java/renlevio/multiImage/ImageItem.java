package renlevio.multiImage;

/**
 * Model class for the images in {@link renlevio.multiImage.RenleVioNewImagePhotoActivity}
 */
public class ImageItem {
    
    /**
     * Path of the image
     */
    public String path;
    
    /**
     * When false, the item stands for an album and is shown with its image count and cover.
     */
    public boolean isFile;
    
    /**
     * Display name. The photo screen fills it with the file name.
     */
    public String name;
    
    /**
     * Toggled by the adapters' check boxes. Read when collecting selected paths.
     */
    public boolean selected;
    
    /**
     * Selects how {@link AlbumAdapter} loads the thumbnail of this item.
     */
    public boolean cached;
    
    public ImageItem(String path, boolean isFile, String name, boolean cached) {
        this.path = path;
        this.isFile = isFile;
        this.name = name;
        this.cached = cached;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    
}
