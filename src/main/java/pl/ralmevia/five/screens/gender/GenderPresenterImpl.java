/*
 * Keeps the chosen gender, starting at MALE, and moves it cyclically through Gender's values. Each
 * change, and onCreate, pushes the matching image and name to the view. Going to personalization
 * hands the current gender to the view.
 */
package pl.ralmevia.five.screens.gender;

import android.content.Context;

import pl.ralmevia.five.models.Gender;

public class GenderPresenterImpl implements GenderPresenter {
    private Gender currentGender = Gender.MALE;
    private GenderView view;

    public GenderPresenterImpl(GenderView view) {
        this.view = view;
    }

    @Override
    public void onCreate(Context context) {
        refreshGenderInfo();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Clears the view reference so the presenter no longer holds the screen after it is
        // destroyed.
        view = null;
    }

    @Override
    public void onNextGender() {
        // At the last value, ordinal + 1 equals values().length, so the index wraps to 0. For
        // example, with three values, index 2 goes to 0.
        int nextGenderIndex = currentGender.ordinal() + 1;
        if (nextGenderIndex < Gender.values().length) {
            currentGender = Gender.values()[nextGenderIndex];
            refreshGenderInfo();
        } else {
            currentGender = Gender.values()[0];
            refreshGenderInfo();
        }

    }

    @Override
    public void onPreviousGender() {
        // Stepping back from index 0 gives -1, which wraps to the last value.
        int prevGenderIndex = currentGender.ordinal() - 1;
        if (prevGenderIndex >= 0) {
            currentGender = Gender.values()[prevGenderIndex];
            refreshGenderInfo();
        } else {
            currentGender = Gender.values()[Gender.values().length - 1];
            refreshGenderInfo();
        }
    }

    private void refreshGenderInfo() {
        view.showGenderImage(currentGender.getSvg());
        view.showGenderName(currentGender.name);
    }

    @Override
    public void onGoToPersonalizationScreenClick() {
        view.goToPersonalizationScreen(currentGender);
    }

    @Override
    public void onSaveClicked() {

    }
}
