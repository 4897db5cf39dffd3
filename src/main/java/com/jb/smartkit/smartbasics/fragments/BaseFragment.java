/*
 * Fragment counterpart of BaseActivity. onCreateView inflates the ContentView layout, stores the
 * EventBus flag, binds views and then calls the no-argument onCreate hook; onDestroyView releases
 * the binding. Unlike the activity, the dialog methods run on the calling thread. Every call that
 * needs the host activity checks getActivity() first and quietly does nothing while the fragment
 * is detached.
 */
package com.jb.smartkit.smartbasics.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jb.smartkit.smartbasics.activities.BaseActivity;
import com.jb.smartkit.smartbasics.annotations.ContentView;
import com.jb.smartkit.smartbasics.utils.LibUtils;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment {

    private boolean withEventBus = false;
    private ProgressDialog mProgressDialog;
    private boolean mProgressDialogReady;
    /**
     * Static and separate from BaseActivity's toast, so fragment toasts replace only other
     * fragment toasts.
     */
    private static Toast mToast;
    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ContentView cv = LibUtils.getLayoutRes(this);
        // Not attached to the container here, because the fragment framework adds the returned
        // view itself.
        View toReturn = inflater.inflate(cv.value(), container, false);

        withEventBus = cv.withEventBus();
        // The Unbinder is kept so that onDestroyView can release the bindings of this view.
        unbinder = ButterKnife.bind(this, toReturn);
        // The hook runs after binding, so bound views can be used in it; it is separate from
        // Fragment.onCreate(Bundle).
        onCreate();
        return toReturn;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so events arrive only while the fragment is
        // resumed.
        if (withEventBus)
            EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (withEventBus)
            EventBus.getDefault().unregister(this);
    }

    public void onCreate() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void setupProgressDialog(String message) {
        // When detached, the dialog stays unready, so the next show attempt tries again.
        if (getActivity() != null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setCancelable(false);
            if (!TextUtils.isEmpty(message))
                mProgressDialog.setMessage(message);
            mProgressDialogReady = true;
        }
    }


    public void showProgressDialog() {
        showProgressDialog(null);
    }


    public void showProgressDialog(String message) {
        if (!mProgressDialogReady) {
            setupProgressDialog(message);
        } else {
            if (!TextUtils.isEmpty(message))
                mProgressDialog.setMessage(message);
        }

        // The readiness check turns a show while detached into a no-op instead of a call on a null
        // dialog.
        if (mProgressDialogReady && !mProgressDialog.isShowing())
            mProgressDialog.show();
    }


    public void dismissProgressDialog() {
        // The null check covers a dismiss that comes before any dialog was built.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }


    public void toast(@StringRes int stringResId) {
        toast(getString(stringResId));
    }


    public void toast(String message) {
        if (!TextUtils.isEmpty(message)) {
            // The previous toast is cancelled even when the fragment is detached and no new toast
            // can be shown.
            if (mToast != null)
                mToast.cancel();

            if (getActivity() != null) {
                mToast = Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT);
                mToast.show();
            }
        }
    }


    public void startActivity(Class<?> clazz) {
        startActivity(clazz, null, true);
    }


    public void startActivity(Class<?> clazz, Bundle args) {
        startActivity(clazz, args, true);
    }


    public void startActivity(Class<?> clazz, Bundle args, boolean clearTop) {
        // While detached, the request is dropped without an error.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), clazz);
            if (args != null) {
                intent.putExtras(args);
            }

            if (clearTop)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
        }
    }


    public BaseActivity getBaseActivity() {
        return (getActivity() instanceof BaseActivity) ? (BaseActivity) getActivity() : null;
    }

    public void runOnUiThread(Runnable runnable) {
        // The runnable is discarded if the fragment has no activity.
        if (getActivity() != null)
            getActivity().runOnUiThread(runnable);
    }

    /**
     * The thread is started at once, and it is returned so the caller can join or interrupt it.
     */
    public Thread runOnSeparateThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.start();
        return thread;
    }
}
