// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.screens;

import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity<T extends Presenter> extends AppCompatActivity implements AppView {
    protected abstract void onCreate();
    protected abstract T getPresenter();
    public void showProgressDialog(String title) {}
    public void dismissProgressDialog() {}
}
