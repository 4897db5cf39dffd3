/*
 * Lists beard items, both male-only, each drawing one SVG layer from customize/beard. The
 * constructor builds a single-frame drawable whose layer gets a color replacement seeded from the
 * given HairColor's meta. It also builds a meta entry tagged BEARD that references HAIR_COLOR,
 * which ties the beard to the hair color category.
 */
package pl.ralmevia.five.models.items;

import android.graphics.Color;

import java.util.LinkedList;
import java.util.List;

import pl.ralmevia.five.models.Category;
import pl.ralmevia.five.models.Gender;
import pl.ralmevia.ui.gif.DrawableContract;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.simple.MetaCategoryItem;
import pl.ralmevia.ui.gif.simple.SimpleSvg;
import pl.ralmevia.ui.gif.simple.SimpleSvgFrame;
import pl.ralmevia.ui.gif.simple.SimpleSvgLayer;

public enum Beard implements CategoryItem {
    BEARD_1("beard_1.svg", Gender.MALE,HairColor.COLOR_0),
    BEARD_2("beard_2.svg", Gender.MALE,HairColor.COLOR_0);

    public Gender gender;
    public DrawableContract.IDrawableLayer baseFront;
    public MetaCategoryItem metaBaseFront;
    public DrawableContract.IDrawableObject oneSvg;

    Beard(String baseFront, Gender gender, HairColor defColor) {
        // Base color of the beard artwork. The same value goes to both the meta entry and the
        // frame's ColorReplacement, with 0 as the third argument where FaceShape passes a detail
        // color.
        final int DEF_MAIN_COLOR = Color.parseColor("#5396A4");
        this.gender = gender;
        List<DrawableContract.IDrawableLayer> active = new LinkedList<>();
        if (baseFront != null) {
            this.baseFront = new SimpleSvgLayer("customize/beard/"+baseFront, true);
            active.add(this.baseFront);
            this.metaBaseFront = new MetaCategoryItem(MetaInfo.BEARD, new DrawableContract.IDrawableLayer[]{this.baseFront},
                    MetaInfo.HAIR_COLOR, DEF_MAIN_COLOR, 0);
        }
        SimpleSvgFrame frame = new SimpleSvgFrame(100, active.toArray(new DrawableContract.IDrawableLayer[0]));
        // addCss takes the layer it styles, so it only runs once the layer exists and after the
        // frame holding it is built.
        if(this.baseFront != null) {
            frame.addCss(this.baseFront, new SimpleSvgFrame.
                    ColorReplacement(defColor.meta, DEF_MAIN_COLOR, 0));
        }
        this.oneSvg = new SimpleSvg(null, new SimpleSvgFrame[] {
                frame
        });
    }

    @Override
    public DrawableContract.IDrawableObject getSvg() {
        return oneSvg;
    }

    @Override
    public Category getCategory() {
        return Category.BEARD;
    }

    @Override
    public MetaCategoryItem[] getMeta() {
        return new MetaCategoryItem[]{metaBaseFront};
    }

    @Override
    public Gender getGender() {
        return gender;
    }

    @Override
    public int getId() {
        // Ids start at 1 in declaration order: BEARD_1 is 1 and BEARD_2 is 2.
        return ordinal() + 1;
    }
}
