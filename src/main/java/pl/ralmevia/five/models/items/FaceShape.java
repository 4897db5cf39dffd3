/*
 * Lists face shapes shared by both genders, each loading one SVG from customize/face_shape. The
 * constructor builds a single-frame drawable whose layer is recolored from the default SkinColor's
 * meta. It also builds a meta entry tagged FACE_SHAPE that references SKIN_COLOR with the same two
 * artwork colors.
 */
package pl.ralmevia.five.models.items;

import android.graphics.Color;

import java.util.LinkedList;
import java.util.List;

import pl.ralmevia.five.models.Category;
import pl.ralmevia.five.models.Gender;
import pl.ralmevia.ui.gif.DrawableContract;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;
import pl.ralmevia.ui.gif.simple.MetaCategoryItem;
import pl.ralmevia.ui.gif.simple.SimpleSvg;
import pl.ralmevia.ui.gif.simple.SimpleSvgFrame;
import pl.ralmevia.ui.gif.simple.SimpleSvgLayer;

public enum FaceShape implements CategoryItem {
    SHAPE_1("face_shape_1.svg", SkinColor.COLOR_6),
    SHAPE_2("face_shape_2.svg", SkinColor.COLOR_6),
    SHAPE_3("face_shape_3.svg", SkinColor.COLOR_6),
    SHAPE_4("face_shape_4.svg", SkinColor.COLOR_6),
    SHAPE_5("face_shape_5.svg", SkinColor.COLOR_6),
    SHAPE_6("face_shape_6.svg", SkinColor.COLOR_6),
    SHAPE_7("face_shape_7.svg", SkinColor.COLOR_6),
    SHAPE_8("face_shape_8.svg", SkinColor.COLOR_6);

    public DrawableContract.IDrawableLayer image;
    public MetaCategoryItem meta;
    /**
     * Skin color used for the baked-in replacement. Every constant passes COLOR_6, the same value
     * Gender.getDefSkinColor returns.
     */
    public SkinColor defColor;
    public DrawableContract.IDrawableObject oneSvg;

    FaceShape(String image, SkinColor defColor) {
        this.defColor = defColor;
        // Main and detail colors of the face artwork. Both go unchanged to the meta entry and to
        // the frame's ColorReplacement, so the two agree on the colors involved.
        final int mainColor = Color.parseColor("#D8DBCA");
        final int detailColor = Color.parseColor("#CACCBA");
        List<DrawableContract.IDrawableLayer> active = new LinkedList<>();
        if(image!=null){
            this.image = new SimpleSvgLayer("customize/face_shape/"+image, true);
            active.add(this.image);
            this.meta = new MetaCategoryItem(MetaInfo.FACE_SHAPE, new DrawableContract.IDrawableLayer[]{this.image}, MetaInfo.SKIN_COLOR, mainColor, detailColor);

        }
        SimpleSvgFrame frame = new SimpleSvgFrame(100, active.toArray(new DrawableContract.IDrawableLayer[0]));
        if(this.image != null) {
            frame.addCss(this.image, new SimpleSvgFrame.ColorReplacement(defColor.meta, mainColor, detailColor));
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
        return Category.FACE_SHAPE;
    }

    @Override
    public MetaInfoPair[] getMeta() {
        return new MetaInfoPair[]{meta};
    }

    @Override
    public Gender getGender() {
        // Null marks every shape as available to both genders in Category.getItems.
        return null;
    }

    @Override
    public int getId() {
        // Ids run 1 to 8 in declaration order, so SHAPE_1 is 1 and SHAPE_8 is 8.
        return ordinal() + 1;
    }
}
