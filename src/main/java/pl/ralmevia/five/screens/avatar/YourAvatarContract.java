/*
 * Pairs the avatar view, which only accepts meta info pairs to draw, with the lifecycle callbacks
 * its presenter receives.
 */
package pl.ralmevia.five.screens.avatar;

import pl.ralmevia.ui.gif.MetaInfoPair;

public interface YourAvatarContract {
	interface View{
		void addMetaInfo(MetaInfoPair metaInfoPair);
	}
	interface Presenter{
		void onCreate();
		void onResume();
		void onStart();
		void onStop();
	}
}
