/*
 * Gives activities a toolbar taken from their own layout. Once a layout is set, it finds the
 * toolbar and a navigation icon view and installs the toolbar as the support action bar.
 * Subclasses can then change that icon and its click handler.
 */
package pl.ralmevia.five.screens.toolbar;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import pl.ralmevia.five.R;
import pl.ralmevia.five.screens.BaseActivity;
import pl.ralmevia.five.screens.Presenter;

public abstract class ToolbarActivity<T extends Presenter> extends BaseActivity<T> {

    private Toolbar toolbar;
    private ImageView navigationIcon;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The views only exist after the layout is inflated, so the lookups must follow this super
        // call, and the icon setters need a layout that holds both ids.
        super.setContentView(layoutResID);
        toolbar = (Toolbar) findViewById(R.id.toolbar_layout);
        navigationIcon = (ImageView) findViewById(R.id.toolbar_icon);
        setSupportActionBar(toolbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setNavigationIcon(@DrawableRes int drawable) {
        navigationIcon.setImageResource(drawable);
    }

    public void setOnNavigationIconClick(View.OnClickListener onClickListener) {
        navigationIcon.setOnClickListener(onClickListener);
    }

    @Override
    protected void onDestroy() {
        // References are dropped before the base class tears down, so the destroyed views are not
        // held.
        toolbar = null;
        navigationIcon = null;
        super.onDestroy();
    }
}
