/*
 * Shows the settings header: a three-item navigator, the current user's avatar with a loading
 * spinner, and a camera button whose popup menu replaces the avatar from the gallery, the camera
 * or Facebook. Tapping a navigator item posts a sticky EventChangeFragment with tab 0, 1 or 2, and
 * a SelectTabEvent moves the navigator the other way. Activity results and permission results
 * arrive as EventBus events and are routed by request code to the matching next step. Every avatar
 * load first shows the spinner through onLoadingImage and ends in the shared callback, which hides
 * it again whether the load succeeded or failed.
 */
package pl.ralmevia.five.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jb.smartkit.smartbasics.annotations.ContentView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import pl.ralmevia.five.R;
import pl.ralmevia.five.events.EventHideSettingsHeader;
import pl.ralmevia.five.events.EventNewAvatar;
import pl.ralmevia.five.events.EventPermissionRequestResult;
import pl.ralmevia.five.events.EventRequestResult;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.user.UserAvatarLoader;
import pl.ralmevia.five.user.UserAvatarLoaderParse;
import pl.ralmevia.five.utils.ExifExtension;
import pl.ralmevia.five.utils.Navigator;
import pl.ralmevia.five.utils.ParseUtils;
import pl.ralmevia.five.utils.Utilities;
import pl.ralmevia.five.views.PointerView;

@ContentView(R.layout.fragment_header_settings)
public class SettingsHeaderFragment extends BaseFragment2 {

    private static final String TAG = "SettingsHeaderFragment";
    /**
     * CAMERA_REQUEST and PHOTO_SELECTION_REQUEST are activity request codes matched in
     * onEvent(EventRequestResult), while REQUEST_CAMERA and WRITE_EXTERNAL_STORAGE are permission
     * request codes matched in onEvent(EventPermissionRequestResult), so codes of the same kind
     * must stay distinct.
     */
    private static final int CAMERA_REQUEST = 1888;
    /**
     * The name is fixed, so the camera writes to the same file that the CAMERA_REQUEST branch
     * later reads back.
     */
    private static final String TMP_PHOTO_FILE_NAME = "tmp_photo_file_name";
    private static final int PHOTO_SELECTION_REQUEST = 1;
    private static final int REQUEST_CAMERA = 123;
    private static final int WRITE_EXTERNAL_STORAGE = 321;

    @BindView(R.id.header)
    protected RelativeLayout headerRL;

    @BindView(R.id.navigator_pointer)
    protected PointerView navigatorPointer;
    @BindView(R.id.navigator_person)
    protected View navigatorPerson;
    @BindView(R.id.navigator_regulations)
    protected View navigatorRegulations;
    @BindView(R.id.navigator_privacy)
    protected View navigatorPrivacy;

    @BindView(R.id.user_image_view)
    protected ImageView userAvatar;
    @BindView(R.id.user_image_progress_bar)
    protected ProgressBar progressBar;
    @BindView(R.id.camera_button)
    protected View cameraButton;

    /**
     * Set in initNavigator and used by onEventMainThread(SelectTabEvent).
     */
    private Navigator navigatorController;
    /**
     * Kept so that an arriving EventNewAvatar can cancel this first load before the new file is
     * shown.
     */
    private UserAvatarLoaderParse avatarLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before registerSticky because sticky events are delivered during registration, and
        // a pending SelectTabEvent needs navigatorController to be set already.
        initNavigator();
        // Registration also delivers any pending sticky EventRequestResult at once, which is why
        // that handler removes the sticky copy.
        EventBus.getDefault().registerSticky(this);
        setCurrentUserAvatar();
    }

    @Override
    public void onDestroyView() {
        // The handlers touch the bound views, so event delivery stops together with the view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void initNavigator(){
        navigatorController = new Navigator(navigatorPointer, navigatorPerson, navigatorRegulations, navigatorPrivacy) {

            @Override
            public void adjustNavigatorItem(View item, boolean isCurrentItem) {
                // Zero means the item matched none of the three views; the check below then skips
                // setImageResource.
                int iconResId = 0;
                if(item == navigatorPerson){
                    iconResId = isCurrentItem ? R.drawable.settings_category_person_active : R.drawable.settings_category_person;
                }else if(item == navigatorRegulations) {
                    iconResId = isCurrentItem ? R.drawable.settings_category_regulations_active : R.drawable.settings_category_regulations;
                }else if(item == navigatorPrivacy) {
                    iconResId = isCurrentItem ? R.drawable.settings_category_regulations_active : R.drawable.settings_category_regulations;
                }
                if(iconResId > 0) {
                    // The first ImageView in the item's hierarchy is treated as its icon, and the
                    // first TextView as its title.
                    ImageView iconImage = Utilities.findViewTypeInHierarchy(ImageView.class, item);
                    if (iconImage != null) iconImage.setImageResource(iconResId);
                }
                TextView titleText = Utilities.findViewTypeInHierarchy(TextView.class, item);
                if(titleText != null) titleText.setTextColor(isCurrentItem ? Utilities.getCompatColor(getContext(), R.color.colorWhite) : Utilities.getCompatColor(getContext(), R.color.colorPrimaryMedium));
            }

            @Override
            public void adjustFragment(View item, int prevPosition, int nextPosition) {
                // Maps the tapped view to tab 0, 1 or 2; an unmatched view stays at 0. The event
                // is posted sticky, so a subscriber that registers later still receives it.
                int tabPosition = 0;
                if(item == navigatorPerson){
                    tabPosition = 0;
                }else if(item == navigatorRegulations) {
                    tabPosition = 1;
                }else if(item == navigatorPrivacy) {
                    tabPosition = 2;
                }
                new MainFrameFragment.EventChangeFragment(tabPosition).postSticky();
            }
        };
        navigatorController.initNavigator(false);
    }

    @OnClick(R.id.camera_button)
    public void onCameraButtonClick(){
        PopupMenu popup = new PopupMenu(getContext(), userAvatar);

        // Users whose Parse record has fromFB set to true get the avatar_menu_fb menu; all other
        // users get avatar_menu.
        if(ParseUserUtils.getCurrentUser().getBoolean("fromFB")){
            popup.getMenuInflater().inflate(R.menu.avatar_menu_fb, popup.getMenu());
        }else {
            popup.getMenuInflater().inflate(R.menu.avatar_menu, popup.getMenu());
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_gallery:
                        // Without storage permission the request is made here, and selection
                        // starts later from onEvent(EventPermissionRequestResult) once the
                        // WRITE_EXTERNAL_STORAGE code comes back granted.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
                        }else {
                            startPhotoSelection();
                        }
                        break;
                    case R.id.popup_selfie: {
                        // The photo is written to a file in external storage, so storage is asked
                        // for with the camera.
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
                        } else {
                            startCameraActivity();
                        }
                        break;
                    }
                    case R.id.popup_facebook: {
                        // The Facebook avatar loads directly with the shared callback, with no
                        // activity result involved.
                        ParseUserUtils.loadFbAvatar(getContext(), progressBar, cameraButton, userAvatar, callback);
                        break;
                    }
                }
                // Returns true for every click, including item ids that match no case.
                return true;
            }
        });

        popup.show();
    }

    /**
     * Returns one fixed file in external storage, shared by the camera output and the later read.
     * Each new photo overwrites the previous one.
     */
    public Uri getTmpImageUri() throws IOException {
        File outputFile = new File(Environment.getExternalStorageDirectory(), TMP_PHOTO_FILE_NAME);
        // createNewFile runs only when the file is missing; an existing file is reused and its
        // content is overwritten by the camera.
        if(!outputFile.exists()) outputFile.createNewFile();
        return Uri.fromFile(outputFile);
    }

    private void startCameraActivity(){
        try {
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getTmpImageUri());
            // This extra is not one of the MediaStore constants, so a camera app may ignore the
            // request for the front camera.
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The result comes back with CAMERA_REQUEST. Any exception, such as an IOException
            // from getTmpImageUri, is printed and no camera starts.
            getActivity().startActivityForResult(intent, CAMERA_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPhotoSelection(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the picker to items that can be opened as a stream, which the
        // later EXIF read needs.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        getActivity().startActivityForResult(intent, PHOTO_SELECTION_REQUEST);
    }

    public void onEvent(EventRequestResult e) {
        // Removing the sticky copy stops the same result from being handled again when the
        // fragment registers next time.
        e.removeSticky();

        // The two checks are independent, so a cancelled result or any other request code does
        // nothing.
        if(e.getRequestCode() == PHOTO_SELECTION_REQUEST && e.getResultCode() == Activity.RESULT_OK) {

            new UserAvatarLoader(getContext(), progressBar, cameraButton, userAvatar) {
                @Override
                public Callback getCallback() {
                    return callback;
                }

                @Override
                public Bitmap getBitmap(Context context) {
                    try {
                        // Inside this method e is still the event; the catch variables are named
                        // e1 to keep it reachable. Here e.getData().getData() is the URI returned
                        // by the picker, and on failure null is returned.
                        ExifExtension eExt = new ExifExtension(context, e.getData().getData(), ExifExtension.MEDIA_TYPE.IMAGE_FILE);
                        return eExt.getCorrectlyRotatedPhoto();
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        if(e.getRequestCode() == CAMERA_REQUEST && e.getResultCode() == Activity.RESULT_OK){

            new UserAvatarLoader(getContext(), progressBar, cameraButton, userAvatar) {
                @Override
                public Callback getCallback() {
                    return callback;
                }

                @Override
                public Bitmap getBitmap(Context context) {
                    Bitmap bitmap = null;
                    try {
                        // Reads back the fixed temp file the camera wrote to. In the catch, e is
                        // the IOException, not the event.
                        ExifExtension eExt = new ExifExtension(context, getTmpImageUri(), ExifExtension.MEDIA_TYPE.PHOTO);
                        bitmap = eExt.getCorrectlyRotatedPhoto();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return bitmap;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    private void setCurrentUserAvatar(){
        onLoadingImage();
        // The returned loader is stored so onEvent(EventNewAvatar) can cancel it.
        avatarLoader = ParseUtils.loadUserAvatarImage(ParseUserUtils.getCurrentUser().getObjectId(), userAvatar, true, callback);
    }

    public void onEvent(EventNewAvatar event){

        try {
            // Any failure while cancelling is ignored, so the new avatar is still shown.
            if(avatarLoader != null) avatarLoader.cancel(true);
        }catch (Exception e){
        }

        // Plain onEvent runs on the posting thread, so the visibility changes are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoadingImage();
            }
        });

        Utilities.loadAvatarImageWithPicasso(Uri.fromFile(event.file), userAvatar, false, callback);
    }

    public void onEvent(EventPermissionRequestResult event){
        switch (event.getRequestCode()) {
            case REQUEST_CAMERA: {
                // An empty grant array means the prompt was interrupted. It is treated as a
                // denial, and nothing starts; the camera starts only with both permissions.
                if (event.getGrantResults().length > 1 && event.getGrantResults()[0] == PackageManager.PERMISSION_GRANTED
                        && event.getGrantResults()[1] == PackageManager.PERMISSION_GRANTED) {
                    startCameraActivity();
                }
                break;
            }
            case WRITE_EXTERNAL_STORAGE: {
                // Only the first result is needed here; an empty grant array counts as a denial
                // and starts nothing.
                if (event.getGrantResults().length > 0 && event.getGrantResults()[0] == PackageManager.PERMISSION_GRANTED) {
                    startPhotoSelection();
                }
                break;
            }
            default:
                break;
        }
    }

    public void onEvent(EventHideSettingsHeader event){
        // The visibility changes only between VISIBLE and GONE; a header that is INVISIBLE matches
        // neither branch and stays as it is.
        if(event.isShouldHideHeader() && headerRL.getVisibility() == View.VISIBLE) headerRL.setVisibility(View.GONE);
        else if(!event.isShouldHideHeader() && headerRL.getVisibility() == View.GONE) headerRL.setVisibility(View.VISIBLE);
    }

    /**
     * The MainThread variant is used because this handler moves navigator views.
     */
    public void onEventMainThread(MainFrameFragment.SelectTabEvent event) {
        navigatorController.setCurrentNavigatorItem(event.getPosition(), false);
    }

    /**
     * Shared by every avatar load. An error is handled like a success, so the spinner never stays
     * on after a failed load.
     */
    private Callback callback = new Callback() {
        @Override
        public void onSuccess() {
            onImageLoaded();
        }

        @Override
        public void onError() {
            onImageLoaded();
        }
    };

    private void onLoadingImage(){
        cameraButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void onImageLoaded(){
        // The null check skips the reset once the bound views have been cleared. cancelRequest
        // drops any Picasso request still pending on the avatar view.
        if(userAvatar != null) {
            Picasso.with(getContext()).cancelRequest(userAvatar);
            cameraButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        // Restores the camera button and hides the spinner, so a load still running when the
        // screen stops does not leave them in the loading state.
        onImageLoaded();
        super.onStop();
    }
}
