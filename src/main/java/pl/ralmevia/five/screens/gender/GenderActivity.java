/*
 * Runs the gender-choice screen. Clicks on the previous and next buttons and on the avatar go to a
 * GenderPresenterImpl that this activity owns. The presenter calls back through GenderView to
 * update the label and picture, or to move on to the personalization screen. The toolbar is set up
 * in onCreate, and both its navigation and menu icons act as back.
 */
package pl.ralmevia.five.screens.gender;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import pl.ralmevia.five.R;
import pl.ralmevia.five.models.Gender;
import pl.ralmevia.five.screens.personalization.PersonalizationActivity;
import pl.ralmevia.five.screens.toolbar.ToolbarTitleActivity;
import pl.ralmevia.ui.annotations.ContentView;
import pl.ralmevia.ui.gif.GifView;
import pl.ralmevia.ui.gif.simple.SimpleSvg;

@ContentView(R.layout.activity_gender)
public class GenderActivity extends ToolbarTitleActivity<GenderPresenter> implements GenderView {

    /**
     * Created during field initialization with this activity as its view, and getPresenter hands
     * out this same instance.
     */
    private GenderPresenter presenter = new GenderPresenterImpl(this);
    @BindView(R.id.personalization_avatar) GifView mAvatar;
    @BindView(R.id.gender_load) ProgressBar mGenderProgress;
    @BindView(R.id.gender_name) TextView mGenderName;

    @OnClick(R.id.gender_prev)
    public void onPrevGender() {
        presenter.onPreviousGender();
    }

    @OnClick(R.id.gender_next)
    public void onNextGender() {
        presenter.onNextGender();
    }

    @OnClick(R.id.personalization_avatar)
    public void onGoToPersonalizationClick() {
        presenter.onGoToPersonalizationScreenClick();
    }

    @Override
    public void onCreate() {
        setNavigationIcon(R.drawable.ic_keyboard_backspace_white_24dp);
        setMenuIcon(R.drawable.ic_highlight_off_white_24dp);
        setTitle(R.string.gender_activity);
        setTitleTextColor(Color.WHITE);
        setOnNavigationIconClick(v -> onBackPressed());
        setOnMenuIconClick(v -> onBackPressed());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void showGenderName(@StringRes int name) {
        this.mGenderName.setText(name);
    }

    @Override
    public void showGenderImage(SimpleSvg svg) {
        // Removes the previous picture at index 0 before adding the new one, so cycling genders
        // replaces the drawing instead of stacking it. The spinner stays visible until the load
        // callback hides it.
        this.mAvatar.removeDrawableObject(0);
        mGenderProgress.setVisibility(View.VISIBLE);
        this.mAvatar.addDrawableObject(svg, () -> {
            mGenderProgress.setVisibility(View.GONE);
        });
        this.mAvatar.invalidate();
    }

    @Override
    public void goToPersonalizationScreen(Gender currentGender) {
        Intent i = new Intent(this, PersonalizationActivity.class);
        // The receiving screen must read the gender under this same "GENDER" key.
        i.putExtra("GENDER", currentGender);
        finish();
        startActivity(i);
    }

    @Override
    protected GenderPresenter getPresenter() {
        return this.presenter;
    }
}
