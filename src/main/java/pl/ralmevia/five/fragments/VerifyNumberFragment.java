/*
 * First phone-verification step, where the user enters a number that starts prefilled with the
 * dialing code matching the SIM country. The number is stored in preferences, then sent with the
 * current user's id to the cloud function sendVerificationCode. Success sets the flag for a sent
 * code, which VerifyFragment reads, and calls the next listener. Every reply re-enables the
 * inputs. Permission results arrive through the event bus and can fill in the device's own line
 * number.
 */
package pl.ralmevia.five.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.design.widget.TextInputEditText;
import android.telephony.TelephonyManager;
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

import java.util.HashMap;

import pl.ralmevia.five.R;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.events.EventPermissionRequestResult;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.UserPreferences;

@ContentView(value = R.layout.fragment_verify_number, withEventBus = true)
public class VerifyNumberFragment extends BaseFragment2 {

    /**
     * The request code that onEvent reacts to. Results with other codes are ignored.
     */
    private static final int REQUEST_READ_PHONE_NUMBER = 10;
    private static final String TAG = "VerifyNumberFragment";
    @BindView(R.id.input_number)
    protected TextInputEditText phoneNumber;
    @BindView(R.id.btn_verify)
    protected Button btnVerify;
    @BindView(R.id.progress_bar)
    protected ProgressBar progressBar;

    private View.OnClickListener onClickListener;

    public static VerifyNumberFragment getInstance(View.OnClickListener onNextClick) {
        VerifyNumberFragment fragment = new VerifyNumberFragment();
        fragment.onClickListener = onNextClick;
        return fragment;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifyScreenChange(TAG);

        // An empty result leaves the field blank. For example, an entry "44,GB" and SIM country
        // "gb" prefill "+44".
        String phoneCode = getCountryCode();
        if (!TextUtils.isEmpty(phoneCode)) {
            phoneNumber.setText("+" + phoneCode);
        }
    }

    @OnClick(R.id.btn_verify)
    public void onVerifyClick() {
        // The only check is that the text is not empty, so a bare prefilled dialing code is still
        // sent.
        final String number = phoneNumber.getText().toString();
        if (!TextUtils.isEmpty(number)) {
            phoneNumber.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            btnVerify.setEnabled(false);
            btnVerify.setText("");

            sendSMS(number);
        } else {
            phoneNumber.setError(getActivity().getString(R.string.error_empty_phonenumber));
        }

    }

    /**
     * Scans the country_codes array for the SIM's upper-cased ISO code and returns the first
     * matching dialing code, or "" when nothing matches. Only the ISO part is trimmed, and entries
     * must list it in upper case to match. An entry without a comma throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getCountryCode() {
        TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = tm.getSimCountryIso().toUpperCase();
        String dialingCode = "";
        // each entry is "<dialing code>,<ISO country code>"
        String[] countryCodes = getActivity().getResources().getStringArray(R.array.country_codes);
        for (int i = 0; i < countryCodes.length; i++) {
            String[] entry = countryCodes[i].split(",");
            if (entry[1].trim().equals(countryCodeValue.trim())) {
                dialingCode = entry[0];
                break;
            }
        }
        return dialingCode;
    }

    private void sendSMS(final String phoneNumberStr) {
        HashMap<String,Object> params=new HashMap<>();
        params.put("phoneNumber",phoneNumberStr);
        params.put("senderId",ParseUserUtils.getCurrentUser().getObjectId());
        // Saved before the request, so VerifyCodeFragment reads this number even when the send
        // fails.
        ThisApplication.getUserPreferences().set(UserPreferences.Key.LAST_PHONE_NUMBER_VERIFICATION_SEND, phoneNumberStr);
        ParseCloud.callFunctionInBackground("sendVerificationCode", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object phone, ParseException e) {
                // Skips all UI work when the view field has been cleared.
                if (phoneNumber != null) {
                    try {
                        phoneNumber.setEnabled(true);
                        // On success the listener switches to the code step before the button text
                        // and progress bar are reset below.
                        if(e==null) {
                            ThisApplication.getUserPreferences().set(UserPreferences.Key.PHONE_VERIFICATION_CODE_SEND, true);
                            if (onClickListener != null)
                                onClickListener.onClick(null);
                        }
                        else {
                            phoneNumber.setError("Server error");
                        }
                        progressBar.setVisibility(View.GONE);
                        btnVerify.setEnabled(true);
                        btnVerify.setText(R.string.btn_verify_number);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    public void onEvent(EventPermissionRequestResult event) {
        switch (event.getRequestCode()) {
            case REQUEST_READ_PHONE_NUMBER: {
                // Acts only when the first grant result is PERMISSION_GRANTED. An empty line
                // number leaves the field unchanged, while a non-empty one replaces the prefilled
                // dialing code.
                if (event.getGrantResults().length > 0 && event.getGrantResults()[0] == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager tMgr =(TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    String mPhoneNumber = tMgr.getLine1Number();
                    if (!TextUtils.isEmpty(mPhoneNumber)) {
                        phoneNumber.setText(mPhoneNumber);
                    }
                }
            }
        }
    }
}
