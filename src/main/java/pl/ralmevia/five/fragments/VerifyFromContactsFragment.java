/*
 * Intro step shown when verification starts from contacts. Its only action is the verify button,
 * which calls the listener given to getInstance with a null view. VerifyFragment passes a listener
 * that continues to the number or code step.
 */
package pl.ralmevia.five.fragments;

import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.jb.smartkit.smartbasics.annotations.ContentView;

import pl.ralmevia.five.R;

@ContentView(R.layout.fragment_verify_from_contacts)
public class VerifyFromContactsFragment extends BaseFragment2 {

    private static final String TAG = "VerifyFromContactsFragment";
    @BindView(R.id.btn_verify)
    protected View verifyView;

    private View.OnClickListener onClickListener;

    /**
     * Must be built through this factory, because onVerifyClick calls the stored listener without
     * a null check.
     */
    public static VerifyFromContactsFragment getInstance(View.OnClickListener onNextClick) {
        VerifyFromContactsFragment fragment = new VerifyFromContactsFragment();
        fragment.onClickListener = onNextClick;
        return fragment;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifyScreenChange(TAG);
    }

    @OnClick(R.id.btn_verify)
    public void onVerifyClick(){
        onClickListener.onClick(null);
    }
}
