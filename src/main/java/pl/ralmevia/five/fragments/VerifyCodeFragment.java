/*
 * Second phone-verification step, where the user types the received code. The code, the number
 * saved earlier by VerifyNumberFragment and the current user's id go to the cloud function
 * verifyNumber. On success the user's phone fields and verified flag are set and saved, then the
 * next listener runs and the local Friend rows for this user get the number. The inputs stay
 * locked while a request is pending, and every failure restores them and shows a server error.
 */
package pl.ralmevia.five.fragments;

import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.jb.smartkit.smartbasics.annotations.ContentView;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.List;

import pl.ralmevia.five.R;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.UserPreferences;

@ContentView(R.layout.fragment_verify_code)
public class VerifyCodeFragment extends BaseFragment2 {

    private static final String TAG = "VerifyCodeFragment";
    @BindView(R.id.input_number)
    protected TextInputEditText codeNumber;
    @BindView(R.id.btn_verify)
    protected Button btnVerify;
    @BindView(R.id.progress_bar)
    protected ProgressBar progressBar;
    @BindView(R.id.btn_verify_again)
    protected Button btnVerifyAgain;

    private View.OnClickListener onClickListener;
    private View.OnClickListener onBackListener;

    /**
     * The fragment must be built through this factory. onVerifyClick's success path and
     * onBackClick call these listeners without a null check, so both must be non-null.
     */
    public static VerifyCodeFragment getInstance(View.OnClickListener onNextClick, View.OnClickListener onBackClick) {
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        fragment.onClickListener = onNextClick;
        fragment.onBackListener = onBackClick;
        return fragment;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifyScreenChange(TAG);
    }

    @OnClick(R.id.btn_verify)
    public void onVerifyClick(){
        // Empty input only shows an error and sends no request. Any non-empty text is sent
        // unchanged.
        String number = codeNumber.getText().toString();
        if (!TextUtils.isEmpty(number)) {
            verifyCode(number);
        } else {
            codeNumber.setError(getString(R.string.type_code2));
        }

    }

    @OnClick(R.id.btn_verify_again)
    public void onBackClick(){
        // Returns to the number step through the container's listener, passing a null view.
        onBackListener.onClick(null);
    }

    private void verifyCode(String code) {
        // Set by VerifyNumberFragment.sendSMS before it calls its cloud function. If it is absent
        // here, an internal error is shown instead of a request.
        final String phoneNumber = ThisApplication.getUserPreferences().getString(UserPreferences.Key.LAST_PHONE_NUMBER_VERIFICATION_SEND, null);
        if (TextUtils.isEmpty(phoneNumber)) {
            codeNumber.setError(getString(R.string.internal_error));
        } else {
            // Locks the input and both buttons so a second request cannot start. The button text
            // is cleared while the progress bar is visible.
            codeNumber.setEnabled(false);
            btnVerify.setText("");
            btnVerify.setEnabled(false);
            btnVerifyAgain.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            HashMap<String,Object> params=new HashMap<>();
            params.put("verificationCode",code);
            params.put("phoneNumber",phoneNumber);
            params.put("senderId",ParseUserUtils.getCurrentUser().getObjectId());
            ParseCloud.callFunctionInBackground("verifyNumber", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, ParseException e) {
                    // When the bound view field is null, the callback does nothing at all,
                    // including the profile save.
                    if (codeNumber != null) {
                        if (e == null) {
                            // phone and phoneRaw both receive the same string that was sent for
                            // verification.
                            ParseUserUtils.getCurrentUser().put("phone",phoneNumber);
                            ParseUserUtils.getCurrentUser().put("phoneRaw",phoneNumber);
                            ParseUserUtils.getCurrentUser().put("phoneNumberVerified", true);
                            ParseUserUtils.getCurrentUser().saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e == null) {
                                        // The next step starts before the local Friend rows are
                                        // updated.
                                        onClickListener.onClick(null);
                                        saveUser(phoneNumber);
                                    } else if (codeNumber != null) {
                                        codeNumber.setError(getString(R.string.server_error));
                                        codeNumber.setEnabled(true);
                                        btnVerify.setText(R.string.btn_verify_code);
                                        btnVerify.setEnabled(true);
                                        btnVerifyAgain.setEnabled(true);
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            codeNumber.setError(getString(R.string.server_error));
                            codeNumber.setEnabled(true);
                            btnVerify.setText(R.string.btn_verify_code);
                            btnVerify.setEnabled(true);
                            btnVerifyAgain.setEnabled(true);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    private void saveUser(String number) {
        // Selects rows whose OBJECT_ID column equals the current user's object id. Every match
        // gets the new number, and all of them are saved in one call.
        List<Friend> list = Friend.get(Friend.class, ThisApplication.getUserDatabase(),"%s = '%s'","OBJECT_ID",ParseUserUtils.getCurrentUser().getObjectId());
        for (Friend u: list) {
            u.setNrTel(number);
        }
        Friend.saveAll(list, ThisApplication.getUserDatabase());
    }
}
