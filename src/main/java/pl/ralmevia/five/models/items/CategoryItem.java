/*
 * Common contract for every selectable part enum: its category, meta entries, gender limit where
 * null means both, id and drawable.
 */
package pl.ralmevia.five.models.items;

import pl.ralmevia.five.models.Category;
import pl.ralmevia.five.models.Gender;
import pl.ralmevia.ui.gif.DrawableContract;
import pl.ralmevia.ui.gif.MetaInfoPair;

public interface CategoryItem {
     Category getCategory();
     MetaInfoPair[] getMeta();
     Gender getGender();
     int getId();
     DrawableContract.IDrawableObject getSvg();
}
