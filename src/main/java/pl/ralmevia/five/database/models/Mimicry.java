/*
 * Database row for a mimicry, whose id serves both as primary key and as the name of its SVG asset
 * file.
 */
package pl.ralmevia.five.database.models;

import android.annotation.SuppressLint;

import com.jb.smartkit.smartdatabase.annotations.datasmart.Column;
import com.jb.smartkit.smartdatabase.annotations.datasmart.TableName;
import com.jb.smartkit.smartdatabase.database.SmartModel;

@TableName(Mimicry.TABLE_NAME)
public class Mimicry extends SmartModel{
    public static final String TABLE_NAME = "Mimicry";
    public static final String C_ID = "ID";

    @Column(primaryKey = true, value = C_ID)
    private long id;

    public void setId(long id) {
        this.id = id;
    }

    @SuppressLint("DefaultLocale")
    public String getPath() {
        // For id 12 this gives mimicries/12.svg.
        return String.format("mimicries/%d.svg", id);
    }
}
