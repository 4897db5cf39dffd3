/*
 * Reads a categories document into Category objects and also appends them to the caller's toAdd
 * list, which is held by reference. Child tags of each category are matched ignoring case. id
 * becomes a long through readLong, so a non-numeric id gives 0. name, active and disabled are kept
 * as text.
 */
package pl.ralmevia.five.xml;

import com.jb.smartkit.smartdatabase.database.SmartModel;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pl.ralmevia.five.database.models.Category;

public class CategoryXMLParser extends BaseXMLParser<List<Category>> {
    private List<SmartModel> toAdd;

    public CategoryXMLParser(List<SmartModel> toAdd) {
        this.toAdd = toAdd;
    }

    protected List<Category> parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The root must be named categories, or require throws. Children other than category are
        // skipped.
        List<Category> categories = readList(parser, "categories", (parser1, objects) -> {
            if (parser1.getName().equals("category")) {
                Category item = readCategory(parser1);
                objects.add(item);
            } else {
                skip(parser1);
            }
        });
        // A category whose reading throws never reaches the list, so toAdd gets only the
        // categories that were added to it.
        this.toAdd.addAll(categories);
        return categories;
    }

    protected Category readCategory(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        return readObject(parser, "category", Category.class, (entryParser, category) -> {
            String tag = entryParser.getName();
            if (tag.equalsIgnoreCase("id")) {
                category.setId(readLong(entryParser, tag));
            } else if (tag.equalsIgnoreCase("name")) {
                category.setName(readText(entryParser, tag));
            } else if (tag.equalsIgnoreCase("active")) {
                category.setActive(readText(entryParser, tag));
            } else if (tag.equalsIgnoreCase("disabled")) {
                category.setDisabled(readText(entryParser, tag));
            } else {
                skip(entryParser);
            }
        });

    }
}
