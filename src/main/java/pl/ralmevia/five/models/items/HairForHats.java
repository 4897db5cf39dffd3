/*
 * Holds alternate hair layer sets, loaded from customize/hair_for_hats/, which Hair constants
 * reference through their forHats field. Each constant creates a layer for each non-null file
 * name, plus a MetaCategoryItem tagged with its MetaInfo slot and HAIR_COLOR. Unlike Hair, it
 * builds no face shape layer, frame or drawable object. It exposes only the layers and their meta
 * items.
 */
package pl.ralmevia.five.models.items;

import android.graphics.Color;

import pl.ralmevia.five.models.Gender;
import pl.ralmevia.ui.gif.DrawableContract;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.simple.MetaCategoryItem;
import pl.ralmevia.ui.gif.simple.SimpleSvgLayer;

public enum HairForHats {
    F_HAIR_0("hat_female_hair_0_base_front.svg", "hat_female_hair_0_base_back" +
            ".svg", "hat_female_hair_0_detail_front.svg", "hat_female_hair_0_detail_back.svg",
            Gender.FEMALE, HairColor.COLOR_1),

    F_HAIR_1("hat_female_hair_1_base_front.svg", "hat_female_hair_1_base_back" +
            ".svg", "hat_female_hair_1_detail_front.svg", null,
            Gender.FEMALE, HairColor.COLOR_2),

    F_HAIR_3("hat_female_hair_3_base_front.svg", "hat_female_hair_3_base_back" +
            ".svg", "hat_female_hair_3_detail_front.svg", null,
            Gender.FEMALE, HairColor.COLOR_4),

    F_HAIR_4("hat_female_hair_4_base_front.svg", "hat_female_hair_4_base_back" +
            ".svg", "hat_female_hair_4_detail_front.svg", "hat_female_hair_4_detail_back.svg",
            Gender.FEMALE, HairColor.COLOR_5),

    F_HAIR_5("hat_female_hair_5_base_front.svg", null,
            "hat_female_hair_5_detail_front.svg", null, Gender.FEMALE, HairColor
            .COLOR_6),

    M_HAIR_0("hat_male_hair_0_base_front.svg", null,
            "hat_male_hair_0_detail_front.svg", null, Gender.MALE, HairColor.COLOR_1),

    M_HAIR_2("hat_male_hair_2_base_front.svg", null,
            "hat_male_hair_2_detail_front.svg", null, Gender.MALE, HairColor.COLOR_9),

    M_HAIR_4("hat_male_hair_4_base_front.svg", null,
            "hat_male_hair_4_detail_front.svg", null, Gender.MALE, HairColor.COLOR_11),

    ;
    /**
     * Set from the constructor. Each constant's gender matches that of the Hair constant whose
     * forHats points to it.
     */
    public Gender gender;
    /**
     * Layer and meta fields stay null for file names passed as null; for example, every back field
     * of M_HAIR_0, M_HAIR_2 and M_HAIR_4 is null.
     */
    public DrawableContract.IDrawableLayer baseBack;
    public MetaCategoryItem metaBaseBack;
    public DrawableContract.IDrawableLayer detailBack;
    public MetaCategoryItem metaDetailBack;
    public DrawableContract.IDrawableLayer baseFront;
    public MetaCategoryItem metaBaseFront;
    public DrawableContract.IDrawableLayer detailFront;
    public MetaCategoryItem metaDetailFront;

    HairForHats(String baseFront, String baseBack, String detailFront,
                String detailBack, Gender gender, HairColor defColor) {
        // Same default pair as in Hair. There is no reverse option, so base layers always get
        // (DEF_MAIN_COLOR, 0) and detail layers get (0, DEF_DETAIL_COLOR). This holds even for
        // F_HAIR_0 and F_HAIR_4, whose Hair constants pass reverse true.
        final int DEF_MAIN_COLOR = Color.parseColor("#5396A4");
        final int DEF_DETAIL_COLOR = Color.parseColor("#538C94");
        this.gender = gender;
        if (baseBack != null) {
            this.baseBack = new SimpleSvgLayer("customize/hair_for_hats/" + baseBack,
                    true);
            metaBaseBack = new MetaCategoryItem(MetaInfo.HAIR_BASE_BACK,
                    new DrawableContract.IDrawableLayer[]{this.baseBack},
                    MetaInfo.HAIR_COLOR, DEF_MAIN_COLOR, 0);
        }
        if (detailBack != null) {
            this.detailBack = new SimpleSvgLayer
                    ("customize/hair_for_hats/" + detailBack, true);
            metaDetailBack = new MetaCategoryItem(MetaInfo.HAIR_DETAIL_BACK,
                    new DrawableContract.IDrawableLayer[]{this.detailBack},
                    MetaInfo.HAIR_COLOR, 0, DEF_DETAIL_COLOR);
        }
        if (baseFront != null) {
            this.baseFront = new SimpleSvgLayer
                    ("customize/hair_for_hats/" + baseFront, true);
            metaBaseFront = new MetaCategoryItem(MetaInfo.HAIR_BASE_FRONT,
                    new DrawableContract.IDrawableLayer[]{this.baseFront},
                    MetaInfo.HAIR_COLOR, DEF_MAIN_COLOR, 0);
        }
        if (detailFront != null) {
            this.detailFront = new SimpleSvgLayer
                    ("customize/hair_for_hats/" + detailFront, true);
            metaDetailFront = new MetaCategoryItem(MetaInfo.HAIR_DETAIL_FRONT,
                    new DrawableContract.IDrawableLayer[]{this.detailFront},
                    MetaInfo.HAIR_COLOR, 0, DEF_DETAIL_COLOR);
        }
    }

    /**
     * Same order as Hair.getMeta: back base, front base, back detail, front detail, with null for
     * absent layers. F_HAIR_1 gives a null third entry. There is no empty-array case like Hair's
     * BALD.
     */
    public MetaCategoryItem[] getMeta() {
        return new MetaCategoryItem[]{metaBaseBack, metaBaseFront,
                metaDetailBack, metaDetailFront};
    }

}
