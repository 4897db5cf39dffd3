package pl.ralmevia.five.viewholders;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import pl.ralmevia.five.R;
import pl.ralmevia.five.keyboard.MessageElement;
import pl.ralmevia.ui.adapter.ItemHolder;
import pl.ralmevia.ui.gif.GifView;

/**
 * View holder to display a keyboard message gesture.
 */
public class KeyboardMessageViewHolder extends ItemHolder<MessageElement> {
  @BindView(R.id.gesture_view)
  GifView mGesture;
  @BindView(R.id.del_indicator)
  ImageView mDelIndicator;

  public KeyboardMessageViewHolder(View v) {
    super(v);
  }

  /**
   * A gesture has no drawable resource, so its mini image is drawn instead.
   */
  @Override public void bind(MessageElement model, int position) {
    mGesture.removeAllDrawableObjects();
    // The callback redraws the view whenever the drawable object asks for it.
    mGesture.addDrawableObject(model.getDrawableObject(), () -> mGesture.invalidate());
    // A reused holder may still show the indicator and the scale set for an earlier element, so
    // both are reset.
    mDelIndicator.setVisibility(View.INVISIBLE);
    //set element to the base size
    itemView.setScaleX(1f);
    itemView.setScaleY(1f);
  }

  /**
   * Sets the indicator showing, whether the view is/is not in the delete bound.
   * @param isInBound Boolean representing whether the view is/is not in the delete bound.
   */
  public void setIndicator(boolean isInBound){
    if(isInBound) mDelIndicator.setVisibility(View.INVISIBLE);
    else mDelIndicator.setVisibility(View.VISIBLE);
  }
}
