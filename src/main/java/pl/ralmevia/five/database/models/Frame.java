/*
 * Holds one animation frame as a database row keyed by parent and order, and turns it into a
 * drawable stack of layers. getLayers loads the stored Layer rows once and keeps only the animated
 * SVG ones. It places them between fixed background and back layers and a run of face-part layers.
 * draw and the prepared checks all walk that stack. The readiness flag is cached per frame, and
 * setPrepared pushes it down to every layer.
 */
package pl.ralmevia.five.database.models;

import android.graphics.Canvas;
import android.graphics.Path;

import com.jb.smartkit.smartdatabase.annotations.datasmart.Column;
import com.jb.smartkit.smartdatabase.annotations.datasmart.TableName;
import com.jb.smartkit.smartdatabase.database.SmartModel;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.ui.gif.DrawableContract;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;
import pl.ralmevia.ui.gif.simple.MetaSvgLayer;
import pl.ralmevia.ui.gif.simple.SimpleSvgLayer;

@TableName(Frame.TABLE_NAME)
public class Frame extends SmartModel implements DrawableContract.IDrawableFrame
{
    /**
     * Cached result of isPrepared; only a true value is kept between calls.
     */
    private boolean isPrepared;
    /**
     * parentId and order together form the primary key, and getLayers uses both to find this
     * frame's Layer rows.
     */
    @Column(primaryKey = true, value = Frame.C_ID_PARENT)
    private Long parentId;
    @Column(primaryKey = true, value = Frame.C_ORDER)
    private Long order;
    @Column(Frame.C_MILLISECONDS)
    private Long milliseconds;
    /**
     * Raw Layer rows from the database; getLayers treats null as not yet loaded and builds the
     * drawable stack only then.
     */
    private List<Layer> layers;
    /**
     * Ordered draw stack built by getLayers; index 0 is drawn first, so later entries paint over
     * earlier ones.
     */
    private List<DrawableContract.IDrawableLayer> drawableLayers;
    public String tmpFolderName;

    public Long getOrder()
    {
        return order;
    }

    public void setOrder(Long order)
    {
        this.order = order;
    }

    public Long getParentId()
    {
        return parentId;
    }

    public void setParentId(Long parentId)
    {
        this.parentId = parentId;
    }

    public void setMilliseconds(Long milliseconds)
    {
        this.milliseconds = milliseconds;
    }

    public void setLayers(List<Layer> layers)
    {
        this.layers = layers;
    }

    public Long getMilliseconds()
    {
        return milliseconds;
    }

    /**
     * Returns the database rows rather than the drawable stack; calling getLayers first fills
     * layers while it is still null.
     */
    public List<Layer> getDbLayers()
    {
        getLayers();
        return layers;
    }

    @Override
    public List<DrawableContract.IDrawableLayer> getLayers()
    {
        // The build runs only while layers is null, so it happens once per instance; a list given
        // through setLayers skips it and leaves drawableLayers as it was.
        if (layers == null)
        {
            // Picks the Layer rows with the same parent and order as this frame, ascending by the
            // order column.
            layers = get(Layer.class, ThisApplication.getMainDatabase(), "%s = %d AND %s = %d ORDER BY %s ASC", Frame.C_ID_PARENT, parentId,
                    Layer.C_ORDER_PARENT, order, Frame.C_ORDER);
            drawableLayers = new LinkedList<>();

            // The first four entries are drawn before anything else: the background, then the back
            // parts of hair and clothes.
            drawableLayers.add(new SimpleSvgLayer("customize/utils/bg.svg", true));
            drawableLayers.add(new MetaSvgLayer(MetaInfo.HAIR_BASE_BACK));
            drawableLayers.add(new MetaSvgLayer(MetaInfo.HAIR_DETAIL_BACK));
            drawableLayers.add(new MetaSvgLayer(MetaInfo.CLOTHES_BACK));

            // Counts the animated layers kept below; the count decides where the face parts go.
            int svgTransCount = 0;
            for (Layer l : layers)
                if (l.getImg() != null && !l.getImg().contains("constant") && l.getType() == MetaInfo.SVG)
                {
                    drawableLayers.add(l);
                    svgTransCount += 1;
                }

            // with two or more animated layers the last one stays on top of the face parts
            drawableLayers.add(drawableLayers.size() - (svgTransCount >= 2 ? 1 : 0), new MetaSvgLayer(MetaInfo.FACE_SHAPE));
            // Example: background plus three back parts plus two animated layers gives size 6, so
            // FACE_SHAPE went to index 5 and BLUSHING now goes to index 6, each just before the
            // last animated layer. With zero or one animated layer the offset is 0 and the parts
            // are simply appended in this order.
            drawableLayers.add(drawableLayers.size() - (svgTransCount >= 2 ? 1 : 0), new MetaSvgLayer(MetaInfo.BLUSHING));
            drawableLayers.add(drawableLayers.size() - (svgTransCount >= 2 ? 1 : 0), new MetaSvgLayer(MetaInfo.CLOTHES_FRONT));
            drawableLayers.add(drawableLayers.size() - (svgTransCount >= 2 ? 1 : 0), new MetaSvgLayer(MetaInfo.NOSE));
            drawableLayers.add(drawableLayers.size() - (svgTransCount >= 2 ? 1 : 0), new MetaSvgLayer(MetaInfo.EYES));
            drawableLayers.add(drawableLayers.size() - (svgTransCount >= 2 ? 1 : 0), new MetaSvgLayer(MetaInfo.LIPS));
            drawableLayers.add(drawableLayers.size() - (svgTransCount >= 2 ? 1 : 0), new MetaSvgLayer(MetaInfo.CHIN));
            drawableLayers.add(drawableLayers.size() - (svgTransCount >= 2 ? 1 : 0), new MetaSvgLayer(MetaInfo.BEARD));
            drawableLayers.add(drawableLayers.size() - (svgTransCount >= 2 ? 1 : 0), new MetaSvgLayer(MetaInfo.HAIR_BASE_FRONT));
            drawableLayers.add(drawableLayers.size() - (svgTransCount >= 2 ? 1 : 0), new MetaSvgLayer(MetaInfo.HAIR_DETAIL_FRONT));
            drawableLayers.add(drawableLayers.size() - (svgTransCount >= 2 ? 1 : 0), new MetaSvgLayer(MetaInfo.ACCESSORIES_1));
            drawableLayers.add(drawableLayers.size() - (svgTransCount >= 2 ? 1 : 0), new MetaSvgLayer(MetaInfo.ACCESSORIES_2));
            // Same offset as the lines above, written with the test reversed.
            drawableLayers.add(drawableLayers.size() - (svgTransCount < 2 ? 0 : 1), new MetaSvgLayer(MetaInfo.ACCESSORIES_3));
        }

        return drawableLayers;
    }

    @Override
    public long getDuration()
    {
        // A missing duration counts as zero.
        return milliseconds == null ? 0 : milliseconds;
    }

    @Override
    public boolean isPrepared()
    {
        // A true result is cached until setPrepared changes it. A false result is checked again on
        // every call, because layers may finish preparing later.
        if (!isPrepared)
        {
            isPrepared = true;
            for (DrawableContract.IDrawableLayer l : getLayers())
                if (!l.isPrepared())
                {
                    isPrepared = false;
                    break;
                }
        }
        return isPrepared;
    }

    @Override
    public void setPrepared(boolean prepared)
    {
        // The cached flag follows the layers, so after setPrepared(false) this frame reports false.
        isPrepared = prepared;
        for (DrawableContract.IDrawableLayer l : getLayers())
            l.setPrepared(prepared);
    }

    @Override
    public synchronized void draw(Canvas c, Map<MetaInfo, MetaInfoPair> mi, int width, int height)
    {
        // Makes sure drawableLayers has been built, since the loop reads the field directly.
        getLayers();
        // Clip circle: for width 200 and height 300 the centre is (100, 150) and the radius 100,
        // so the circle's size follows the width only. The clip is not undone here and stays on
        // the canvas after draw returns.
        int x = width / 2, y = height / 2;
        Path largePath = new Path();
        largePath.addCircle(x, y, width / 2, Path.Direction.CCW);
        c.clipPath(largePath);
        for (DrawableContract.IDrawableLayer layer : drawableLayers)
        {
            layer.draw(c, mi, width, height);
        }
    }


    public final static String TABLE_NAME = "Frame";
    public final static String C_ID_PARENT = "ID_PARENT";
    public final static String C_ORDER = "C_ORDER";
    public final static String C_MILLISECONDS = "MILLISECONDS";
}
