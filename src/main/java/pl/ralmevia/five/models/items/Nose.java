/*
 * Enumerates the nose shapes offered in the avatar editor, each built once from a small SVG used
 * on the avatar and a larger SVG used as its preview. The constructor loads both assets from
 * customize/nose/, wraps the small one as this nose's NOSE meta item and puts the preview into a
 * one-frame drawable. getId is 1-based, so a stored choice of 0 can mean that no nose was picked.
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

public enum Nose implements CategoryItem {
	NOSE_0("nose_0.svg", "big_nose_0.svg"),
	NOSE_1("nose_1.svg", "big_nose_1.svg"),
	NOSE_2("nose_2.svg", "big_nose_2.svg"),
	NOSE_3("nose_3.svg", "big_nose_3.svg"),
	NOSE_4("nose_4.svg", "big_nose_4.svg"),
	NOSE_5("nose_5.svg", "big_nose_5.svg"),
	NOSE_6("nose_6.svg", "big_nose_6.svg"),
	NOSE_7("nose_7.svg", "big_nose_7.svg"),
	NOSE_8("nose_8.svg", "big_nose_8.svg"),
	NOSE_9("nose_9.svg", "big_nose_9.svg"),
	NOSE_10("nose_10.svg", "big_nose_10.svg");

	public DrawableContract.IDrawableLayer image;
	public DrawableContract.IDrawableObject oneSvg;
	public MetaCategoryItem meta;

	Nose(String image, String displayImagePath) {
		int detailColor = Color.parseColor("#CACCBA");
		List<DrawableContract.IDrawableLayer> active = new LinkedList<>();
		if (image != null) {
			this.image = new SimpleSvgLayer("customize/nose/" + image, true);
			// meta stays null when image is null, and getMeta then returns an array holding null,
			// which the avatar view skips.
			meta = new MetaCategoryItem(MetaInfo.NOSE, new DrawableContract.IDrawableLayer[]{this.image}, MetaInfo.SKIN_COLOR, 0, detailColor);
		}
		// The preview prefers the big asset and falls back to the avatar layer itself when no
		// preview path is given.
		if (displayImagePath != null) {
			DrawableContract.IDrawableLayer displayImage = new SimpleSvgLayer("customize/nose/" + displayImagePath, true);
			active.add(displayImage);
		} else if (this.image != null) {
			active.add(this.image);
		}
		oneSvg = new SimpleSvg(null,
						new SimpleSvgFrame(100, active.toArray(new DrawableContract.IDrawableLayer[0]))
		);
	}

	@Override
	public DrawableContract.IDrawableObject getSvg() {
		return oneSvg;
	}

	@Override
	public Category getCategory() {
		return Category.NOSE;
	}

	@Override
	public MetaCategoryItem[] getMeta() {
		return new MetaCategoryItem[]{meta};
	}

	@Override
	public Gender getGender() {
		return null;
	}

	@Override
	public int getId() {
		// 1-based: NOSE_0 has id 1, so a stored value of 3 maps back through values()[3 - 1] to
		// NOSE_2.
		return ordinal() + 1;
	}
}
