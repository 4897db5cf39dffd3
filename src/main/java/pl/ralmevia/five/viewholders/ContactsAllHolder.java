/*
 * Shows one Friend in a contacts list row: avatar, name taken from toString, phone number and an
 * action button. Options set before bind decide how bind sets up the row: the button image,
 * whether the button always shows, and which part is clickable. Two listeners receive the friend
 * and its position. When actionButtonOrItemClickable is true, button clicks go to onClickListener
 * and row clicks go to onItemActionClick. When it is false, only the row is wired, and it goes to
 * onClickListener.
 */
package pl.ralmevia.five.viewholders;

import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jb.smartkit.smartdatabase.annotations.ContentView;

import pl.ralmevia.five.R;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.utils.ParseUtils;
import pl.ralmevia.five.views.smartlistviewadapters.SmartViewHolder;

/**
 * view holder for contact all adapter
 */
@ContentView(R.layout.item_contacts)
public class ContactsAllHolder extends SmartViewHolder<Friend> {

	@BindView(R.id.item_name)
	protected TextView name;

	@BindView(R.id.item_describe)
	protected TextView describe;

	@BindView(R.id.action_button)
	protected ImageView actionButton;

	@BindView(R.id.item_icon)
	protected ImageView icon;

	private View view;

	private OnItemActionClick onClickListener;
	private OnItemActionClick onItemActionClick;
	/**
	 * -1 means no custom image, so bind leaves the button with the image it already has.
	 */
	private int actionButtonResource = -1;
	private boolean showIconAlways;
	private boolean actionButtonOrItemClickable = true;
	private String friendId;

	public ContactsAllHolder(View v) {
		super(v);
		view = v;
	}

	@Override
	public void bind(final Friend model, final int position) {
		String phone = model.getNrTel();

		friendId = model.getObjectId();
		ParseUtils.loadUserAvatarImage(model.getObjectId(), icon);

		if(actionButtonResource != -1){
			actionButton.setImageResource(actionButtonResource);
		}

		// With showIconAlways false, the button is hidden for friends who already have the app and
		// shown for the others. INVISIBLE keeps its space in the row.
		if(showIconAlways){
			actionButton.setVisibility(View.VISIBLE);
		} else if(model.hasApp()){
			actionButton.setVisibility(View.INVISIBLE);
		} else {
			actionButton.setVisibility(View.VISIBLE);
		}

		name.setText(model.toString());
		describe.setText(phone);

		if(actionButtonOrItemClickable) {
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onClickListener != null){
						onClickListener.onActionClick(model, position);
					}
				}
			});

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Row clicks are ignored for a friend whose object id is null or empty.
					if(onItemActionClick != null && !TextUtils.isEmpty(model.getObjectId())){
						onItemActionClick.onActionClick(model, position);
					}
				}
			});
		} else {
			// In this mode the whole row triggers onClickListener, the listener the button uses in
			// the other mode.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onClickListener != null){
						onClickListener.onActionClick(model, position);
					}
				}
			});
		}
	}

	/**
	 * Object id of the friend from the most recent bind; null before the first bind.
	 */
	public String getFriendId() {
		return friendId;
	}

	public void setActionButtonResource(@DrawableRes int actionButtonResource) {
		this.actionButtonResource = actionButtonResource;
	}

	public void setShowIconAlways(boolean showIconAlways) {
		this.showIconAlways = showIconAlways;
	}

	public void setOnClickListener(OnItemActionClick onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setOnItemClick(OnItemActionClick onItemClick) {
		this.onItemActionClick = onItemClick;
	}

	public void setActionButtonOrItemClickable(boolean actionButtonOrItemClickable) {
		this.actionButtonOrItemClickable = actionButtonOrItemClickable;
	}

	public interface OnItemActionClick {
		void onActionClick(Friend friend, int position);
	}
}
