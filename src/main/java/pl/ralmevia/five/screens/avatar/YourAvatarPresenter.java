/*
 * Rebuilds the avatar from the current Parse user's stored choices and pushes its meta infos to
 * the view. prepareAvatar starts every category from the gender defaults and then replaces those
 * with the stored 1-based item ids. It adds the neutral facial expression for the chosen face
 * shape, then emits each item's meta, swapping in a hat-compatible hair variant when a hat is
 * worn. onCreate and onResume both run the full rebuild, while onStart and onStop do nothing.
 */
package pl.ralmevia.five.screens.avatar;

import com.parse.ParseUser;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import pl.ralmevia.five.models.Category;
import pl.ralmevia.five.models.Gender;
import pl.ralmevia.five.models.items.Accessories;
import pl.ralmevia.five.models.items.Beard;
import pl.ralmevia.five.models.items.CategoryItem;
import pl.ralmevia.five.models.items.Clothes;
import pl.ralmevia.five.models.items.FaceShape;
import pl.ralmevia.five.models.items.Hair;
import pl.ralmevia.five.models.items.HairColor;
import pl.ralmevia.five.models.items.Mimicry;
import pl.ralmevia.five.models.items.Nose;
import pl.ralmevia.five.models.items.SkinColor;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;

public class YourAvatarPresenter implements YourAvatarContract.Presenter {

	private YourAvatarContract.View mView;

	public YourAvatarPresenter(YourAvatarContract.View yourAvatarView) {
		mView = yourAvatarView;
	}

	@Override
	public void onCreate() {
		prepareAvatar();
	}

	@Override
	public void onResume() {
		prepareAvatar();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	/**
	 * Pushes the items onto a new stack in argument order, so the first item sits at index 0.
	 */
	private static Stack<CategoryItem> prepareItems(CategoryItem... items) {
		Stack<CategoryItem> selected = new Stack<>();
		Collections.addAll(selected, items);
		return selected;
	}

	private void addMetaForItem(CategoryItem item) {
		for (MetaInfoPair i : item.getMeta()) {
			mView.addMetaInfo(i);
		}
	}

	private void prepareAvatar() {
		ParseUser user = ParseUser.getCurrentUser();
		// avatar_gender holds a Gender ordinal, not a 1-based id.
		Gender mGender = Gender.values()[user.getInt("avatar_gender")];
		Map<Category, Stack<CategoryItem>> mCategoryValues = new HashMap<Category, Stack<CategoryItem>>();
		// Every category gets an empty stack first, so the later lookups never find a missing key,
		// and fillGenderDefaults then receives the whole map.
		for (Category c : Category.values()) {
			mCategoryValues.put(c, new Stack<CategoryItem>());
		}
		Gender.fillGenderDefaults(mCategoryValues, mGender);
		// Accessories are stored as a list of 1-based ids; null entries and entries of 0 or less
		// are skipped.
		List<Integer> items = user.getList(Category.ACCESSORIES.tableName);
		if (items != null && items.size() > 0) {
			List<CategoryItem> accessoriesItems = new LinkedList<>();
			int count;
			for (Integer itemId : items) {
				if (itemId != null && itemId > 0) {
					accessoriesItems.add(Accessories.values()[itemId - 1]);
				}
			}
			count = 0;
			// each accessory gets its own consecutive layer starting at ACCESSORIES_1
			for (CategoryItem ci : accessoriesItems) {
				// MetaInfo constants are taken in order from ACCESSORIES_1, so ids [2, 5] put
				// Accessories.values()[1] on ACCESSORIES_1 and values()[4] on ACCESSORIES_2; the
				// slot is written onto the item's first meta pair.
				ci.getMeta()[0].setMetaInfo(MetaInfo.values()[MetaInfo.ACCESSORIES_1.ordinal() + count++]);
			}
			mCategoryValues.put(Category.ACCESSORIES, prepareItems(accessoriesItems.toArray(new CategoryItem[0])));
		}
		// Each single-choice category below stores a 1-based id, and a value of 0 or less keeps
		// the gender default; for example, a stored nose of 3 becomes Nose.values()[2].
		int i = user.getInt(Category.CLOTHES.tableName);
		if (i > 0) {
			Clothes c = Clothes.values()[i - 1];
			// Clothes meant for the other gender are ignored, which leaves the default in place.
			if (c.getGender() == null || c.getGender() == mGender)
				mCategoryValues.put(Category.CLOTHES, prepareItems(Clothes.values()[i - 1]));
		}
		i = user.getInt(Category.FACE_SHAPE.tableName);
		if (i > 0) {
			mCategoryValues.put(Category.FACE_SHAPE, prepareItems(FaceShape.values()[i - 1]));
		}
		i = user.getInt(Category.BEARD.tableName);
		// A stored beard is applied only to a male avatar.
		if (i > 0 && mGender==Gender.MALE) {
			mCategoryValues.put(Category.BEARD, prepareItems(Beard.values()[i - 1]));
		}
		i = user.getInt(Category.HAIR.tableName);
		if (i > 0) {
			// A hair id beyond the number of hairs falls back to the first hair, id 1.
			if (i > Hair.values().length) i = 1;
			Hair c = Hair.values()[i - 1];
			if (c.getGender() == null || c.getGender() == mGender)
				mCategoryValues.put(Category.HAIR, prepareItems(Hair.values()[i - 1]));
		}
		i = user.getInt(Category.HAIR_COLOR.tableName);
		if (i > 0) {
			mCategoryValues.put(Category.HAIR_COLOR, prepareItems(HairColor.values()[i - 1]));
		}
		i = user.getInt(Category.NOSE.tableName);
		if (i > 0) {
			mCategoryValues.put(Category.NOSE, prepareItems(Nose.values()[i - 1]));
		}
		i = user.getInt(Category.SKIN_COLOR.tableName);
		if (i > 0) {
			mCategoryValues.put(Category.SKIN_COLOR, prepareItems(SkinColor.values()[i - 1]));
		}
		try {
			// Takes the first face shape on the FACE_SHAPE stack, so that stack must hold a
			// FaceShape from either the defaults or the stored choice.
			for (MetaInfoPair ip : Mimicry.NEUTRAL.getMetaForGender(mGender, (FaceShape) mCategoryValues.get(Category.FACE_SHAPE).get(0), 0)) {
				mView.addMetaInfo(ip);
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		// HashMap values come back in no fixed order, and the meta infos reach the view in that
		// order.
		for (List<CategoryItem> item : mCategoryValues.values()) {
			for (CategoryItem ci : item) {
				if (ci instanceof Hair) {
					boolean anyHat = false;
					for (CategoryItem accessory : mCategoryValues.get(Category.ACCESSORIES)) {
						Accessories a = (Accessories) accessory;
						// The first accessory that is a hat, when the hair has a forHats variant,
						// switches to that variant's meta and ends the search; with no hat, or
						// with no variant, the normal hair meta is used.
						if (a.isHat && ((Hair) ci).forHats != null) {
							anyHat = true;
							for (MetaInfoPair ii : ((Hair) ci).forHats.getMeta()) {
								mView.addMetaInfo(ii);
							}
							break;
						}
					}
					if (!anyHat)
						addMetaForItem(ci);
				} else {
					addMetaForItem(ci);
				}
			}
		}
	}


}
