/*
 * Enumerates the avatar skin colors, each a main and a detail color parsed once when the enum
 * loads. The meta item carries both colors under the SKIN_COLOR slot for the avatar layers. getSvg
 * instead returns a circle built from the main color alone, which serves as the item's selectable
 * preview.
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

public enum SkinColor implements CategoryItem {
	COLOR_1(Color.parseColor("#FFCB99"), Color.parseColor("#EAAA75")),
	COLOR_2(Color.parseColor("#F9E2A0"), Color.parseColor("#EFCC7F")),
	COLOR_3(Color.parseColor("#8D6E63"), Color.parseColor("#795548")),
	COLOR_4(Color.parseColor("#FFDFB8"), Color.parseColor("#EDC4A0")),
	COLOR_5(Color.parseColor("#E0CEA0"), Color.parseColor("#D8C08B")),
	COLOR_6(Color.parseColor("#D8DBCA"), Color.parseColor("#CACCBA")),
	COLOR_7(Color.parseColor("#FED76F"), Color.parseColor("#FCC447")),
	COLOR_8(Color.parseColor("#F7C6B0"), Color.parseColor("#F9B693")),
	COLOR_9(Color.parseColor("#C68D63"), Color.parseColor("#AA7957")),
	COLOR_10(Color.parseColor("#FFDAB6"), Color.parseColor("#EFC4A3")),
	COLOR_11(Color.parseColor("#7C4B2A"), Color.parseColor("#6A4027"));

	public MetaColorItem meta;
	private CircleObject circleObject;

	SkinColor(int colorMain, int colorDetail) {
		meta = new MetaColorItem(MetaInfo.SKIN_COLOR, colorMain, colorDetail);
		circleObject = new CircleObject(colorMain);
	}

	@Override
	public DrawableContract.IDrawableObject getSvg() {
		return circleObject;
	}

	@Override
	public Category getCategory() {
		return Category.SKIN_COLOR;
	}

	@Override
	public MetaInfoPair[] getMeta() {
		// A fresh one-element array on each call, always holding the same meta instance.
		return new MetaInfoPair[]{meta};
	}

	@Override
	public Gender getGender() {
		// No gender restriction, and the avatar presenter applies skin color without any gender
		// check.
		return null;
	}

	@Override
	public int getId() {
		// 1-based id: COLOR_1 is 1, so it matches stored values where 0 means no choice was made.
		return ordinal() + 1;
	}
}
