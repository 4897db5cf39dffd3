/*
 * Receives the screen's user actions: the gender at start, category stepping from the arrows, item
 * clicks, per-item selection checks from the holders, and saving.
 */
package pl.ralmevia.five.screens.personalization;

import pl.ralmevia.five.models.Gender;
import pl.ralmevia.five.models.items.CategoryItem;
import pl.ralmevia.five.screens.Presenter;

public interface PersonalizationPresenter extends Presenter {
    void onGenderSelected(Gender gender);

    void onNextCategory();

    void onPreviousCategory();

    void onItemSelected(CategoryItem o, int position);

    boolean onSelectionCheck(CategoryItem o);

    void onSaveClicked();
}
