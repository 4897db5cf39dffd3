/*
 * Counts live activities through lifecycle callbacks and remembers the last resumed one.
 * exitApplication finishes that activity and sets a flag, so each activity resumed afterwards
 * finishes itself as the back stack unwinds. When the count falls to zero, onApplicationDestroyed
 * runs and the flag is cleared.
 */
package com.jb.smartkit.smartbasics.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public abstract class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

	private boolean exitApplication = false;
	private Activity lastActivity = null;
	/**
	 * Created activities minus destroyed ones.
	 */
	private int activityLayer = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered before the subclass hook, so activities opened during onApplicationCreated
		// are counted.
		registerActivityLifecycleCallbacks(this);
		onApplicationCreated();
	}

	public abstract void onApplicationCreated();

	public abstract void onApplicationDestroyed();


	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		activityLayer++;
	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
		lastActivity = activity;
		// While exiting, every activity that comes back to the foreground closes at once.
		if (exitApplication)
			activity.finish();
	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		activityLayer--;
		if (activityLayer == 0) {
			onApplicationDestroyed();
			exitApplication = false;
		}
	}

	public void exitApplication() {
		if (lastActivity != null) {
			exitApplication = true;
			lastActivity.finish();
		}
	}
}
