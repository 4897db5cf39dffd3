/*
 * Defines the screen the presenter drives: it shows a category's name and items, redraws their
 * selection state, adds or removes avatar layers, and toggles the navigation arrows.
 */
package pl.ralmevia.five.screens.personalization;

import android.support.annotation.StringRes;

import pl.ralmevia.five.models.items.CategoryItem;
import pl.ralmevia.five.screens.AppView;
import pl.ralmevia.ui.gif.MetaInfoPair;

public interface PersonalizationView extends AppView {

    void showCategoryName(@StringRes int resId);

    void showCategoryItems(CategoryItem[] items, int selectionCount);

    void refreshItems();

    void addMetaInfo(MetaInfoPair metaInfo);
    void removeMetaInfo(MetaInfoPair metaInfo);

    void setLeftArrowVisibility(boolean visible);

    void setRightArrowVisibility(boolean visible);

}
