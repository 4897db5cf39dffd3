/*
 * Shows the user's avatar as one layered drawable and forwards lifecycle calls to
 * YourAvatarPresenter, which fills in the layers by calling addMetaInfo. The drawable is a fixed
 * stack of background and hands assets placed between named meta slots, and the meta infos added
 * later supply what each slot draws. While started, the fragment listens on the EventBus for
 * toolbar actions, and tapping the avatar opens GenderActivity.
 */
package pl.ralmevia.five.screens.avatar;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.fragments.ChooseRecipientContentFragment;
import pl.ralmevia.five.fragments.CreateMessageContentFragment;
import pl.ralmevia.five.screens.gender.GenderActivity;
import pl.ralmevia.ui.gif.GifView;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;
import pl.ralmevia.ui.gif.simple.MetaSvgLayer;
import pl.ralmevia.ui.gif.simple.SimpleSvg;
import pl.ralmevia.ui.gif.simple.SimpleSvgFrame;
import pl.ralmevia.ui.gif.simple.SimpleSvgLayer;

public class YourAvatarFragment extends Fragment implements YourAvatarContract.View{
	private GifView avatarGifView;
	/**
	 * Created with this fragment as its view, so the presenter's calls come back into addMetaInfo.
	 */
	private YourAvatarContract.Presenter presenter = new YourAvatarPresenter(this);

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_your_avatar, container, false);
		// Sticky registration also delivers the most recent sticky event of each subscribed type
		// straight away.
		EventBus.getDefault().registerSticky(this);
		//Navigation manipulations
		new FiveActivity.EventChangeToolbar().setToolbarVisible(false).post();
		// The header change carries null, and all three navigation events are posted before the
		// avatar is built.
		new FiveActivity.EventChangeHeaderFragment(null).post();
		new FiveActivity.EventChangeNavigator().post();
		//End of navigation manipulations

		avatarGifView = (GifView) v.findViewById(R.id.personalization_avatar);
		// Each MetaSvgLayer is a slot keyed by a MetaInfo, filled by later addMetaInfo calls; the
		// two SimpleSvgLayers are fixed assets placed between the slots.
		SimpleSvg avatarBackground = new SimpleSvg(null, new SimpleSvgFrame(100,
						new SimpleSvgLayer("customize/utils/bg.svg", true),
						new MetaSvgLayer(MetaInfo.HAIR_BASE_BACK),
						new MetaSvgLayer(MetaInfo.HAIR_DETAIL_BACK),
						new MetaSvgLayer(MetaInfo.CLOTHES_BACK),
						new SimpleSvgLayer("customize/utils/hands.svg", true),
						new MetaSvgLayer(MetaInfo.FACE_SHAPE),
						new MetaSvgLayer(MetaInfo.BLUSHING),
						new MetaSvgLayer(MetaInfo.CLOTHES_FRONT),
						new MetaSvgLayer(MetaInfo.NOSE),
						new MetaSvgLayer(MetaInfo.EYES),
						new MetaSvgLayer(MetaInfo.LIPS),
						new MetaSvgLayer(MetaInfo.CHIN),
						new MetaSvgLayer(MetaInfo.BEARD),
						new MetaSvgLayer(MetaInfo.HAIR_BASE_FRONT),
						new MetaSvgLayer(MetaInfo.HAIR_DETAIL_FRONT),
						new MetaSvgLayer(MetaInfo.ACCESSORIES_1),
						new MetaSvgLayer(MetaInfo.ACCESSORIES_2),
						new MetaSvgLayer(MetaInfo.ACCESSORIES_3)
		));
		avatarGifView.addDrawableObject(avatarBackground);
		avatarGifView.setOnClickListener((view) -> startActivity(new Intent(this.getContext(), GenderActivity.class)));
		// Any meta infos are cleared so that prepareAvatar, run by presenter.onCreate, starts from
		// an empty avatar.
		avatarGifView.removeAllMetaInfos();

		presenter.onCreate();
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onCreateView has already registered before the first start, and EventBus rejects a
		// second registration of the same subscriber, so only a start that follows onStop
		// registers again.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().registerSticky(this);
		presenter.onStart();
	}

	@Override
	public void onResume() {
		// The presenter re-adds every meta info on each resume, so the old set is cleared first;
		// as a result the first resume repeats the build already done in onCreateView.
		avatarGifView.removeAllMetaInfos();
		presenter.onResume();
		super.onResume();
	}

	@Override
	public void onStop() {
		// Unregistering here pairs with the guarded registration in onStart.
		EventBus.getDefault().unregister(this);
		presenter.onStop();
		super.onStop();
	}

	@Override
	public void addMetaInfo(MetaInfoPair toAdd) {
		// Null pairs are skipped, for example the null meta of a nose that has no avatar image.
		if (toAdd != null)
			avatarGifView.addMetaInfo(getContext(), toAdd);
	}

	/**
	 * EventBus calls this on the main thread for each EventToolbarAction posted while the fragment
	 * is registered. Left opens message creation, which pops the back stack on send, Right opens
	 * recipient choice, and any other action is ignored.
	 */
	public void onEventMainThread(FiveActivity.EventToolbarAction event) {
		if (event.getAction() == FiveActivity.ToolbarAction.Left) {
			CreateMessageContentFragment.Arguments args = new CreateMessageContentFragment.Arguments();
			args.popBackStackOnSend = true;
			args.facebookMessenger = true;
			new FiveActivity.EventChangeContentFragment( CreateMessageContentFragment.newInstance( args ), true ).post();
		} else if (event.getAction() == FiveActivity.ToolbarAction.Right) {
			new FiveActivity.EventChangeContentFragment( new ChooseRecipientContentFragment(), true ).post();
		}
	}
}
