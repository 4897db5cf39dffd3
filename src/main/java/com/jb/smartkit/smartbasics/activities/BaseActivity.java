/*
 * Sets up the activity from the ContentView annotation that LibUtils.getLayoutRes returns.
 * onCreate uses it for the layout, an optional toolbar that becomes the action bar, and the
 * EventBus flag, then binds views with ButterKnife. The flag makes onResume and onPause register
 * and unregister with EventBus. A progress dialog is built on first show and reused, always on the
 * UI thread, and toasts replace each other through one static field.
 */
package com.jb.smartkit.smartbasics.activities;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jb.smartkit.smartbasics.annotations.ContentView;
import com.jb.smartkit.smartbasics.application.BaseApplication;
import com.jb.smartkit.smartbasics.utils.LibUtils;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends AppCompatActivity {

	public static final String DEBUG_TAG = "SmartBasicsDebugTag";

	private boolean withEventBus = false;
	private ProgressDialog mProgressDialog;
	/**
	 * Set once the dialog exists; after that each show only updates the message, so the same
	 * dialog is reused.
	 */
	private boolean mProgressDialogReady;
	/**
	 * Static, so it is shared by every BaseActivity instance: a toast from one activity cancels
	 * one still showing from another.
	 */
	private static Toast mToast;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate but before the layout is set, so subclasses can do work that
		// must come before setContentView.
		preCreate();

		ContentView cv = LibUtils.getLayoutRes(this);

		setContentView(cv.value());

		// -1 is the annotation default and means no toolbar is wanted.
		if(cv.toolbar() != -1) {
			toolbar = (Toolbar) findViewById(cv.toolbar());
			toolbar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			setSupportActionBar(toolbar);
		}

		withEventBus = cv.withEventBus();

		ButterKnife.setDebug(true);
		// Must follow setContentView, because binding looks the annotated views up in the inflated
		// layout.
		ButterKnife.bind(this);
	}


	public void preCreate(){}

	@Override
	public void onResume() {
		super.onResume();
		// Registration happens on resume and removal on pause, so events reach the activity only
		// while it is in the foreground, and each register is matched by one unregister.
		if (withEventBus) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (withEventBus) {
			EventBus.getDefault().unregister(this);
		}
	}


	private void setupProgressDialog(String message) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);

		if (!TextUtils.isEmpty(message))
			mProgressDialog.setMessage(message);

		mProgressDialogReady = true;
	}


	public void showProgressDialog() {
		showProgressDialog(null);
	}


	public void showProgressDialog(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!mProgressDialogReady) {
					setupProgressDialog(message);
				} else {
					// A null or empty message keeps whatever text the dialog already had.
					if (!TextUtils.isEmpty(message))
						mProgressDialog.setMessage(message);
				}

				if (!mProgressDialog.isShowing())
					mProgressDialog.show();
			}
		});
	}


	public void dismissProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null check covers a dismiss that comes before any show.
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
			}
		});
	}


	public void toast(@StringRes int stringResId) {
		toast(getString(stringResId));
	}


	public void toast(String message) {
		if (!TextUtils.isEmpty(message)) {
			if (mToast != null)
				mToast.cancel();

			mToast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}


	public void startActivity(Class<?> clazz) {
		startActivity(clazz, null, true);
	}


	public void startActivity(Class<?> clazz, Bundle args) {
		startActivity(clazz, args, true);
	}


	/**
	 * The shorter overloads pass true, so by default any instance of the target already in the
	 * task is brought forward and the activities above it are cleared.
	 */
	public void startActivity(Class<?> clazz, Bundle args, boolean clearTop) {
		Intent intent = new Intent(this, clazz);
		if (args != null) {
			intent.putExtras(args);
		}

		if (clearTop)
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
	}


	public static void l(String message) {
		Log.d(DEBUG_TAG, message);
	}


	public BaseApplication getBaseApplication() {
		// Returns null when the application class does not extend BaseApplication.
		return (getApplication() instanceof BaseApplication) ? (BaseApplication) getApplication() : null;
	}

	public Toolbar getToolbar(){
		return toolbar;
	}
}
