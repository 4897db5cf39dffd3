/*
 * Adds a title text view and an optional menu icon to the toolbar activity. Both are looked up
 * after the parent has set the layout and the action bar. The setters then change the title text
 * and colour, the menu image and the menu click handler.
 */
package pl.ralmevia.five.screens.toolbar;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.ralmevia.five.R;
import pl.ralmevia.five.screens.Presenter;

public abstract class ToolbarTitleActivity<T extends Presenter> extends ToolbarActivity<T> {

    private TextView title;
    private ImageView menuIcon;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The super call runs first so the parent's lookups and action bar setup finish before
        // this class looks for its own views.
        super.setContentView(layoutResID);
        title = (TextView) findViewById(R.id.toolbar_title);
        menuIcon = (ImageView) findViewById(R.id.toolbar_menu_icon);
    }

    @Override
    public void setTitle(@StringRes int title) {
        this.title.setText(title);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setTitleTextColor(int color) {
        title.setTextColor(color);
    }

    public void setMenuIcon(@DrawableRes int drawable) {
        // The menu icon may start hidden. Setting an image makes it visible, and it is left as it
        // is when already shown.
        if (menuIcon.getVisibility() != View.VISIBLE) {
            menuIcon.setVisibility(View.VISIBLE);
        }
        menuIcon.setImageResource(drawable);
    }

    public void setOnMenuIconClick(View.OnClickListener onClickListener) {
        menuIcon.setOnClickListener(onClickListener);
    }

    @Override
    protected void onDestroy() {
        title = null;
        menuIcon = null;
        super.onDestroy();
    }
}
