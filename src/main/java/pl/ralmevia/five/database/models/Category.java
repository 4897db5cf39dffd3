package pl.ralmevia.five.database.models;

import com.jb.smartkit.smartdatabase.annotations.datasmart.Column;
import com.jb.smartkit.smartdatabase.annotations.datasmart.TableName;
import com.jb.smartkit.smartdatabase.database.SmartModel;

/**
 * A category of the gesture catalogue, read from assets categories/categories.xml; Gesture.CATEGORY
 * holds its id. Active and disabled name the images of its selected and unselected tab.
 */
@TableName(Category.TABLE_NAME)
public class Category extends SmartModel {
    /**
     * The stored table and column names; the annotations below refer to these constants.
     */
    public static final String TABLE_NAME = "Category";
    public static final String C_ID = "ID";
    public static final String C_NAME = "NAME";
    public static final String C_ACTIVE = "ACTIVE";
    public static final String C_DISABLED = "DISABLED";

    /**
     * The category id from categories.xml, which Gesture.CATEGORY refers to.
     */
    @Column(primaryKey = true, value = C_ID)
    private long id;
    @Column(C_NAME)
    private String name;
    @Column(C_ACTIVE)
    private String active;
    @Column(C_DISABLED)
    private String disabled;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The image name of the selected tab.
     */
    public void setActive(String active) {
        this.active = active;
    }

    /**
     * The image name of the unselected tab.
     */
    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }
}
