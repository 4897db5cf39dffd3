package pl.ralmevia.five.viewholders;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import pl.ralmevia.five.R;
import pl.ralmevia.five.keyboard.MessageElement;
import pl.ralmevia.ui.adapter.ItemHolder;

/**
 * View holder to display keyboard mimicry.
 *
 */
public class KeyboardMimicryViewHolder extends ItemHolder<MessageElement> {
  @BindView(R.id.gesture_view)
  ImageView mMimicry;
  @BindView(R.id.del_indicator)
  ImageView mDelIndicator;


  public KeyboardMimicryViewHolder(View v) {
    super(v);
  }

  /**
   * Holders are reused, so the indicator and any scale left from an earlier item are reset to
   * hidden and 1x here.
   */
  @Override public void bind(MessageElement model, int position) {
    mMimicry.setImageResource(model.getDrawable());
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
    // The indicator is hidden inside the delete bound and shown outside it.
    if(isInBound) mDelIndicator.setVisibility(View.INVISIBLE);
    else mDelIndicator.setVisibility(View.VISIBLE);
  }
}
