/*
 * Stores one drawable layer as a database row and draws it either from an SVG asset or through a
 * shared map of MetaInfo pairs. Callers call prepare with an asset folder before draw, because
 * draw does nothing for an SVG layer whose content has not loaded. The parsed SVG is kept only in
 * memory, and color overrides act on that loaded document.
 */
package pl.ralmevia.five.database.models;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.caverock.androidsvg.SVG;
import com.jb.smartkit.smartdatabase.annotations.datasmart.Column;
import com.jb.smartkit.smartdatabase.annotations.datasmart.TableName;
import com.jb.smartkit.smartdatabase.database.SmartModel;

import java.util.Map;

import pl.ralmevia.ui.gif.DrawableContract;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;

@TableName(Layer.TABLE_NAME)
public class Layer extends SmartModel implements DrawableContract.IDrawableLayer {

    public static final String TABLE_NAME = "Layer";

    public static final String C_ID = "ID";
    public static final String C_ID_PARENT = "ID_PARENT";
    public static final String C_ORDER_PARENT = "ORDER_PARENT";
    public static final String C_ORDER = "C_ORDER";
    public static final String C_IMG = "C_IMG";
    public static final String C_TYPE = "C_TYPE";

    /**
     * Changed only through setPrepared; prepare neither reads nor sets it.
     */
    private boolean isPrepared;

    /**
     * ID, ID_PARENT and ORDER_PARENT are all marked as primary key, so the three together identify
     * a row.
     */
    @Column(primaryKey = true, value = C_ID)
    private Long id;

    @Column(primaryKey = true, value = C_ID_PARENT)
    private Long parentId;

    @Column(primaryKey = true, value = C_ORDER_PARENT)
    private Long parentOrder;

    @Column(value = C_ORDER)
    private int order;

    @Column(value = C_IMG)
    private String img;

    /**
     * Parsed form of the asset named by img; it has no Column annotation, so prepare rebuilds it
     * instead of it being stored.
     */
    private SVG content;

    @Column(value = C_TYPE)
    private int type;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentOrder() {
        return parentOrder;
    }

    public void setParentOrder(Long parentOrder) {
        this.parentOrder = parentOrder;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    /**
     * Maps the stored int to an enum constant by ordinal, so 2 gives the third MetaInfo constant;
     * a value outside the constant range throws ArrayIndexOutOfBoundsException.
     */
    public MetaInfo getType() {
        return MetaInfo.values()[type];
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public synchronized void draw(Canvas canvas, Map<MetaInfo, MetaInfoPair> layerMap, int containerWidth, int containerHeight) {
        // Type 0 means the layer draws its own SVG; any other type is drawn by the pair stored for
        // its MetaInfo, and nothing is drawn when the map has no such pair.
        if (type == 0) {
            if (content == null) return;

            // Saving and then restoring to the returned count stops any canvas state changed by
            // the render from reaching later layers.
            int canvasOrd = canvas.save();
            content.setDocumentHeight(containerHeight);
            content.setDocumentWidth(containerWidth);
            content.renderToCanvas(canvas);
            canvas.restoreToCount(canvasOrd);
        } else {
            MetaInfo metaInfo = getType();
            MetaInfoPair pair = layerMap.get(metaInfo);
            if (pair != null) {
                pair.draw(canvas, layerMap, containerWidth, containerHeight);
            }
        }
    }

    @Override
    public synchronized DrawableContract.IDrawableLayer prepare(Context context, String folder, int imageSize) {
        // Returns at once when the SVG is already loaded, so a prepared instance does not parse
        // its asset again.
        if (content != null) return this;

        if (!TextUtils.isEmpty(getImg())) {
            try {
                // For example, folder "layers" with img "a.svg" opens the asset "layers/a.svg"; a
                // failure is only printed and leaves content null, so a later call tries again.
                content = SVG.getFromInputStream(context.getAssets().open(folder + "/" + getImg()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return this;
    }

    @Override
    public boolean isPrepared() {
        return isPrepared;
    }

    @Override
    public void setPrepared(boolean prepared) {
        isPrepared = prepared;
    }

    @Override
    public void replaceColor(int before, int after) {
        if(content != null) {
            content.overrideColor(before, after);
        }
    }

    @Override
    public void clearReplacedColors() {
        if(content != null) {
            content.clearColors();
        }
    }
}
