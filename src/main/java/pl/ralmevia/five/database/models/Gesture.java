/*
 * Represents one animated gesture: a database row whose frames are loaded from the main database
 * by parent id and drawn one at a time. Readiness is checked over every frame, and each frame in
 * turn checks its layers. setPrepared pushes a flag down the same chain. As a message element the
 * gesture shows a single-frame thumbnail built from mini.svg in its folder. loadGesturesFromAssets
 * builds gestures from animation XML bundled with the app instead of from the database.
 */
package pl.ralmevia.five.database.models;

import android.content.Context;
import android.graphics.Canvas;

import com.jb.smartkit.smartdatabase.annotations.datasmart.Column;
import com.jb.smartkit.smartdatabase.annotations.datasmart.TableName;
import com.jb.smartkit.smartdatabase.database.SmartModel;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.keyboard.MessageElement;
import pl.ralmevia.five.xml.GestureXMLParser;
import pl.ralmevia.ui.gif.DrawableContract;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;
import pl.ralmevia.ui.gif.simple.SimpleSvg;
import pl.ralmevia.ui.gif.simple.SimpleSvgFrame;
import pl.ralmevia.ui.gif.simple.SimpleSvgLayer;

@TableName(Gesture.TABLE_NAME)
public class Gesture extends SmartModel implements DrawableContract.IDrawableObject, MessageElement
{
    @Column(primaryKey = true, value = Gesture.C_ID)
    private long id;
    @Column(Gesture.C_CATEGORY)
    private long category;
    @Column(Gesture.C_NAME)
    private String name;
    @Column(Gesture.C_FOLDER_NAME)
    private String folderName;
    /**
     * Loaded lazily by getFrames; null means not yet loaded.
     */
    private List<Frame> frames;
    private boolean isPrepared;
    private boolean simpleText;
    /**
     * Thumbnail built once by getMiniImage and reused afterwards.
     */
    private SimpleSvg miniSvg;

    public boolean isSimpleText()
    {
        return simpleText;
    }

    public void setSimpleText(boolean simpleText)
    {
        this.simpleText = simpleText;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getCategory()
    {
        return category;
    }

    public void setCategory(long category)
    {
        this.category = category;
    }

    public void setFolderName(String folderName)
    {
        this.folderName = folderName;
    }

    public void setFrames(List<Frame> frames)
    {
        this.frames = frames;
    }

    @Override
    public int getType()
    {
        return 0;
    }

    @Override
    public DrawableContract.IDrawableObject getDrawableObject()
    {
        // As a message element the gesture is drawn with its thumbnail, not the full animation.
        return this.getMiniImage();
    }

    @Override
    public int getDrawable()
    {
        return 0;
    }

    /**
     * Parses animation.xml from each of three asset folders and stores the folder on the result,
     * so getMiniImage later finds mini.svg next to it. Any exception, including a missing file or
     * a null parse result, is printed and that folder is skipped, so the list may hold fewer than
     * three gestures.
     */
    public static List<Gesture> loadGesturesFromAssets(Context context)
    {
        String[] sentences = new String[] { "sentences/sentence_1", "sentences/sentence_2", "sentences/sentence_3" };
        List<Gesture> toReturn = new LinkedList<>();
        for (String sentenceFolder : sentences)
        {
            Gesture gesture;
            try
            {
                GestureXMLParser parser = new GestureXMLParser(new LinkedList<>());
                gesture = parser.parse(context.getAssets().open(sentenceFolder + "/animation.xml"));
                gesture.setFolderName(sentenceFolder);
                toReturn.add(gesture);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return toReturn;
    }

    @Override
    public List<Frame> getFrames()
    {
        // Frames whose ID_PARENT is this id; the query has no ORDER BY, so the list keeps the
        // order the database returns, and draw indexes into that order.
        if (frames == null)
            frames = get(Frame.class, ThisApplication.getMainDatabase(), "ID_PARENT = %d", id);
        return frames;
    }

    @Override
    public synchronized void draw(Canvas c, int frame, Map<MetaInfo, MetaInfoPair> mi, int width, int height)
    {
        List<Frame> frames = getFrames();
        // A negative index or one past the last frame draws nothing.
        if (frame >= 0 && frame < frames.size())
            frames.get(frame).draw(c, mi, width, height);
    }

    @Override
    public boolean isPrepared()
    {
        // A true result is cached until setPrepared below changes it.
        if (!isPrepared)
        {
            isPrepared = true;
            for (Frame l : getFrames())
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
        // Each frame passes the flag on to all of its layers.
        isPrepared = prepared;
        for (Frame l : getFrames())
            l.setPrepared(prepared);
    }

    @Override
    public String getFolderName()
    {
        return folderName;
    }

    public static final String TABLE_NAME = "Gesture";
    public static final String C_ID = "ID";
    public static final String C_CATEGORY = "CATEGORY";
    public static final String C_NAME = "NAME";
    public static final String C_FOLDER_NAME = "FOLDER";

    public SimpleSvg getMiniImage()
    {
        if (miniSvg == null)
        {
            List<DrawableContract.IDrawableLayer> active = new LinkedList<>();
            // The path is the folder plus /mini.svg, e.g. sentences/sentence_1/mini.svg for an
            // asset gesture; a null folder gives null/mini.svg.
            SimpleSvgLayer image = new SimpleSvgLayer(folderName + "/mini.svg", true);
            active.add(image);

            // A single frame with a single layer, so the thumbnail does not animate.
            miniSvg = new SimpleSvg(null, new SimpleSvgFrame[] { new SimpleSvgFrame(100, active.toArray(new DrawableContract.IDrawableLayer[0])) });
        }

        return miniSvg;
    }
}
