/*
 * Holds one category entry as mutable fields set through setters. Each string getter returns an
 * empty string instead of null, so callers can use name, description and image path without null
 * checks. The five style values are public, static and non-final, so any code can reassign them
 * for every user of the class.
 */
package app.course;

public class CategoryItem {
    private int categoryId;
    private int itemCount;
    private String name;
    private String description;
    private String imgPath;
    private int type;

    public static int styleOne = 1;
    public static int styleTwo = 2;
    public static int styleThree = 3;
    public static int styleFour = 4;
    public static int styleFive = 5;

    public int getItemCount() {
        return itemCount;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Returns "" when the name was never set or was set to null.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getImgPath() {
        return imgPath == null ? "" : imgPath;
    }

    public int getType() {
        return type;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setType(int type) {
        this.type = type;
    }
}
