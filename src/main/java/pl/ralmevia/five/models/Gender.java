/*
 * Defines the two genders, each with a label resource and a one-frame SVG from the
 * customize/gender folder, plus static helpers that give the starting item for each category.
 * getDefValueForCategory picks a single default by category, and fillGenderDefaults pushes the
 * whole default set into a per-category stack map.
 */
package pl.ralmevia.five.models;

import android.support.annotation.StringRes;

import java.util.Map;
import java.util.Stack;

import pl.ralmevia.five.R;
import pl.ralmevia.five.models.items.CategoryItem;
import pl.ralmevia.five.models.items.Clothes;
import pl.ralmevia.five.models.items.FaceShape;
import pl.ralmevia.five.models.items.Hair;
import pl.ralmevia.five.models.items.HairColor;
import pl.ralmevia.five.models.items.Nose;
import pl.ralmevia.five.models.items.SkinColor;
import pl.ralmevia.ui.gif.DrawableContract;
import pl.ralmevia.ui.gif.simple.SimpleSvg;
import pl.ralmevia.ui.gif.simple.SimpleSvgFrame;

public enum Gender {
    MALE(R.string.gender_man, "boy.svg"),
    FEMALE(R.string.gender_woman, "girl.svg");

    public int name;
    public SimpleSvg svg;

    Gender(@StringRes int name, String filename) {
        this.name = name;
        // The gender picture is built once per constant when the enum is initialized and is shared
        // by every caller of getSvg.
        this.svg = new SimpleSvg("customize/gender",
                new DrawableContract.IDrawableFrame[]{SimpleSvgFrame.getSvgFrame(100, filename)});
    }

    public SimpleSvg getSvg() {
        return svg;
    }

    /**
     * Dispatches to the per-category helpers. BEARD and ACCESSORIES have no case, so the result is
     * null for them and callers must handle that.
     */
    public static CategoryItem getDefValueForCategory(Gender gender, Category category) {
        CategoryItem toReturn = null;
        switch (category) {
            case CLOTHES:
                toReturn = getDefClothes(gender);
                break;
            case FACE_SHAPE:
                toReturn = getDefFaceShape(gender);
                break;
            case HAIR:
                toReturn = getDefHair(gender);
                break;
            case NOSE:
                toReturn = getDefNose(gender);
                break;
            case HAIR_COLOR:
                toReturn = getDefHairColor();
                break;
            case SKIN_COLOR:
                toReturn = getDefSkinColor();
                break;
        }
        return toReturn;
    }

    public static CategoryItem getDefFaceShape(Gender gender) {
        return gender == Gender.FEMALE ? FaceShape.SHAPE_7 : FaceShape.SHAPE_7;
    }

    public static CategoryItem getDefHair(Gender gender) {
        return gender == Gender.FEMALE ? Hair.F_HAIR_0 : Hair.M_HAIR_0;
    }

    public static CategoryItem getDefClothes(Gender gender) {
        return gender == Gender.FEMALE ? Clothes.F_CLOTHES_0 : Clothes.M_CLOTHES_0;
    }

    public static CategoryItem getDefNose(Gender gender) {
        return gender == Gender.FEMALE ? Nose.NOSE_0 : Nose.NOSE_0;
    }

    /**
     * Skin and hair color defaults do not depend on gender, so these two helpers take no argument.
     */
    public static CategoryItem getDefSkinColor() {
        return SkinColor.COLOR_6;
    }

    public static CategoryItem getDefHairColor() {
        return HairColor.COLOR_1;
    }

    /**
     * Pushes one default onto the stack of each of the six categories other than BEARD and
     * ACCESSORIES, which stay as they were. The map must already hold a stack for each of the six,
     * since a missing key makes get return null and the add call throw NullPointerException.
     * Calling it twice leaves each default on its stack twice.
     */
    public static void fillGenderDefaults(Map<Category, Stack<CategoryItem>> mCategoryValues, Gender gender) {
        mCategoryValues.get(Category.CLOTHES).add(getDefClothes(gender));
        mCategoryValues.get(Category.FACE_SHAPE).add(getDefFaceShape(gender));
        mCategoryValues.get(Category.HAIR).add(getDefHair(gender));
        mCategoryValues.get(Category.NOSE).add(getDefNose(gender));
        mCategoryValues.get(Category.SKIN_COLOR).add(getDefSkinColor());
        mCategoryValues.get(Category.HAIR_COLOR).add(getDefHairColor());
    }

}
