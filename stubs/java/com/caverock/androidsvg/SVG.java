// Replacement for the patched AndroidSVG build the app was written against, handing on to the served AndroidSVG.
// Parsing and rendering are done by com.caverock.androidsvg.served.SVG. This class keeps the
// document's source text so that overrideColor() can re-parse it with colours swapped, and
// clearColors() can re-parse the original. Document sizes set here are re-applied after a re-parse.
// The served parser is fed names as a namespace-aware XML parser gives them (see Parser below), since
// the JVM's default SAX parser, unlike Android's, does not report namespaces.
package com.caverock.androidsvg;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Picture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SVG {

    // One char per byte, so the document's bytes come back unchanged whatever its encoding;
    // the colour codes looked for are plain ASCII either way.
    private static final Charset BYTES = Charset.forName("ISO-8859-1");
    private static final Pattern DOCTYPE_ID = Pattern.compile("(<!DOCTYPE\\s+[^\\s\\[>]+)\\s+"
            + "(?:PUBLIC\\s+(?:\"[^\"]*\"|'[^']*')\\s+(?:\"[^\"]*\"|'[^']*')|SYSTEM\\s+(?:\"[^\"]*\"|'[^']*'))");

    private final String source;
    // Replacement colours keyed by the colour they replace, both as 0xRRGGBB (alpha dropped).
    private final Map<Integer, Integer> colors = new HashMap<Integer, Integer>();
    private com.caverock.androidsvg.served.SVG served;

    private boolean widthSet;
    private float width;
    private boolean heightSet;
    private float height;

    private SVG(String source) throws SVGParseException {
        this.source = source;
        this.served = parse(source);
    }

    public static SVG getFromInputStream(InputStream is) throws SVGParseException {
        return new SVG(read(is));
    }

    public static SVG getFromResource(Context context, int resourceId) throws SVGParseException {
        return new SVG(read(context.getResources().openRawResource(resourceId)));
    }

    public static SVG getFromAsset(AssetManager assetManager, String filename)
            throws SVGParseException, IOException {
        return new SVG(read(assetManager.open(filename)));
    }

    public float getDocumentWidth() {
        return served.getDocumentWidth();
    }

    public void setDocumentWidth(float pixels) {
        widthSet = true;
        width = pixels;
        served.setDocumentWidth(pixels);
    }

    public float getDocumentHeight() {
        return served.getDocumentHeight();
    }

    public void setDocumentHeight(float pixels) {
        heightSet = true;
        height = pixels;
        served.setDocumentHeight(pixels);
    }

    public void renderToCanvas(Canvas canvas) {
        served.renderToCanvas(canvas);
    }

    public Picture renderToPicture() {
        return served.renderToPicture();
    }

    public Picture renderToPicture(int widthInPixels, int heightInPixels) {
        return served.renderToPicture(widthInPixels, heightInPixels);
    }

    /**
     * Draws every #rrggbb (or #rgb) occurrence of colour {@code from} as colour {@code to} from now
     * on. Alpha is ignored on both. Replacements add up until clearColors(); they are all applied
     * to the original text at once, so one replacement's result is never replaced again.
     */
    public void overrideColor(int from, int to) {
        Integer key = Integer.valueOf(from & 0xFFFFFF);
        Integer value = Integer.valueOf(to & 0xFFFFFF);
        if (value.equals(colors.get(key))) {
            return;
        }
        colors.put(key, value);
        reparse();
    }

    /** Drops all colour replacements and goes back to the original document. */
    public void clearColors() {
        if (colors.isEmpty()) {
            return;
        }
        colors.clear();
        reparse();
    }

    private void reparse() {
        String text = colors.isEmpty() ? source : replaceColors(source);
        try {
            served = parse(text);
        } catch (SVGParseException e) {
            // The original parsed, and only hex digits were swapped, so this should not happen.
            throw new IllegalStateException("re-parse after colour change failed", e);
        }
        if (widthSet) {
            served.setDocumentWidth(width);
        }
        if (heightSet) {
            served.setDocumentHeight(height);
        }
    }

    private String replaceColors(String text) {
        StringBuilder out = new StringBuilder(text.length());
        int n = text.length();
        int i = 0;
        while (i < n) {
            char c = text.charAt(i);
            if (c != '#') {
                out.append(c);
                i++;
                continue;
            }
            int end = i + 1;
            while (end < n && Character.digit(text.charAt(end), 16) >= 0) {
                end++;
            }
            int digits = end - i - 1;
            Integer to = null;
            if ((digits == 6 || digits == 3) && !isNameChar(text, end) && !isReference(text, i)) {
                to = colors.get(Integer.valueOf(rgb(text, i + 1, digits)));
            }
            if (to != null) {
                out.append('#').append(Integer.toHexString(0x1000000 | to.intValue()).substring(1));
            } else {
                out.append(text, i, end);
            }
            i = end;
        }
        return out.toString();
    }

    private static int rgb(String text, int start, int digits) {
        int value = 0;
        for (int k = 0; k < digits; k++) {
            int d = Character.digit(text.charAt(start + k), 16);
            value = value * 16 + d;
            if (digits == 3) {
                value = value * 16 + d;
            }
        }
        return value;
    }

    // A letter, digit, '-' or '_' right after the hex digits means an id such as #face1, not a colour.
    private static boolean isNameChar(String text, int at) {
        if (at >= text.length()) {
            return false;
        }
        char c = text.charAt(at);
        return Character.isLetterOrDigit(c) || c == '-' || c == '_';
    }

    // A '#' after "url(" or "href=" (quotes and spaces between allowed) starts an id, not a colour.
    private static boolean isReference(String text, int hash) {
        int k = hash - 1;
        while (k >= 0) {
            char c = text.charAt(k);
            if (c == '"' || c == '\'' || Character.isWhitespace(c)) {
                k--;
            } else {
                break;
            }
        }
        String before = text.substring(Math.max(0, k - 4), k + 1).toLowerCase();
        return before.endsWith("url(") || before.endsWith("href=");
    }

    private static String read(InputStream is) throws SVGParseException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return new String(bytes.toByteArray(), BYTES);
        } catch (IOException e) {
            throw new SVGParseException("could not read the SVG document", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // nothing more to do with the stream
            }
        }
    }

    private static com.caverock.androidsvg.served.SVG parse(String text) throws SVGParseException {
        // An external DTD would be fetched by the JVM's XML parser (Android's does not), so the
        // DOCTYPE loses its PUBLIC/SYSTEM id; an internal subset, if any, stays.
        String parsed = DOCTYPE_ID.matcher(text).replaceFirst("$1");
        try {
            return new Parser().read(new ByteArrayInputStream(parsed.getBytes(BYTES)));
        } catch (com.caverock.androidsvg.served.SVGParseException e) {
            throw new SVGParseException(e.getMessage(), e);
        }
    }

    /**
     * The served parser, given element and attribute names as a namespace-aware XML parser reports
     * them. It asks the platform for a default SAX parser; Android's reports namespaces, but the
     * JVM's does not (local names and URIs come empty), which would leave every document empty.
     * Events from such a parser are given local names and namespace URIs here first, from the
     * qualified names and the xmlns declarations seen so far.
     */
    private static class Parser extends com.caverock.androidsvg.served.SVGParser {

        private final Map<String, String> namespaces = new HashMap<String, String>();

        Parser() {
            namespaces.put("xml", "http://www.w3.org/XML/1998/namespace");
        }

        com.caverock.androidsvg.served.SVG read(InputStream is)
                throws com.caverock.androidsvg.served.SVGParseException {
            return parse(is);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            if (localName != null && localName.length() > 0) {
                super.startElement(uri, localName, qName, attributes);
                return;
            }
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getQName(i);
                if (name.equals("xmlns")) {
                    namespaces.put("", attributes.getValue(i));
                } else if (name.startsWith("xmlns:")) {
                    namespaces.put(name.substring(6), attributes.getValue(i));
                }
            }
            AttributesImpl named = new AttributesImpl();
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getQName(i);
                if (name.equals("xmlns") || name.startsWith("xmlns:")) {
                    continue;
                }
                // Unprefixed attributes are in no namespace.
                String attributeUri = name.indexOf(':') < 0 ? "" : uriOf(name);
                named.addAttribute(attributeUri, localPart(name), name,
                        attributes.getType(i), attributes.getValue(i));
            }
            super.startElement(uriOf(qName), localPart(qName), qName, named);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (localName != null && localName.length() > 0) {
                super.endElement(uri, localName, qName);
            } else {
                super.endElement(uriOf(qName), localPart(qName), qName);
            }
        }

        // An undeclared prefix gives the prefix itself, so such an element is treated as foreign.
        private String uriOf(String qName) {
            int colon = qName.indexOf(':');
            String prefix = colon < 0 ? "" : qName.substring(0, colon);
            String uri = namespaces.get(prefix);
            if (uri == null) {
                return prefix;
            }
            return uri;
        }

        private static String localPart(String qName) {
            return qName.substring(qName.indexOf(':') + 1);
        }
    }
}
