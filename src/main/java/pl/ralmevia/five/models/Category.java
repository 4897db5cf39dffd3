/*
 * Lists the avatar's customizable categories. Each holds a string resource for its label, the full
 * constant array of its item enum, how many items may be picked at once (3 for ACCESSORIES, 1
 * otherwise), whether it starts with a default, and a table name. getItems narrows the items to
 * one gender.
 */
package pl.ralmevia.five.models;

import android.support.annotation.StringRes;

import java.util.LinkedList;
import java.util.List;

import pl.ralmevia.five.R;
import pl.ralmevia.five.models.items.Accessories;
import pl.ralmevia.five.models.items.Beard;
import pl.ralmevia.five.models.items.CategoryItem;
import pl.ralmevia.five.models.items.Clothes;
import pl.ralmevia.five.models.items.FaceShape;
import pl.ralmevia.five.models.items.Hair;
import pl.ralmevia.five.models.items.HairColor;
import pl.ralmevia.five.models.items.Nose;
import pl.ralmevia.five.models.items.SkinColor;

public enum Category {
    FACE_SHAPE(R.string.category_face, FaceShape.values(), 1, true, "face_shape"),
    SKIN_COLOR(R.string.category_skin_color, SkinColor.values(), 1, true, "skin_color"),
    HAIR(R.string.category_hair, Hair.values(), 1, true, "hair"),
    BEARD(R.string.category_beard, Beard.values(), 1, true, "beard"),
    HAIR_COLOR(R.string.category_hair_color, HairColor.values(), 1, true, "hair_color"),
    CLOTHES(R.string.category_clothes, Clothes.values(), 1, true, "clothes"),
    NOSE(R.string.category_nose, Nose.values(), 1, true, "nose"),
    ACCESSORIES(R.string.category_accessories, Accessories.values(), 3, false, "accessories");

    public boolean hasDefValue;
    public int name;
    public int possibleSelections;
    public String tableName;
    /**
     * Full constant array of the backing item enum; it is only read through getItems, which
     * filters it.
     */
    private CategoryItem[] items;

    Category(@StringRes int name, CategoryItem[] items, int possibleSelections, boolean hasDefValue, String tableName) {
        this.hasDefValue = hasDefValue;
        this.name = name;
        this.items = items;
        this.possibleSelections = possibleSelections;
        this.tableName = tableName;
    }

    /**
     * Keeps items whose gender is null or equals the argument, in declaration order, and returns a
     * fresh array on each call. For ACCESSORIES, FEMALE yields all 13 items while MALE yields the
     * 8 with no gender. A null argument yields only the ungendered ones, and BEARD with FEMALE
     * yields an empty array.
     */
    public CategoryItem[] getItems(Gender gender) {
        List<CategoryItem> toReturn = new LinkedList<>();
        if(items != null) {
            for (int i = 0; i < items.length; i++) {
                CategoryItem item = items[i];
                if (item.getGender() == null || item.getGender() == gender) {
                    toReturn.add(item);
                }
            }
        }
        return toReturn.toArray(new CategoryItem[0]);
    }
}
