/*
 * Shows one Parse user in the contact list with avatar, name and an invite button. A click on the
 * button opens an invite dialog, and confirming it stores the user as a Friend in the local
 * database, saves a UserFriends link to Parse when the network allows, and posts an event to
 * remove this row. When that save succeeds, the link's object id is written back into the Friend,
 * which is then saved again.
 */
package pl.ralmevia.five.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jb.smartkit.smartdatabase.annotations.ContentView;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import pl.ralmevia.five.R;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.database.parsemodels.UserFriends;
import pl.ralmevia.five.events.EventRemoveItem;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.ParseUtils;
import pl.ralmevia.five.views.BoxDialog;
import pl.ralmevia.five.views.smartlistviewadapters.ItemHolder;

@ContentView(R.layout.item_contacts)
public class UserHolder extends ItemHolder<ParseUser> {
  @BindView(R.id.item_icon)
  protected ImageView icon;
  @BindView(R.id.item_name)
  protected TextView name;
  @BindView(R.id.item_describe)
  protected View describe;
  @BindView(R.id.action_button)
  protected View actionButton;

  public UserHolder(View v) {
    super(v);
  }

  @Override
  public void bind(final ParseUser model, final int position) {
    // The description is hidden and the invite button shown for every user this holder binds.
    describe.setVisibility(View.GONE);
    actionButton.setVisibility(View.VISIBLE);

    ParseUtils.loadUserAvatarImage(model.getObjectId(), icon);

    name.setText(String.format("%s %s", model.getString("firstname"), model.getString("surname")));

    String firstName = model.getString("firstname");
    String lastName = model.getString("surname");

    // With both parts present the name is "first last". Otherwise only the present part is shown,
    // with no stray space: firstname "Ann" with no surname gives "Ann", and neither part gives an
    // empty name.
    if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
      name.setText(String.format("%s %s", firstName, lastName));
    } else {
      name.setText((TextUtils.isEmpty(firstName) ? "" : firstName) + (TextUtils.isEmpty(lastName)
          ? "" : lastName));
    }

    actionButton.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        new BoxDialog().addField(0, BoxDialog.Type.INVITE).setOnInviteBoxListener(new BoxDialog.OnInviteBox() {
          @Override
          public boolean onYesClicked() {
            final Friend newFriend = new Friend();
            newFriend.setName(model.getUsername());
            newFriend.setFirstName(model.getString("firstname"));
            newFriend.setSurname(model.getString("surname"));
            newFriend.setObjectId(model.getObjectId());
            newFriend.setNrTel(model.getString("phone"));
            // The Friend is saved locally before the Parse save starts, without a connection id,
            // which the callback adds later.
            newFriend.save(ThisApplication.getUserDatabase());

            final UserFriends newUserFriend = new UserFriends();
            newUserFriend.put("me", ParseUserUtils.getCurrentUser());
            newUserFriend.put("friend", model);
            newUserFriend.put("blocked", false);

            // saveEventually may finish much later. The callback updates the same Friend object
            // and saves it again only when e is null, so a failed save leaves the local row
            // without a connection id.
            newUserFriend.saveEventually(new SaveCallback() {
              @Override
              public void done(ParseException e) {
                if (e == null) {
                  newFriend.setObjectIdConnection(newUserFriend.getObjectId());
                  newFriend.save(ThisApplication.getUserDatabase());
                }
              } 
            });

            // Posted right away, without waiting for the server save, with the row's current
            // position (rows after a removed one move up without being bound again).
            new EventRemoveItem(getAdapterPosition()).post();
            return true;
          }

          @Override
          public boolean onNoClicked() {
            return false;
          }
        }).show(UserHolder.this.getManager(), "DIALOG_TAG");
      }
    });
  }
}
