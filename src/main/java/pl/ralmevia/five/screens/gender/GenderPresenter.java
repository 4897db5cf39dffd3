/*
 * Declares the user actions that the gender screen reports to its presenter, on top of the
 * Presenter lifecycle calls.
 */
package pl.ralmevia.five.screens.gender;

import pl.ralmevia.five.screens.Presenter;

public interface GenderPresenter extends Presenter {

    void onPreviousGender();
    void onNextGender();
    void onGoToPersonalizationScreenClick();
    void onSaveClicked();
}
