/*
 * Lists outfit items, eleven per gender, each loading a front SVG and, for sets 7 and 10, a
 * separate back SVG from customize/clothes. The constructor puts the existing layers into one
 * single-frame drawable and makes a meta entry per layer, tagged CLOTHES_FRONT or CLOTHES_BACK,
 * and getMeta hands both out. Gender is fixed per item, so Category.getItems gives each gender
 * only its own eleven.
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

public enum Clothes implements CategoryItem {
    F_CLOTHES_0("female_clothes_0.svg", null, Gender.FEMALE),
    F_CLOTHES_1("female_clothes_1.svg", null, Gender.FEMALE),
    F_CLOTHES_2("female_clothes_2.svg", null, Gender.FEMALE),
    F_CLOTHES_3("female_clothes_3.svg", null, Gender.FEMALE),
    F_CLOTHES_4("female_clothes_4.svg", null, Gender.FEMALE),
    F_CLOTHES_5("female_clothes_5.svg", null, Gender.FEMALE),
    F_CLOTHES_6("female_clothes_6.svg", null, Gender.FEMALE),
    F_CLOTHES_7("female_clothes_front_7.svg", "female_clothes_back_7.svg", Gender.FEMALE),
    F_CLOTHES_8("female_clothes_8.svg", null, Gender.FEMALE),
    F_CLOTHES_9("female_clothes_9.svg", null, Gender.FEMALE),
    F_CLOTHES_10("female_clothes_front_10.svg", "female_clothes_back_10.svg", Gender.FEMALE),
    M_CLOTHES_0("male_clothes_0.svg", null, Gender.MALE),
    M_CLOTHES_1("male_clothes_1.svg", null, Gender.MALE),
    M_CLOTHES_2("male_clothes_2.svg", null, Gender.MALE),
    M_CLOTHES_3("male_clothes_3.svg", null, Gender.MALE),
    M_CLOTHES_4("male_clothes_4.svg", null, Gender.MALE),
    M_CLOTHES_5("male_clothes_5.svg", null, Gender.MALE),
    M_CLOTHES_6("male_clothes_6.svg", null, Gender.MALE),
    M_CLOTHES_7("male_clothes_front_7.svg", "male_clothes_back_7.svg", Gender.MALE),
    M_CLOTHES_8("male_clothes_8.svg", null, Gender.MALE),
    M_CLOTHES_9("male_clothes_9.svg", null, Gender.MALE),
    M_CLOTHES_10("male_clothes_front_10.svg", "male_clothes_back_10.svg", Gender.MALE);

    public Gender gender;
    public DrawableContract.IDrawableLayer back;
    public MetaCategoryItem metaBack;
    public DrawableContract.IDrawableLayer front;
    public MetaCategoryItem metaFront;
    public DrawableContract.IDrawableObject oneSvg;

    Clothes(String front, String back, Gender gender) {
        this.gender = gender;
        List<DrawableContract.IDrawableLayer> active = new LinkedList<>();
        // The back layer is added to the list before the front, so in the frame's layer array it
        // comes first and the front one last. Swapping these blocks changes that order.
        if(back!=null){
            this.back = new SimpleSvgLayer("customize/clothes/"+back, true);
            active.add(this.back);
            metaBack = new MetaCategoryItem(MetaInfo.CLOTHES_BACK, this.back);

        }
        if(front!=null){
            this.front = new SimpleSvgLayer("customize/clothes/"+front, true);
            active.add(this.front);
            metaFront = new MetaCategoryItem(MetaInfo.CLOTHES_FRONT, this.front);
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
        return Category.CLOTHES;
    }

    @Override
    public MetaCategoryItem[] getMeta() {
        // Front meta comes first and back second. For every item without a back file, the second
        // element is null.
        return new MetaCategoryItem[]{metaFront, metaBack};
    }

    @Override
    public Gender getGender() {
        return gender;
    }

    @Override
    public int getId() {
        // Ids start at 1 in declaration order, so F_CLOTHES_0 is 1, F_CLOTHES_10 is 11,
        // M_CLOTHES_0 is 12 and M_CLOTHES_10 is 22. Adding a female item shifts all male ids.
        return ordinal() + 1;
    }
}
