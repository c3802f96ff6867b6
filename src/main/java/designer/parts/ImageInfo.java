/*
 * Holds an image chosen for insertion: its name, database row id and pixel width and height, all
 * in final fields.
 */
package designer.parts;

public final class ImageInfo {
    
    public final String name;
    public final Object rowId;
    public final int width, height;

    public ImageInfo(String name, Object rowId, int width, int height) {
        this.name = name;
        this.rowId = rowId;
        this.width = width;
        this.height = height;
    }
}
