/*
 * Lists accessory items, each loading one SVG layer from customize/accessories and wrapping it in
 * a single-frame drawable plus one meta entry tagged ACCESSORIES_1. Items with a null gender are
 * offered to both genders through Category.getItems, and HAT_1 and HAT_2 are flagged with isHat.
 */
package pl.ralmevia.five.models.items;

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

public enum Accessories implements CategoryItem {
    BEAUTY_SPOT("beauty_spot.svg", null, false),
    EARRINGS_1("earrings_1.svg", Gender.FEMALE, false),
    EARRINGS_2("earrings_2.svg", Gender.FEMALE, false),
    EARRINGS_3("earrings_3.svg", Gender.FEMALE, false),
    GLASSES_1("glasses_1.svg", null, false),
    GLASSES_2("glasses_2.svg", null, false),
    GLASSES_3("glasses_3.svg", null, false),
    HAIR_DECORATION_1("hair_decoration_1.svg", Gender.FEMALE, false),
    HAT_1("hat_1.svg", null, true),
    HAT_2("hat_2.svg", null, true),
    HEADPHONES_1("headphones_1.svg", null, false),
    NECKLACE_1("necklace_1.svg", null, false),
    NECKLACE_2("necklace_2.svg", Gender.FEMALE, false),;

    private Gender gender;
    public DrawableContract.IDrawableLayer image;
    public MetaCategoryItem meta;
    public boolean isHat;
    public DrawableContract.IDrawableObject oneSvg;

    Accessories(String image, Gender gender, boolean isHat) {
        this.isHat = isHat;
        List<DrawableContract.IDrawableLayer> active = new LinkedList<>();
        this.gender = gender;
        // Every constant passes a file name. With null, the drawable would get an empty frame and
        // meta would stay null.
        if(image != null) {
            this.image = new SimpleSvgLayer("customize/accessories/"+image, true);
            active.add(this.image);
            meta = new MetaCategoryItem(MetaInfo.ACCESSORIES_1, this.image);
        }
        this.oneSvg = new SimpleSvg(null, new SimpleSvgFrame[] {
                new SimpleSvgFrame(100, active.toArray(new DrawableContract.IDrawableLayer[0]))
        });
    }

    @Override
    public DrawableContract.IDrawableObject getSvg() {
        return oneSvg;
    }

    @Override
    public Category getCategory() {
        return Category.ACCESSORIES;
    }

    @Override
    public MetaCategoryItem[] getMeta() {
        // Always a one-element array, whose element is null when no image was given.
        return new MetaCategoryItem[]{meta};
    }

    @Override
    public Gender getGender() {
        return gender;
    }

    @Override
    public int getId() {
        // Ids start at 1 and follow declaration order, so BEAUTY_SPOT is 1 and NECKLACE_2 is 13.
        // Inserting or reordering constants shifts every later id.
        return ordinal() + 1;
    }
}
