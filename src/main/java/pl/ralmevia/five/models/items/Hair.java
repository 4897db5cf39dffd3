/*
 * Defines the selectable hairstyles as enum constants. Each constant loads its front and back,
 * base and detail SVG layers from customize/hair/ when it is constructed, but only for file names
 * that are non-null. The three constructors chain down to the last one. That constructor pairs
 * each layer with a MetaCategoryItem carrying a default main or detail hair colour. It then stacks
 * the layers around a shared face shape layer in one SimpleSvgFrame. Callers read the result
 * through the CategoryItem methods, and a hat variant through the public forHats field.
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

public enum Hair implements CategoryItem {
    /**
     * The only constant built through the full constructor. clearRealValue is true, so getMeta
     * returns an empty array, and gender is null while every other style has one.
     */
    BALD("bald.svg", null, null, null, null, HairColor.COLOR_0, true, null, false),

    /**
     * Passes true for reverse, as F_HAIR_2, F_HAIR_4, M_HAIR_2 and M_HAIR_4 also do. The styles
     * built with seven arguments get false.
     */
    F_HAIR_0("female_hair_0_detail_front.svg", "female_hair_0_detail_back" +
            ".svg", "female_hair_0_base_front.svg", "female_hair_0_base_back" +
            ".svg", Gender.FEMALE, HairColor.COLOR_1, HairForHats.F_HAIR_0, true),

    F_HAIR_1("female_hair_1_base_front.svg", "female_hair_1_base_back.svg",
            "female_hair_1_detail_front.svg", null, Gender.FEMALE, HairColor
            .COLOR_2, HairForHats.F_HAIR_1),

    F_HAIR_2("female_hair_2_detail_front.svg", "female_hair_2_decoration_back" +
            ".svg", "female_hair_2_base_front.svg", "female_hair_2_base_back" +
            ".svg", Gender.FEMALE, HairColor.COLOR_3, null, true),

    F_HAIR_3("female_hair_3_base_front.svg", "female_hair_3_base_back.svg",
            "female_hair_3_detail_front.svg", null, Gender.FEMALE, HairColor
            .COLOR_4, HairForHats.F_HAIR_3),

    F_HAIR_4("female_hair_4_detail_front.svg", "female_hair_4_detail_back" +
            ".svg", "female_hair_4_base_front.svg", "female_hair_4_base_back" +
            ".svg", Gender.FEMALE, HairColor.COLOR_5, HairForHats.F_HAIR_4, true),

    F_HAIR_5("female_hair_5_base_front.svg", null,
            "female_hair_5_detail_front.svg", null, Gender.FEMALE, HairColor
            .COLOR_6, HairForHats.F_HAIR_5),

    M_HAIR_0("male_hair_0_base_front.svg", null,
            "male_hair_0_detail_front.svg", null, Gender.MALE, HairColor
            .COLOR_1, HairForHats.M_HAIR_0),

    M_HAIR_1("male_hair_1_base_front.svg", "male_hair_1_base_back.svg",
            "male_hair_1_detail_front.svg", null, Gender.MALE, HairColor
            .COLOR_8, null),

    M_HAIR_2("male_hair_2_base_front.svg", null,
            "male_hair_2_detail_front.svg", null, Gender.MALE, HairColor
            .COLOR_9, HairForHats.M_HAIR_2, true),

    M_HAIR_3("male_hair_3_base_front.svg", null, null, null, Gender.MALE,
            HairColor.COLOR_10, null),

    M_HAIR_4("male_hair_4_detail_front.svg", null, "male_hair_4_base_front" +
            ".svg", null, Gender.MALE, HairColor.COLOR_11, HairForHats.M_HAIR_4, true),

    ;
    /**
     * Each layer and meta field stays null when the constructor got no file name for it, so
     * readers must check for null.
     */
    public DrawableContract.IDrawableLayer baseBack;
    public MetaCategoryItem metaBaseBack;
    public DrawableContract.IDrawableLayer detailBack;
    public MetaCategoryItem metaDetailBack;
    public DrawableContract.IDrawableLayer baseFront;
    public MetaCategoryItem metaBaseFront;
    public DrawableContract.IDrawableLayer detailFront;
    public MetaCategoryItem metaDetailFront;
    /**
     * Alternate layer set for the same style. It is null for BALD, F_HAIR_2, M_HAIR_1 and
     * M_HAIR_3.
     */
    public HairForHats forHats;
    private HairColor defColor;
    private Gender gender;
    private boolean clearRealValue;
    public DrawableContract.IDrawableObject oneSvg;

    /**
     * Chains to the eight-argument constructor with reverse false, which in turn chains to the
     * full one with clearRealValue false.
     */
    Hair(String baseFront, String baseBack, String detailFront, String
            detailBack, Gender gender, HairColor defColor, HairForHats
                 forHats) {
        this(baseFront, baseBack, detailFront, detailBack, gender, defColor,
                forHats, false);
    }

    // reverse makes the base layers take the detail color and the detail layers the main color
    Hair(String baseFront, String baseBack, String detailFront, String
            detailBack, Gender gender, HairColor defColor, HairForHats
                 forHats, boolean reverse) {
        this(baseFront, baseBack, detailFront, detailBack, gender, defColor,
                false, forHats, reverse);
    }

    Hair(String baseFront, String baseBack, String detailFront, String
            detailBack, Gender gender, HairColor defColor, boolean
                 clearRealValue, HairForHats forHats, boolean reverse) {
        this.forHats = forHats;
        // These two defaults equal the two colours of HairColor.COLOR_1. HairForHats uses the same
        // pair, and Mimicry uses the same main colour.
        final int DEF_MAIN_COLOR = Color.parseColor("#5396A4");
        final int DEF_DETAIL_COLOR = Color.parseColor("#538C94");
        this.defColor = defColor;
        this.gender = gender;
        this.clearRealValue = clearRealValue;
        // Layers are collected in the order they are handed to the frame: back base, back detail,
        // face shape, front base, front detail.
        List<DrawableContract.IDrawableLayer> active = new LinkedList<>();
        if (baseBack != null) {
            this.baseBack = new SimpleSvgLayer("customize/hair/" + baseBack,
                    true);
            active.add(this.baseBack);
            // Base layers get the main default with detail 0, and reverse swaps this. Example:
            // F_HAIR_0 has reverse true, so this item gets main 0 and detail DEF_DETAIL_COLOR. Its
            // detailBack item gets DEF_MAIN_COLOR and 0.
            metaBaseBack = new MetaCategoryItem(MetaInfo.HAIR_BASE_BACK, new
                    DrawableContract.IDrawableLayer[]{this.baseBack}, MetaInfo
                    .HAIR_COLOR, reverse ? 0 : DEF_MAIN_COLOR, reverse ?
                    DEF_DETAIL_COLOR : 0);
        }
        if (detailBack != null) {
            this.detailBack = new SimpleSvgLayer("customize/hair/" + detailBack,
                    true);
            active.add(this.detailBack);
            metaDetailBack = new MetaCategoryItem(MetaInfo.HAIR_DETAIL_BACK,
                    new DrawableContract.IDrawableLayer[]{this.detailBack},
                    MetaInfo.HAIR_COLOR, reverse ?
                    DEF_MAIN_COLOR : 0, reverse ? 0 : DEF_DETAIL_COLOR);
        }
        // This layer is added for every style, BALD included, so BALD's frame holds two layers:
        // this one and bald.svg.
        DrawableContract.IDrawableLayer faceShape = new SimpleSvgLayer
                ("customize/face_shape/face_shape_1.svg", true);
        active.add(faceShape);
        if (baseFront != null) {
            this.baseFront = new SimpleSvgLayer("customize/hair/" + baseFront,
                    true);
            active.add(this.baseFront);
            metaBaseFront = new MetaCategoryItem(MetaInfo.HAIR_BASE_FRONT, new
                    DrawableContract.IDrawableLayer[]{this.baseFront}, MetaInfo
                    .HAIR_COLOR, reverse ? 0 : DEF_MAIN_COLOR, reverse ?
                    DEF_DETAIL_COLOR : 0);
        }
        if (detailFront != null) {
            this.detailFront = new SimpleSvgLayer("customize/hair/" + detailFront,
                    true);
            active.add(this.detailFront);
            metaDetailFront = new MetaCategoryItem(MetaInfo.HAIR_DETAIL_FRONT,
                    new DrawableContract.IDrawableLayer[]{this.detailFront},
                    MetaInfo.HAIR_COLOR, reverse ?
                    DEF_MAIN_COLOR : 0, reverse ? 0 : DEF_DETAIL_COLOR);
        }
        SimpleSvgFrame frame = new SimpleSvgFrame(100, active.toArray
                (new DrawableContract.IDrawableLayer[0]));
        // Each present layer gets a ColorReplacement. It is built from this style's own HairColor
        // meta plus the same main and detail pair, with the same reverse swap, that its
        // MetaCategoryItem got above.
        if (this.baseBack != null) {
            frame.addCss(this.baseBack, new SimpleSvgFrame.ColorReplacement
                    (defColor.meta, reverse ? 0 : DEF_MAIN_COLOR, reverse ?
                            DEF_DETAIL_COLOR : 0));
        }
        if (this.detailBack != null) {
            frame.addCss(this.detailBack, new SimpleSvgFrame.ColorReplacement
                    (defColor.meta, reverse ? DEF_MAIN_COLOR : 0, reverse ? 0
                            : DEF_DETAIL_COLOR));
        }
        if (this.baseFront != null) {
            frame.addCss(this.baseFront, new SimpleSvgFrame.ColorReplacement
                    (defColor.meta, reverse ? 0 : DEF_MAIN_COLOR, reverse ?
                            DEF_DETAIL_COLOR : 0));
        }
        if (this.detailFront != null) {
            frame.addCss(this.detailFront, new SimpleSvgFrame
                    .ColorReplacement(defColor.meta, reverse ?
                    DEF_MAIN_COLOR : 0, reverse ? 0 : DEF_DETAIL_COLOR));
        }
        // Built once per constant, so getSvg returns this same object on every call.
        oneSvg = new SimpleSvg(null, new SimpleSvgFrame[]{frame});
    }

    @Override
    public DrawableContract.IDrawableObject getSvg() {
        return oneSvg;
    }

    @Override
    public Category getCategory() {
        return Category.HAIR;
    }

    @Override
    public MetaCategoryItem[] getMeta() {
        // Returns four entries in the order back base, front base, back detail, front detail, and
        // any of them may be null. For M_HAIR_3, which has only a front base file, the result is
        // {null, item, null, null}.
        return clearRealValue ? new MetaCategoryItem[0] : new
                MetaCategoryItem[]{metaBaseBack, metaBaseFront, metaDetailBack,
                metaDetailFront};
    }

    @Override
    public Gender getGender() {
        return gender;
    }

    @Override
    public int getId() {
        // Ids start at 1: BALD is 1 and F_HAIR_0 is 2. Reordering or inserting constants changes
        // the ids of every constant after that point.
        return ordinal() + 1;
    }

}
