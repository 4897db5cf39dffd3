/*
 * Defines the hair colour choices, each holding a main and a detail colour. The pair goes into a
 * MetaColorItem tagged HAIR_COLOR, while the CircleObject returned by getSvg is drawn from the
 * main colour alone.
 */
package pl.ralmevia.five.models.items;

import android.graphics.Color;

import pl.ralmevia.five.models.Category;
import pl.ralmevia.five.models.Gender;
import pl.ralmevia.five.views.drawablecircle.CircleObject;
import pl.ralmevia.ui.gif.DrawableContract;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;
import pl.ralmevia.ui.gif.simple.MetaColorItem;

public enum HairColor implements CategoryItem {
    COLOR_0(Color.parseColor("#78481B"), Color.parseColor("#4f3014")),
    /**
     * Same pair as the DEF_MAIN_COLOR and DEF_DETAIL_COLOR defaults in Hair and HairForHats.
     */
    COLOR_1(Color.parseColor("#5396A4"), Color.parseColor("#538C94")),

    COLOR_2(Color.parseColor("#704435"), Color.parseColor("#BA7F3E")),
    COLOR_3(Color.parseColor("#784A25"), Color.parseColor("#ED8A19")),
    COLOR_4(Color.parseColor("#1E1B1D"), Color.parseColor("#2B292A")),
    COLOR_5(Color.parseColor("#C1590C"), Color.parseColor("#F18D3B")),
    COLOR_6(Color.parseColor("#30201B"), Color.parseColor("#66443C")),
    COLOR_7(Color.parseColor("#424242"), Color.parseColor("#616161")),
    COLOR_8(Color.parseColor("#BF6339"), Color.parseColor("#DDA858")),
    COLOR_9(Color.parseColor("#C1A65A"), Color.parseColor("#E2CF85")),
    COLOR_10(Color.parseColor("#110804"), Color.parseColor("#030201")),
    COLOR_11(Color.parseColor("#FFB300"), Color.parseColor("#FFE082")),
    ;
    public MetaColorItem meta;
    private CircleObject circleObject;

    HairColor(int colorMain, int colorDetail) {
        meta = new MetaColorItem(MetaInfo.HAIR_COLOR, colorMain, colorDetail);
        circleObject = new CircleObject(colorMain);
    }

    @Override
    public DrawableContract.IDrawableObject getSvg() {
        return circleObject;
    }

    @Override
    public Category getCategory() {
        return Category.HAIR_COLOR;
    }

    @Override
    public MetaInfoPair[] getMeta() {
        // Wraps the single meta item in a new array on each call.
        return new MetaInfoPair[]{meta};
    }

    @Override
    public Gender getGender() {
        // No gender is attached to any colour, unlike Hair.
        return null;
    }

    @Override
    public int getId() {
        // Ids start at 1, so COLOR_0 is 1 and COLOR_11 is 12.
        return ordinal() + 1;
    }

}
