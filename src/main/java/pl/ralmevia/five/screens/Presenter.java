/*
 * Lifecycle hooks that a screen presenter receives, with onCreate given the Android context.
 */
package pl.ralmevia.five.screens;

import android.content.Context;

public interface Presenter {
	void onCreate(Context context);
	void onPause();
	void onResume();
	void onDestroy();
}
