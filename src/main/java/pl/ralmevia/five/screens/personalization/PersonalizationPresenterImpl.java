/*
 * Runs the avatar personalization screen by keeping one stack of chosen items per category,
 * loading the current Parse user's saved choices in onCreate and writing them back in
 * onSaveClicked. Each chosen item supplies MetaInfoPair layers that are added to or removed from
 * the view as the selection changes. The active category's stack is aliased through
 * currentSelection, so edits made in onItemSelected change the map directly. onGenderSelected must
 * come before onCreate, because defaults, clothes and hair filtering, and beard handling all read
 * mGender. Hair switches to a hat variant whenever any selected accessory is a hat.
 */
package pl.ralmevia.five.screens.personalization;

import android.content.Context;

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
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;
import pl.ralmevia.ui.gif.simple.MetaCategoryItem;

public class PersonalizationPresenterImpl implements PersonalizationPresenter {

    private PersonalizationView mView;

    // currently selected category
    private Category mCategory = Category.FACE_SHAPE;
    /**
     * Stays null until onGenderSelected is called, and no default is set here.
     */
    private Gender mGender;
    /**
     * Points to the same stack as mCategoryValues.get(mCategory), and refreshCategory reassigns
     * it. Index 0 holds the newest pick because items are inserted with add(0, ...), while pop()
     * removes the last and oldest one.
     */
    private Stack<CategoryItem> currentSelection;
    // values for each category
    private Map<Category, Stack<CategoryItem>> mCategoryValues = new HashMap<>();

    public PersonalizationPresenterImpl(PersonalizationView view) {
        mView = view;

        // An empty stack is created for every category so that later get(...) calls never return
        // null.
        for (Category category : Category.values()) {
            mCategoryValues.put(category, new Stack<CategoryItem>());
        }
    }

    @SuppressWarnings("unchecked")
    private static Stack<CategoryItem> prepareItems(CategoryItem... items) {
        Stack<CategoryItem> values = new Stack<>();
        Collections.addAll(values, items);
        return values;
    }

    @Override
    public void onCreate(Context context) {
        // Runs before the saved values are read, so any category that is put below overrides what
        // this call placed in the map.
        Gender.fillGenderDefaults(mCategoryValues, mGender);

        ParseUser user = ParseUserUtils.getCurrentUser();

        if(user!=null) {

            // Saved ids are 1-based and 0 or null is skipped. For example, [3, 0, 1] becomes
            // Accessories.values()[2] followed by values()[0].
            List<Integer> accessories = user.getList(Category.ACCESSORIES.tableName);

            if (accessories != null && accessories.size() > 0) {
                List<CategoryItem> items = new LinkedList<CategoryItem>();
                for (Integer accessory : accessories) {
                    if (accessory != null && accessory > 0) {
                        items.add(Accessories.values()[accessory - 1]);
                    }
                }

                // Gives each accessory a sequential layer slot: the first gets ACCESSORIES_1, the
                // second gets the next MetaInfo constant, and so on.
                int t = 0;
                for (CategoryItem item : items) {
                    item.getMeta()[0].setMetaInfo(MetaInfo.values()[MetaInfo.ACCESSORIES_1.ordinal() + t]);
                    t++;
                }
                mCategoryValues.put(Category.ACCESSORIES, prepareItems(items.toArray(new CategoryItem[0])));
            }
            // getInt returns 0 when nothing is stored, so only positive 1-based ids are used.
            // Clothes are kept only if they are gender-neutral or match mGender.
            int clothes = user.getInt(Category.CLOTHES.tableName);
            if (clothes > 0) {
                Clothes c = Clothes.values()[clothes - 1];
                if (c.getGender() == null || c.getGender() == mGender) {
                    mCategoryValues.put(Category.CLOTHES, prepareItems(Clothes.values()[clothes - 1]));
                }
            }
            int faceshape = user.getInt(Category.FACE_SHAPE.tableName);
            if (faceshape > 0) {
                mCategoryValues.put(Category.FACE_SHAPE, prepareItems(FaceShape.values()[faceshape - 1]));
            }
            int beard = user.getInt(Category.BEARD.tableName);
            // Saved beards are restored only for MALE. Otherwise the stack keeps whatever the
            // defaults left in it.
            if (beard > 0 && mGender == Gender.MALE) {
                mCategoryValues.put(Category.BEARD, prepareItems(Beard.values()[beard - 1]));
            }
            int hair = user.getInt(Category.HAIR.tableName);
            if (hair > 0) {
                // An id above the enum size falls back to the first hair. For example, a stored 12
                // with 10 styles uses index 0.
                if (hair > Hair.values().length)
                    hair = 1;
                Hair c = Hair.values()[hair - 1];
                if (c.getGender() == null || c.getGender() == mGender) {
                    mCategoryValues.put(Category.HAIR, prepareItems(Hair.values()[hair - 1]));
                }
            }
            int hairColor = user.getInt(Category.HAIR_COLOR.tableName);
            if (hairColor > 0) {
                mCategoryValues.put(Category.HAIR_COLOR, prepareItems(HairColor.values()[hairColor - 1]));
            }
            int nose = user.getInt(Category.NOSE.tableName);
            if (nose > 0) {
                mCategoryValues.put(Category.NOSE, prepareItems(Nose.values()[nose - 1]));
            }
            int skin = user.getInt(Category.SKIN_COLOR.tableName);
            if (skin > 0) {
                mCategoryValues.put(Category.SKIN_COLOR, prepareItems(SkinColor.values()[skin - 1]));
            }
        }

        try {
            // Adds the neutral expression layers for the face shape at index 0, so the FACE_SHAPE
            // stack must already hold an item here.
            for(MetaInfoPair ci : Mimicry.NEUTRAL.getMetaForGender(mGender, (FaceShape) mCategoryValues.get(Category.FACE_SHAPE).get(0), 0) ){
                mView.addMetaInfo(ci);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Sets currentSelection and fills the view's item list for the starting category.
        refreshCategory();

        // Draws every restored item. Hair uses its forHats layers instead of its own when some
        // accessory is a hat and that hair has a hat variant.
        for ( List<CategoryItem> category : mCategoryValues.values() ){
            for( CategoryItem ci : category ){
                if( ci instanceof Hair ) {
                    boolean hat = false;
                    for (CategoryItem item : mCategoryValues.get(Category.ACCESSORIES)) {
                        Accessories a = ((Accessories) item);
                        if( a.isHat ) {
                            if ( ((Hair) ci).forHats != null ) {
                                hat = true;
                                for (MetaInfoPair i : ((Hair) ci).forHats.getMeta()) {
                                    mView.addMetaInfo(i);
                                }
                                break;
                            }
                        }
                    }
                    if ( !hat )
                        addMetaForItem( ci );
                }else {
                    addMetaForItem( ci );
                }
            }
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        mView = null;
    }

    @Override
    public void onNextCategory() {
        // Moves to the next category and always shows the left arrow. The right arrow is hidden on
        // reaching the last category.
        int ordinal = mCategory.ordinal();
        int next = ordinal + 1;
        mView.setLeftArrowVisibility(true);
        if (next < Category.values().length) {
            mCategory = Category.values()[next];
            // Female avatars skip BEARD by recursing once more, and the nested call handles
            // refreshing and arrow visibility.
            if( mGender == Gender.FEMALE && mCategory == Category.BEARD )
                onNextCategory();
            else
                refreshCategory();
            if (next == Category.values().length - 1)
                mView.setRightArrowVisibility(false);
        }
    }

    @Override
    public void onPreviousCategory() {
        int ordinal = mCategory.ordinal();
        int next = ordinal - 1;
        mView.setRightArrowVisibility(true);
        if (next >= 0) {
            mCategory = Category.values()[next];
            // The left arrow is hidden at index 0 before the BEARD check, so the recursive call
            // can still run after hiding it.
            if (next == 0) {
                mView.setLeftArrowVisibility(false);
            }
            if( mGender == Gender.FEMALE && mCategory == Category.BEARD )
                onPreviousCategory();
            else
                refreshCategory();
        }
    }

    @Override
    public void onItemSelected(CategoryItem item, int position) {
        // Tapping an item that is already selected deselects it. The category's default item
        // cannot be deselected, so that tap does nothing.
        boolean select = true;
        if (currentSelection.contains(item)) {
            select = false;
            CategoryItem def = Gender.getDefValueForCategory(mGender, mCategory);
            // deselecting the default value is not permitted
            if (mCategory.hasDefValue && item == def) {
                return;
            }
        }

        CategoryItem toDeselect = null;
        CategoryItem nextDefault = null;
        CategoryItem toDeselectDuplicate = null;
        if (select) {
            // Exception for accessories
            if (mCategory == Category.ACCESSORIES) {
                // Removes an already-selected accessory of the same kind, as decided by
                // handleDuplicate, so the new one replaces it.
                toDeselectDuplicate = handleDuplicate( item );
            }
            // deselect item if exceeding the limit
            if (currentSelection.size() >= mCategory.possibleSelections) {
                toDeselect = currentSelection.pop();
            }
            currentSelection.add(0, item);
        } else {
            currentSelection.removeElement(item);

            toDeselect = item;

            // if item is removed and no others are chosen, then select default value (if applicable)
            if (mCategory.hasDefValue && currentSelection.size() == 0) {
                // When the last item is removed from a category that has a default, the default
                // becomes the selection, and item now refers to it so its layers are added.
                item = Gender.getDefValueForCategory(mGender, mCategory);
                currentSelection.add(0, item);
            }
        }

        mView.refreshItems();

        if (toDeselect != null) {
            for (MetaInfoPair i : toDeselect.getMeta()) {
                mView.removeMetaInfo(i);
            }
            if( toDeselect instanceof Hair && ((Hair) toDeselect).forHats != null ){
                for (MetaInfoPair i : ((Hair) toDeselect).forHats.getMeta()) {
                    mView.removeMetaInfo(i);
                }
            }
        }
        if (toDeselectDuplicate != null) {
            for (MetaInfoPair i : toDeselectDuplicate.getMeta()) {
                mView.removeMetaInfo(i);
            }
            if( toDeselectDuplicate instanceof Hair && ((Hair) toDeselectDuplicate).forHats != null ){
                for (MetaInfoPair i : ((Hair) toDeselectDuplicate).forHats.getMeta()) {
                    mView.removeMetaInfo(i);
                }
            }
        }
        // Skips adding layers when item is the one just deselected. That happens on a plain
        // deselect where no default replaced it.
        if (item != null && (toDeselect == null || toDeselect != item)) {
            for (MetaInfoPair i : item.getMeta()) {
                mView.addMetaInfo(i);
            }
        }
        // Renumbers the accessory slots after every accessory change, so the newest pick at index
        // 0 takes ACCESSORIES_1.
        if( mCategory == Category.ACCESSORIES ){
            int t = 0;
            for (CategoryItem i : currentSelection) {
                i.getMeta()[0].setMetaInfo(MetaInfo.values()[MetaInfo.ACCESSORIES_1.ordinal() + t]);
                t++;
            }
        }
        if( mCategory == Category.FACE_SHAPE ) {
            try {
                // Re-applies the neutral expression layers computed for the face shape now at
                // index 0, which keeps them in line with the newly chosen shape.
                for (MetaInfoPair i : Mimicry.NEUTRAL.getMetaForGender(mGender, (FaceShape) mCategoryValues.get(Category.FACE_SHAPE).get(0), 0)) {
                    mView.removeMetaInfo(i);
                    mView.addMetaInfo(i);
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // A hair or accessory change may switch between the normal hair layers and the hat
        // variant. The first hat found is enough.
        if( mCategory == Category.HAIR || mCategory == Category.ACCESSORIES ){
            boolean isHat = false;
            for( CategoryItem i : mCategoryValues.get(Category.ACCESSORIES) ){
                Accessories a = (Accessories)i;
                if( a.isHat ){
                    isHat = true;
                    tryToChangeHairsForHat();
                    break;
                }
            }
            if( !isHat ){
                tryToChangeHairsForNotHat();
            }
        }
    }

    /**
     * Swaps the hair at index 0 of the HAIR stack to its hat variant. Hair without forHats keeps
     * its normal layers.
     */
    private void tryToChangeHairsForHat() {
        final Hair hair = (Hair) mCategoryValues.get(Category.HAIR).get(0);
        if( hair != null ){
            if( hair.forHats != null ){
                for(MetaInfoPair mip : hair.getMeta()) {
                    mView.removeMetaInfo(mip);
                }
                for(MetaInfoPair mip : hair.forHats.getMeta()) {
                    mView.addMetaInfo(mip);
                }
            }
        }
    }

    /**
     * Reverses the hat swap by removing any forHats layers and adding the hair's own layers again.
     */
    private void tryToChangeHairsForNotHat() {
        final Hair hair = (Hair) mCategoryValues.get(Category.HAIR).get(0);
        if( hair != null ){
            if( hair.forHats != null ){
                for(MetaInfoPair mip : hair.forHats.getMeta()) {
                    mView.removeMetaInfo(mip);
                }
            }
            for(MetaInfoPair mip : hair.getMeta()) {
                mView.addMetaInfo(mip);
            }
        }
    }

    @Override
    public void onGenderSelected(Gender gender) {
        // Must be called before onCreate, which reads mGender.
        mGender = gender;
    }

    @Override
    public void onSaveClicked() {
        // Saves the avatar state to the current user. Accessories become a list of ids, other
        // categories store the id of the item at index 0, and empty categories have their column
        // removed.
        ParseUser user = ParseUserUtils.getCurrentUser();
        if(user!=null) {
            if( mGender != null )
                user.put("avatar_gender", mGender.ordinal());

            if( mCategoryValues != null ) {
                for(Map.Entry<Category, Stack<CategoryItem>> e : mCategoryValues.entrySet()) {
                    Category category = e.getKey();
                    Stack<CategoryItem> value = e.getValue();
                    if( category != null && category.tableName != null && value != null && value.size() > 0 ) {
                        if( category == Category.ACCESSORIES ) {
                            List<Integer> items = new LinkedList<Integer>();
                            for( CategoryItem item : value ){
                                if( item != null )
                                    items.add( item.getId() );
                            }
                            // The old list is removed before addAll, so the saved list holds
                            // exactly the current accessories.
                            user.remove(category.tableName);
                            user.addAll(category.tableName, items);
                        } else{
                            if( value.get(0) != null )
                                user.put( category.tableName, value.get(0).getId() );
                            else
                                user.remove( category.tableName );
                        }
                    } else {
                        if (category != null && category.tableName != null) {
                            user.remove(category.tableName);
                        }
                    }
                }
            }

            // Saves asynchronously, and no result is reported back to the view.
            user.saveInBackground();
        }
    }

    @Override
    public boolean onSelectionCheck(CategoryItem item) {
        return currentSelection.contains(item);
    }

    private void refreshCategory() {
        // This assignment is what onItemSelected and onSelectionCheck rely on, so a category must
        // be shown here before those are used.
        currentSelection = mCategoryValues.get(mCategory);
        mView.showCategoryName(mCategory.name);
        mView.showCategoryItems(mCategory.getItems( mGender ), mCategory.possibleSelections);
        mView.refreshItems();
    }

    private void addMetaForItem(CategoryItem item) {
        for (MetaInfoPair i : item.getMeta()) {
            mView.addMetaInfo(i);
        }
    }

    /**
     * Strips digits from the enum name and removes the first selected accessory whose name
     * contains the result. For example, a name like X2 becomes X, which matches X1. It returns the
     * removed item, or null if none matched.
     */
    private CategoryItem handleDuplicate( CategoryItem item ){
        int a;
        String itemName = ((Accessories)item).name().replaceAll("\\d", "");
        for( a = 0; a < currentSelection.size(); a++ ){
            Accessories stackItem = (Accessories) currentSelection.get(a);
            if( stackItem.name().contains(itemName) ){
                CategoryItem toDeselectDuplicate = currentSelection.remove(a);
                return toDeselectDuplicate;
            }
        }

        return null;
    }
}
