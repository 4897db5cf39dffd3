/*
 * Loads the current Parse user's first name, surname, e-mail, birthday and sex into a ViewModel
 * and shows them in text views. It lets the user edit them through BoxDialog and
 * DatePickerDialogFragment dialogs. Each dialog callback changes the view model only when the new
 * value differs from the held one, sets that field's changed flag and calls initView to refresh
 * the screen. onPause calls saveViewModel, which copies only the flagged fields onto the user,
 * saves it, and then rebuilds the view model from the user so the flags start false again.
 */
package pl.ralmevia.five.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jb.smartkit.smartbasics.annotations.ContentView;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import pl.ralmevia.five.R;
import pl.ralmevia.five.dialogs.DatePickerDialogFragment;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.Utilities;
import pl.ralmevia.five.views.BoxDialog;

@ContentView(R.layout.fragment_settings_person)
public class SettingsPersonFragment extends BaseFragment2 {
    private static final String TAG = "SettingsPersonFragment";
    private static final String DIALOG_TAG = "DIALOG_TAG";

    @BindView(R.id.name_text_view)
    protected TextView nameTextView;

    @BindView(R.id.surname_text_view)
    protected TextView surnameTextView;

    @BindView(R.id.email_text_view)
    protected TextView emailTextView;

    @BindView(R.id.password_layout)
    protected View passwordLayout;

    @BindView(R.id.password_text_view)
    protected TextView passwordTextView;

    @BindView(R.id.birthday_text_view)
    protected TextView birthdayTextView;

    @BindView(R.id.sex_text_view)
    protected TextView sexTextView;

    /**
     * Replaced as a whole by every initViewModel call, so code must read it through this field and
     * not keep an older instance.
     */
    private ViewModel viewModel;

    /**
     * Every changed flag starts false in the new instance. With a null user every value stays
     * null, so initView shows only placeholders.
     */
    private void initViewModel(ParseUser user) {
        viewModel = new ViewModel();

        if (user != null) {
            viewModel.name = user.getString("firstname");
            viewModel.surname = user.getString("surname");
            viewModel.email = user.getString("email");
            Date date = user.getDate("birthday");
            if (date != null) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                viewModel.birthday = calendar;
            }
            // Only a stored Boolean is taken. A missing key or any other value, including the
            // JSONObject.NULL written on reset, leaves male null.
            Object object = user.get("male");
            if (object != null && object instanceof Boolean) {
                viewModel.male = user.getBoolean("male");
            }
        }
    }

    /**
     * Writes a field only when its changed flag is set and its value is non-empty or non-null. It
     * does nothing at all when ParseUserUtils has no current user.
     */
    public void saveViewModel() {
        ParseUser user = ParseUserUtils.getCurrentUser();
        if (user != null) {
            boolean userNeedsToBeSaved = false;
            if (!TextUtils.isEmpty(viewModel.name) && viewModel.nameChanged) {
                user.put("firstname", viewModel.name);
                userNeedsToBeSaved = true;
            }
            if (!TextUtils.isEmpty(viewModel.surname) && viewModel.surnameChanged) {
                user.put("surname", viewModel.surname);
                userNeedsToBeSaved = true;
            }
            // Built from the values now held by the user after the puts above, so a new first name
            // is combined with the surname already stored. Example: firstname "Anna", surname
            // "Nowak" gives "anna nowak".
            if (viewModel.nameChanged || viewModel.surnameChanged) {
                String name = user.getString("firstname");
                String surname = user.getString("surname");
                String queryField;
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(surname)) {
                    queryField = String.format("%s %s", name, surname);
                } else {
                    // Null or empty parts become "", so no "null" text appears. When only one part
                    // is present it is used alone, for example "Anna" gives "anna".
                    queryField = new StringBuilder().append(TextUtils.isEmpty(name) ? "" : name).append(TextUtils.isEmpty(surname) ? "" : surname).toString();
                }
                user.put("queryField", queryField.toLowerCase());
            }
            if (!TextUtils.isEmpty(viewModel.email) && viewModel.emailChanged) {
                user.put("email", viewModel.email);
                userNeedsToBeSaved = true;
            }
            if (viewModel.birthday != null && viewModel.birthdayChanged) {
                Date date = viewModel.birthday.getTime();
                if (date != null) {
                    user.put("birthday", date);
                    userNeedsToBeSaved = true;
                }
            }
            if (viewModel.maleChanged) {
                // Clearing the sex stores JSONObject.NULL instead of removing the key, so the next
                // initViewModel finds a non-Boolean value and shows prefer-not-to-say.
                user.put("male", viewModel.male == null ? JSONObject.NULL : viewModel.male);
                userNeedsToBeSaved = true;
            }
            // passwordChanged is set only by the password dialog after both entries matched and
            // were non-empty.
            if (viewModel.passwordChanged) {
                user.setPassword(viewModel.password);
                userNeedsToBeSaved = true;
            }

            // One save is issued after all puts, so a single request carries every changed field.
            if (userNeedsToBeSaved) {
                // The SDK refuses saveEventually for a user whose password changed.
                if (viewModel.passwordChanged) user.saveInBackground();
                else user.saveEventually();
            }
            // A fresh view model clears the changed flags, so a later pause does not write the
            // same values again.
            initViewModel(user);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The view model has to exist before initView reads it.
        ParseUser user = ParseUserUtils.getCurrentUser();
        initViewModel(user);
        initView();

        // With no current user the password row keeps its visibility from the layout.
        if (user != null) {
            passwordLayout.setVisibility(user.getBoolean("fromFB") ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Placeholders replace empty values: click_to_type for text fields and click_to_choose for the
     * birthday. Each accepted edit calls this method again, so the screen follows the model.
     */
    private void initView() {
        if (TextUtils.isEmpty(viewModel.name)) {
            nameTextView.setText(R.string.click_to_type);
        } else {
            nameTextView.setText(viewModel.name);
        }

        if (TextUtils.isEmpty(viewModel.surname)) {
            surnameTextView.setText(R.string.click_to_type);
        } else {
            surnameTextView.setText(viewModel.surname);
        }

        if (TextUtils.isEmpty(viewModel.email)) {
            emailTextView.setText(R.string.click_to_type);
        } else {
            emailTextView.setText(viewModel.email);
        }

        if (viewModel.birthday == null) {
            birthdayTextView.setText(R.string.click_to_choose);
        } else {
            birthdayTextView.setText(Utilities.SDF_DATE.format(viewModel.birthday.getTime()));
        }

        // male has three states: null shows prefer-not-to-say, true shows male and false shows
        // female.
        if (viewModel.male == null) {
            sexTextView.setText(R.string.prefer_not_to_say);
        } else {
            sexTextView.setText(viewModel.male ? R.string.male : R.string.female);
        }
    }

    @OnClick(R.id.name_layout)
    public void onNameLayoutClick() {
        // Opens a one-field text dialog prefilled with the held name; the listener returns true in
        // every case.
        new BoxDialog()
                .addField(0, R.drawable.settings_person, R.string.name, viewModel.name, BoxDialog.Type.TEXT)
                .setOnSaveBoxListener(new BoxDialog.OnSaveBox() {
                    @Override
                    public boolean onSave(List<BoxDialog.Value> values) {
                        for (BoxDialog.Value value : values) {
                            // An edit is taken only when it is non-empty and differs from the held
                            // name. Example: with "Anna" held, "Anna" and "" change nothing, while
                            // "Ann" sets the name and nameChanged.
                            if (!TextUtils.isEmpty(value.value) && !(viewModel.name != null && value.value.equals(viewModel.name))) {
                                viewModel.name = value.value;
                                viewModel.nameChanged = true;
                                initView();
                            }
                        }
                        return true;
                    }
                })
                .show(getChildFragmentManager(), DIALOG_TAG);
    }

    @OnClick(R.id.surname_layout)
    public void onSurnameLayoutClick() {
        // Same rule as the name dialog, applied to the surname and surnameChanged.
        new BoxDialog()
                .addField(0, R.drawable.settings_person, R.string.surname, viewModel.surname, BoxDialog.Type.TEXT)
                .setOnSaveBoxListener(new BoxDialog.OnSaveBox() {
                    @Override
                    public boolean onSave(List<BoxDialog.Value> values) {
                        for (BoxDialog.Value value : values) {
                            if (!TextUtils.isEmpty(value.value) && !(viewModel.surname != null && value.value.equals(viewModel.surname))) {
                                viewModel.surname = value.value;
                                viewModel.surnameChanged = true;
                                initView();
                            }
                        }
                        return true;
                    }
                })
                .show(getChildFragmentManager(), DIALOG_TAG);
    }

    @OnClick(R.id.email_layout)
    public void onEmailLayoutClick() {
        // Changing the e-mail address is not supported here
    }

    @OnClick(R.id.password_layout)
    public void onPasswordLayoutClick() {
        // Two empty password fields with ids 0 and 1. The check for id 1 compares against the
        // password taken from id 0, so the values must arrive in id order.
        new BoxDialog()
                .addField(0, R.drawable.settings_password, R.string.password, null, BoxDialog.Type.PASSWORD)
                .addField(1, R.drawable.settings_password, R.string.repeat_password, null, BoxDialog.Type.PASSWORD)
                .setOnSaveBoxListener(new BoxDialog.OnSaveBox() {
                    @Override
                    public boolean onSave(List<BoxDialog.Value> values) {
                        String password = null;
                        for (BoxDialog.Value value : values) {
                            if (value.id == 0) {
                                // Returning false after setting an error leaves the view model
                                // unchanged. Example: "abc" and "abd" put passwords_do_not_match
                                // on the second field.
                                if (TextUtils.isEmpty(value.value)) {
                                    value.editText.setError(getString(R.string.password_cannot_be_empty));
                                    return false;
                                } else {
                                    password = value.value;
                                }
                            }
                            if (value.id == 1) {
                                if (TextUtils.isEmpty(value.value) || !password.equals(value.value)) {
                                    value.editText.setError(getString(R.string.passwords_do_not_match));
                                    return false;
                                }
                            }
                        }
                        // No initView call follows, because no password text is shown from the
                        // view model.
                        viewModel.password = password;
                        viewModel.passwordChanged = true;
                        return true;
                    }
                })
                .show(getChildFragmentManager(), DIALOG_TAG);
    }

    @OnClick(R.id.sex_layout)
    public void onSexLayoutClick() {
        // Opens a sex dialog that is not prefilled. A reset clears male to null. Otherwise a
        // non-null choice is taken only if it differs from the held one. Example: with true held,
        // choosing false sets male and maleChanged, and choosing true changes nothing.
        new BoxDialog()
                .addField(0, R.drawable.settings_sex, R.string.sex, null, BoxDialog.Type.SEX)
                .setOnSaveBoxListener(new BoxDialog.OnSaveBox() {
                    @Override
                    public boolean onSave(List<BoxDialog.Value> values) {
                        for (BoxDialog.Value value : values) {
                            if (value.reset) {
                                viewModel.male = null;
                                viewModel.maleChanged = true;
                                initView();
                            } else if (value.male != null &&
                                    !(viewModel.male != null && viewModel.male.booleanValue() == value.male.booleanValue())) {
                                viewModel.male = value.male;
                                viewModel.maleChanged = true;
                                initView();
                            }
                        }
                        return true;
                    }
                })
                .show(getChildFragmentManager(), DIALOG_TAG);
    }

    @OnClick(R.id.birthday_layout)
    public void onBirthdayLayoutClick() {
        // The picker opens at the held birthday, which may be null.
        DatePickerDialogFragment.show(getChildFragmentManager(), viewModel.birthday, new DatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(Calendar calendar) {
                // A date later than the current time is rejected with a toast and the held
                // birthday is kept. Otherwise the date is taken when none was held or when its
                // millisecond time differs from the held one.
                if (calendar.after(Calendar.getInstance())) {
                    toast(R.string.birthday_date_cannot_be_set_in_the_future);
                } else {
                    if ((viewModel.birthday == null && calendar != null)
                            || (calendar != null && viewModel.birthday.getTimeInMillis() != calendar.getTimeInMillis())) {
                        if (calendar != null) {
                            viewModel.birthday = calendar;
                            viewModel.birthdayChanged = true;
                        }
                    }
                    initView();
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Runs before super.onPause, so edits made in the dialogs are written every time the
        // fragment pauses.
        saveViewModel();
        super.onPause();
    }

    /**
     * Holds the values being edited; each xxxChanged flag stays true until saveViewModel has
     * written the field.
     */
    public class ViewModel {
        public String name;
        public boolean nameChanged;
        public String surname;
        public boolean surnameChanged;
        public String email;
        public boolean emailChanged;
        public String password;
        public boolean passwordChanged;
        public Calendar birthday;
        public boolean birthdayChanged;
        /**
         * A Boolean rather than a boolean, so null can stand for "no sex stored or reset".
         */
        public Boolean male;
        public boolean maleChanged;
    }

}
