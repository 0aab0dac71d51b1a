/*
 * Holds one daily category as mutable fields. String getters map null to an empty string, and
 * toString prints the raw fields, which may show null.
 */
package app.course;

public class DailyCategory {
    /**
     * Public static and non-final, so a reassignment affects every reader. It is not applied to
     * type by this class.
     */
    public static int defaultType = 1;

    private int type;
    private int categoryId;
    private String name;
    private String imgPath;

    /**
     * Shared by all instances and starts at 0. Nothing in this class changes it.
     */
    public static int nextId = 0;

    public int getCategoryId() {
        return categoryId;
    }

    public String getImgPath() {
        return imgPath == null ? "" : imgPath;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public int getType() {
        return type;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints name and imgPath directly rather than through their getters, so unset values
        // appear as null.
        return "DailyCategory{" +
                "type=" + type +
                ", categoryId=" + categoryId +
                ", name='" + name + '\'' +
                ", imgPath='" + imgPath + '\'' +
                '}';
    }
}
