/*
 * Presenter contract that the loading screen drives from its create and destroy callbacks.
 */
package pl.ralmevia.five.activities.loading;

import android.content.Context;

public interface LoadingPresenter {
	void onCreate(Context context, boolean isFromFbNewUser, boolean isFromTwNewUser, boolean isFromFbUpdate,
				  boolean isFromTwUpdate);

	void onDestroy();
}
