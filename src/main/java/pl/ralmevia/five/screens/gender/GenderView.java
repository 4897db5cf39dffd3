/*
 * Callbacks the presenter uses to show a gender's name, given as a string resource id, and its
 * picture, or to open the next screen with the chosen gender.
 */
package pl.ralmevia.five.screens.gender;

import android.support.annotation.StringRes;

import pl.ralmevia.five.models.Gender;
import pl.ralmevia.five.screens.AppView;
import pl.ralmevia.ui.gif.simple.SimpleSvg;

public interface GenderView extends AppView {

    void showGenderName(@StringRes int name);

    void showGenderImage(SimpleSvg svg);

    void goToPersonalizationScreen(Gender gender);

}
