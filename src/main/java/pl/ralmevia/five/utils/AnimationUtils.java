package pl.ralmevia.five.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import pl.ralmevia.five.R;

/**
 * Chains two view animations so the name only appears once the photo animation has finished.
 */
public class AnimationUtils {

    /**
     * separated to hide compx logic of two animations
     * @param context relative context
     * @param photo image to animate first
     * @param name text view shown and animated after the photo animation ends
     */
    public static void addAnimationToPhotoWithName(final Context context, final ImageView photo, final TextView name){
        Animation photoAnim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.photo_animation);
        photoAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Hidden at the start so the name is not seen before its own animation runs.
                name.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                name.setVisibility(View.VISIBLE);
                // Loaded fresh on each end callback, so each run of the photo animation starts its
                // own name animation.
                Animation nameAnim = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.name_animation);
                name.startAnimation(nameAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        photo.startAnimation(photoAnim);
    }


}
