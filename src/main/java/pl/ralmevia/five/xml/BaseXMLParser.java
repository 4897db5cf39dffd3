/*
 * Base for pull parsers that turn an XML stream into objects. parse(InputStream) sets up the
 * parser, steps to the root start tag and hands over to the subclass. Subclasses build objects
 * with readObject and readList. Their callbacks get the parser on each child start tag and must
 * leave it on that child's end tag, by way of readText, readLong, readInt or skip. A failing
 * callback does not stop the parse: its exception is printed and the parser is moved past that
 * child.
 */
package pl.ralmevia.five.xml;

import android.util.Xml;

import com.jb.smartkit.smartbasics.utils.LibUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseXMLParser<T> {
    /**
     * A null namespace makes require check only the event type and tag name.
     */
    public static String ns = null;

    public T parse(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the stream itself.
            parser.setInput(in, null);
            // This moves past the prolog to the root start tag, where the subclass parse expects
            // to begin.
            parser.nextTag();
            return parse(parser);
        } finally {
            // The stream is closed whether parsing returns or throws.
            in.close();
        }
    }

    protected abstract T parse(XmlPullParser parser) throws XmlPullParserException, IOException;

    protected <Y> Y readObject(XmlPullParser parser, String object, Class<Y> tClass, OnEntryParse<Y> onEntryParse) throws IOException,
            XmlPullParserException {
        Y toReturn = LibUtils.createInstanceOf(tClass);
        // The parser must be on the start tag named object, or require throws
        // XmlPullParserException. The loop ends on the next end tag reached at this level, which
        // is this element's own end tag.
        parser.require(XmlPullParser.START_TAG, ns, object);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            int depth = parser.getDepth();
            try {
                // A failing child is printed and skipped up to its end tag, and does not abort the
                // rest of the object.
                onEntryParse.onEntryParse(parser, toReturn);
            } catch (Exception ex) {
                ex.printStackTrace();
                while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() > depth) parser.next();
            }
        }
        return toReturn;
    }

    protected <Y> List<Y> readList(XmlPullParser parser, String object, OnEntryListParse onEntryListParse) throws IOException,
            XmlPullParserException {
        List<Y> toReturn = new LinkedList<>();
        parser.require(XmlPullParser.START_TAG, ns, object);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            int depth = parser.getDepth();
            try {
                onEntryListParse.onEntryListParse(parser, toReturn);
            } catch (Exception ex) {
                ex.printStackTrace();
                while (parser.getEventType() != XmlPullParser.END_TAG || parser.getDepth() > depth) parser.next();
            }
        }
        return toReturn;
    }

    protected long readLong(XmlPullParser parser, String tag) throws IOException,
            XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        long value = 0;
        try {
            // Empty text, non-numeric text or a value outside long range leaves the result at 0.
            // For example, <id>abc</id> and <id></id> both give 0.
            value = Long.parseLong(readText(parser));
        } catch (NumberFormatException ex) {
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return value;
    }

    protected int readInt(XmlPullParser parser, String tag) throws IOException,
            XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, tag);
        int value = 0;
        try {
            // Same rule as readLong. Text that Integer.parseInt rejects, such as 3000000000, gives
            // 0.
            value = Integer.parseInt(readText(parser));
        } catch (NumberFormatException ex) {
        }
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return value;
    }

    protected String readText(XmlPullParser parser, String tag) throws IOException,
            XmlPullParserException {
        String text;
        parser.require(XmlPullParser.START_TAG, ns, tag);
        text = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tag);
        return text;
    }

    protected String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For text content, nextTag moves on to the end tag. For an empty element, next has
        // already returned the end tag, and "" is returned. If the element holds a child tag
        // instead, "" is returned and the parser is left on that child, so the caller's END_TAG
        // require throws.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Nesting is counted from the current start tag. For <a><b/></a> the depth goes 1, 2, 1,
        // 0, and the loop stops on </a>.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    protected interface OnEntryParse<Y> {
        void onEntryParse(XmlPullParser parser, Y objects) throws Exception;
    }

    protected interface OnEntryListParse<Y> {
        void onEntryListParse(XmlPullParser parser, List<Y> objects) throws Exception;
    }

}
