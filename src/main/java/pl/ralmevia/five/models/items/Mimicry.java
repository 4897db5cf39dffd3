/*
 * Defines the facial expressions offered as message elements. Each is tied to a drawable resource
 * and to SVG layers under mimicries/ for eyes, chin, and female and male lips. The constructor
 * builds those layers and their meta items once. prepareBlushing then adds blushing items, one per
 * face shape, for flagged expressions, and an empty placeholder item for every expression.
 * getMetaForGender later clones the items that match a gender and face shape and sets the caller's
 * from value on them.
 */
package pl.ralmevia.five.models.items;

import android.graphics.Color;
import android.support.annotation.DrawableRes;

import java.util.LinkedList;
import java.util.List;

import pl.ralmevia.five.R;
import pl.ralmevia.five.keyboard.MessageElement;
import pl.ralmevia.five.models.Gender;
import pl.ralmevia.ui.gif.DrawableContract;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.simple.MetaCategoryItem;
import pl.ralmevia.ui.gif.simple.SimpleSvgLayer;

public enum Mimicry implements MessageElement {
    NEUTRAL("neutral/eyes.svg", "neutral/chin.svg", "neutral/female_lips.svg",
            "neutral/male_lips.svg", false, R.drawable.neutralny),

    ANGRY("angry/eyes.svg", "angry/chin.svg", "angry/female_lips.svg",
            "angry/male_lips.svg", false, R.drawable.zlosc),

    /**
     * The only constant with hasBlushing true, so it is the only one whose metaBlushing slots are
     * filled.
     */
    FURIOUS("furious/eyes.svg", "furious/chin.svg", "furious/female_lips" +
            ".svg", "furious/male_lips.svg", true, R.drawable.wscieklosc),

    HAPPY("happy/eyes.svg", "happy/chin.svg", "happy/female_lips.svg",
            "happy/male_lips.svg", false, R.drawable.radosc),

    QUESTION("question/eyes.svg", "question/chin.svg", "question/female_lips" +
            ".svg", "question/male_lips.svg", false, R.drawable.pytanie2),

    SAD("sad/eyes.svg", "sad/chin.svg", "sad/female_lips.svg", "sad/male_lips" +
            ".svg", false, R.drawable.smutek_lzy),

    /**
     * Chin is null here, so the chin meta item wraps a null layer.
     */
    SUPRISED("suprised/eyes.svg", null, "suprised/female_lips.svg",
            "suprised/male_lips.svg", false, R.drawable.zaskoczenie),
    ;
    public MetaCategoryItem metaEyes, metaChin, metaFemaleLips, metaMaleLips,
            dummyBlushing;
    /**
     * getMetaForGender indexes this by FaceShape ordinal, so it covers ordinals 0 to 7. Entries
     * stay null for constants without blushing, and that path never reads them.
     */
    public MetaCategoryItem[] metaBlushing = new MetaCategoryItem[8];
    private int mimeRes;
    private boolean hasBlushing;

    Mimicry(String eyes, String chin, String femaleLips, String maleLips,
            boolean hasBlushing, @DrawableRes int mimeRes) {
        this.mimeRes = mimeRes;
        this.hasBlushing = hasBlushing;
        // Each layer stays null when its file name is null, and the meta items below are built
        // from it either way.
        SimpleSvgLayer mEyes = null;
        SimpleSvgLayer mChin = null;
        SimpleSvgLayer mFemaleLips = null;
        SimpleSvgLayer mMaleLips = null;
        if (eyes != null) {
            mEyes = new SimpleSvgLayer("mimicries/" + eyes, true);
        }
        if (chin != null) {
            mChin = new SimpleSvgLayer("mimicries/" + chin, true);
        }
        if (femaleLips != null) {
            mFemaleLips = new SimpleSvgLayer("mimicries/" + femaleLips, true);
        }
        if (maleLips != null) {
            mMaleLips = new SimpleSvgLayer("mimicries/" + maleLips, true);
        }
        final int DEF_MAIN_COLOR = Color.parseColor("#5396A4");
        // Eyes are tagged with HAIR_COLOR and a main colour, and the chin with SKIN_COLOR and a
        // detail colour. The lips use the two-argument form, which takes no colour.
        metaEyes = new MetaCategoryItem(MetaInfo.EYES, new DrawableContract
                .IDrawableLayer[]{mEyes}, MetaInfo.HAIR_COLOR, DEF_MAIN_COLOR, 0);
        metaChin = new MetaCategoryItem(MetaInfo.CHIN, new DrawableContract
                .IDrawableLayer[]{mChin}, MetaInfo.SKIN_COLOR, 0, DEF_MAIN_COLOR);
        metaFemaleLips = new MetaCategoryItem(MetaInfo.LIPS, mFemaleLips);
        metaMaleLips = new MetaCategoryItem(MetaInfo.LIPS, mMaleLips);
        prepareBlushing(hasBlushing);
    }

    private void prepareBlushing(boolean hasBlushing) {
        // Index i holds face_shape_(i+1)_blushing.svg, so face shape ordinal 0 maps to
        // face_shape_1.
        if (hasBlushing) {
            SimpleSvgLayer mBlushing1 = new SimpleSvgLayer
                    ("mimicries/furious/face_shape_1_blushing.svg", true);
            SimpleSvgLayer mBlushing2 = new SimpleSvgLayer
                    ("mimicries/furious/face_shape_2_blushing.svg", true);
            SimpleSvgLayer mBlushing3 = new SimpleSvgLayer
                    ("mimicries/furious/face_shape_3_blushing.svg", true);
            SimpleSvgLayer mBlushing4 = new SimpleSvgLayer
                    ("mimicries/furious/face_shape_4_blushing.svg", true);
            SimpleSvgLayer mBlushing5 = new SimpleSvgLayer
                    ("mimicries/furious/face_shape_5_blushing.svg", true);
            SimpleSvgLayer mBlushing6 = new SimpleSvgLayer
                    ("mimicries/furious/face_shape_6_blushing.svg", true);
            SimpleSvgLayer mBlushing7 = new SimpleSvgLayer
                    ("mimicries/furious/face_shape_7_blushing.svg", true);
            SimpleSvgLayer mBlushing8 = new SimpleSvgLayer
                    ("mimicries/furious/face_shape_8_blushing.svg", true);
            metaBlushing[0] = new MetaCategoryItem(MetaInfo.BLUSHING, mBlushing1);
            metaBlushing[1] = new MetaCategoryItem(MetaInfo.BLUSHING, mBlushing2);
            metaBlushing[2] = new MetaCategoryItem(MetaInfo.BLUSHING, mBlushing3);
            metaBlushing[3] = new MetaCategoryItem(MetaInfo.BLUSHING, mBlushing4);
            metaBlushing[4] = new MetaCategoryItem(MetaInfo.BLUSHING, mBlushing5);
            metaBlushing[5] = new MetaCategoryItem(MetaInfo.BLUSHING, mBlushing6);
            metaBlushing[6] = new MetaCategoryItem(MetaInfo.BLUSHING, mBlushing7);
            metaBlushing[7] = new MetaCategoryItem(MetaInfo.BLUSHING, mBlushing8);
        }
        // empty layer used when the face shows no blushing
        SimpleSvgLayer mBlushing0 = new SimpleSvgLayer(null,
                true);
        // Built for every constant, so getMetaForGender always has a fallback even when
        // metaBlushing is all null.
        dummyBlushing = new MetaCategoryItem(MetaInfo.BLUSHING, mBlushing0);
    }

    public MetaCategoryItem[] getMetaForGender(Gender gender, FaceShape
            faceShape, int from) throws CloneNotSupportedException {
        // Always returns four items in the order lips, eyes, chin, blushing. Any gender other than
        // MALE, null included, gets the female lips. Blushing comes from metaBlushing only when a
        // face shape is given and the expression has blushing. For example, FURIOUS with a face
        // shape of ordinal 2 yields metaBlushing[2]. Otherwise the dummy item is used.
        List<MetaCategoryItem> items = new LinkedList<>();
        items.add(gender == Gender.MALE ? metaMaleLips.clone() : metaFemaleLips.clone());
        items.add(metaEyes.clone());
        items.add(metaChin.clone());
        if (faceShape != null && hasBlushing)
            items.add(metaBlushing[faceShape.ordinal()].clone());
        else
            items.add(dummyBlushing.clone());
        // setFrom is called on the objects returned by clone, not directly on the items this
        // constant keeps.
        for (MetaCategoryItem item : items) {
            item.setFrom(from);
        }
        return items.toArray(new MetaCategoryItem[0]);
    }

    public int getMimeRes() {
        return mimeRes;
    }

    @Override
    public int getType() {
        // Every expression returns type 1. getDrawableObject returns null, and getDrawable returns
        // the same resource as getMimeRes.
        return 1;
    }

    @Override
    public DrawableContract.IDrawableObject getDrawableObject() {
        return null;
    }

    @Override
    public int getDrawable() {
        return mimeRes;
    }

}
