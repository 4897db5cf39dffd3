package pl.ralmevia.five.screens;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import butterknife.ButterKnife;

import pl.ralmevia.ui.annotations.ContentView;

/**
 * Base of the presenter screens: the layout comes from the ContentView annotation, the views are
 * bound, then the subclass's onCreate() runs before the presenter's, and the lifecycle is forwarded
 * to the presenter.
 */
public abstract class BaseActivity<T extends Presenter> extends AppCompatActivity implements AppView {

    private ProgressDialog mProgressDialog;
    private boolean mProgressDialogReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read from the concrete screen class; a screen without it fails here, before any view
        // exists.
        ContentView cv = getClass().getAnnotation(ContentView.class);
        if (cv == null) {
            throw new RuntimeException("ContentView not set");
        }
        // The int overload, so that the toolbar screens look up their views in it.
        setContentView(cv.value());
        // Binding needs the inflated layout, so it comes after setContentView.
        ButterKnife.bind(this);

        // The screen prepares itself (and hands its presenter what it needs) before the presenter
        // starts.
        onCreate();
        getPresenter().onCreate(this);
    }

    /**
     * Must leave getPresenter() able to return the presenter, which is used right after it.
     */
    protected abstract void onCreate();

    protected abstract T getPresenter();

    @Override
    protected void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    protected void onPause() {
        // Teardown mirrors setup: the presenter stops before the framework's own onPause and
        // onDestroy.
        getPresenter().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        getPresenter().onDestroy();
        super.onDestroy();
    }

    private void setupProgressDialog(String message) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);

        if (!TextUtils.isEmpty(message))
            mProgressDialog.setMessage(message);

        mProgressDialogReady = true;
    }

    @Override
    public void showProgressDialog(final String title) {
        // May be called from any thread; the dialog is built once on the UI thread and reused, and
        // an empty title keeps the previous message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mProgressDialogReady) {
                    setupProgressDialog(title);
                } else if (!TextUtils.isEmpty(title)) {
                    mProgressDialog.setMessage(title);
                }

                if (!mProgressDialog.isShowing())
                    mProgressDialog.show();
            }
        });
    }

    @Override
    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
            }
        });
    }
}
