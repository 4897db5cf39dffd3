/*
 * Reads one animation document into a Gesture, with its frames and each frame's layers taken from
 * img elements. Frames and layers are appended to the caller's toAdd list as they are read. A
 * frame's layers go in while that frame is parsed, the frame list goes in once frames ends, and
 * the gesture goes in last, only if its id is not 0. Frames carry the gesture id and a 1-based
 * order. Layers also carry their frame's order.
 */
package pl.ralmevia.five.xml;

import com.jb.smartkit.smartdatabase.database.SmartModel;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.ralmevia.five.database.models.Frame;
import pl.ralmevia.five.database.models.Gesture;
import pl.ralmevia.five.database.models.Layer;

public class GestureXMLParser extends BaseXMLParser<Gesture> {
    private List<SmartModel> toAdd;

    public GestureXMLParser(List<SmartModel> toAdd) {
        this.toAdd = toAdd;
    }

    protected Gesture parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        Gesture gesture = readObject(parser, "animation", Gesture.class, (entryParser, animation) -> {
            String name = entryParser.getName();
            if (name.equals("name")) {
                animation.setName(readText(entryParser, "name"));
            } else if (name.equals("id")) {
                long id = readLong(entryParser, "id");
                animation.setId(id);
            } else if (name.equals("category")) {
                long category = readLong(entryParser, "category");
                animation.setCategory(category);
            } else if (name.equals("frames")) {
                // Frames take the id the gesture holds when frames is reached. So id must come
                // before frames in the document for frames and layers to carry it.
                List<Frame> frames = readFrames(entryParser, animation.getId());
                this.toAdd.addAll(frames);
                animation.setFrames(frames);
            } else {
                skip(entryParser);
            }
        });
        if (gesture.getId()!=0) {
            this.toAdd.add(gesture);
        }
        return gesture;
    }

    private List<Frame> readFrames(XmlPullParser parser, final long gestureId) throws IOException,
            XmlPullParserException {
        return readList(parser, "frames", new OnEntryListParse<Frame>() {
            // The counter lives in the anonymous class so it persists across entries and restarts
            // at 1 for each frames element. It advances before readFrame runs, so a frame that
            // throws still uses up a number. For example, if the second frame fails, the frames
            // kept are numbered 1 and 3.
            private long order = 1;

            @Override
            public void onEntryListParse(XmlPullParser parser, List<Frame> objects) throws
                    Exception {
                if (parser.getName().equals("frame")) {
                    Frame item = readFrame(parser, gestureId, order++);
                    objects.add(item);
                } else {
                    skip(parser);
                }
            }
        });
    }

    private Frame readFrame(XmlPullParser parser, final long gestureId, final long order) throws IOException,
            XmlPullParserException {
        Frame frame = readObject(parser, "frame", Frame.class, (entryParser, item) -> {
            String name = entryParser.getName();
            if (name.equals("miliseconds")) {
                item.setMilliseconds(readLong(entryParser, "miliseconds"));
            } else if (name.equals("layers")) {
                List<Layer> layers = readLayers(entryParser, gestureId, order);
                item.setLayers(layers);
                this.toAdd.addAll(layers);
            } else {
                skip(entryParser);
            }
        });
        frame.setParentId(gestureId);
        frame.setOrder(order);
        return frame;
    }

    private List<Layer> readLayers(XmlPullParser parser, final long gestureId, final long frameOrder) throws IOException,
            XmlPullParserException {
        return readList(parser, "layers", new OnEntryListParse<Layer>() {
            private int layerOrder = 1;

            @Override
            public void onEntryListParse(XmlPullParser parser, List<Layer> objects) throws
                    Exception {
                if (parser.getName().equals("img")) {
                    Layer layer = new Layer();
                    // type is parsed only when the img element has attributes. A missing or
                    // non-integer type attribute is caught and printed, and the layer's type is
                    // not set here.
                    if (parser.getAttributeCount() > 0) {
                        try {
                            layer.setType(Integer.parseInt(parser.getAttributeValue(null,
                                    "type")));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    layer.setImg(readText(parser, "img"));
                    layer.setParentId(gestureId);
                    layer.setParentOrder(frameOrder);
                    // layerOrder restarts at 1 for each layers element, so it orders layers within
                    // one frame. parentOrder links each layer to its frame's order.
                    layer.setOrder(layerOrder++);
                    objects.add(layer);
                } else {
                    skip(parser);
                }
            }
        });
    }


}
