/*
 * An image view that draws its content clipped to a circle and loads a mini.svg asset as its
 * picture off the UI thread. setMiniGesture raises the clock counter and passes the new value to
 * loadMimicry, which parses and renders the SVG on the given ThreadHandler. That work is dropped
 * whenever clock has moved on. The result is posted back to the view and applied only if no newer
 * request arrived, so after quick calls for folders A then B, only B's image is shown.
 */
package pl.ralmevia.five.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;

import pl.ralmevia.five.utils.ThreadHandler;

public class CircleImageView extends ImageView{

    private static Object SYNCH_OBJECT = new Object();

    private int parentWidth, parentHeight;
    /**
     * Generation number of the latest load request; each pending load keeps its own copy to
     * compare against.
     */
    private int clock;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // A software layer means the clip path set in onDraw is applied by a software canvas.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public synchronized void setMiniGesture(String folderName, int imageSize, final Runnable afterLoad, ThreadHandler threadHandler){
        final int clockNew = (++clock);
        OnFinishMiniLoad listener = new OnFinishMiniLoad() {
            @Override
            public void onLoad(final Drawable drawable) {
                CircleImageView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, since a newer request may have started
                        // while rendering ran. afterLoad runs only when an image was actually set.
                        if(clock != clockNew)
                            return;
                        if(drawable != null){
                            setImageDrawable(drawable);
                            if(afterLoad != null)
                                afterLoad.run();
                        }
                    }
                });
            }
        };
        loadMimicry(folderName, imageSize, listener, clockNew, threadHandler);
    }

    public void loadMimicry(final String folderName, final int imageSize, final OnFinishMiniLoad onFinish, final long clockNew, ThreadHandler threadHandler){
        threadHandler.post(new Runnable() {
            @Override
            public void run() {
                SVG svg;
                try {
                    // The checks before parsing, before rendering and before delivery let a
                    // superseded request stop at the first one it reaches. For example, requests 1
                    // and 2 in a row leave clock at 2, so request 1 returns here.
                    if(clock != clockNew) {Log.e("MINI", "SKIP CLOCK " + clockNew); return;}
                    // Reads folderName/mini.svg from the assets and sizes it to an imageSize
                    // square. Any failure is printed and the listener is not called, so afterLoad
                    // does not run.
                    svg = SVG.getFromAsset(getContext().getAssets(), String.format("%s/mini.svg", folderName));
                    svg.setDocumentHeight(imageSize);
                    svg.setDocumentWidth(imageSize);
                    if(clock != clockNew) {Log.e("MINI", "SKIP CLOCK " + clockNew); return;}
                    Drawable d =  new PictureDrawable(svg.renderToPicture());
                    if(clock != clockNew) {Log.e("MINI", "SKIP CLOCK " + clockNew); return;}
                    if(onFinish != null)
                        onFinish.onLoad(d);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Set after the ImageView's own measure, so the view takes all the space it is given.
        this.setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path largePath = new Path();
        // The circle is centred with a radius of half the width, so a 100x140 view shows a circle
        // of diameter 100 centred at (50,70).
        largePath.addCircle(this.getWidth()/2, this.getHeight()/2, this.getWidth()/2, Path.Direction.CW);
        canvas.clipPath(largePath);
        super.onDraw(canvas);
    }

    public interface OnFinishMiniLoad{
        void onLoad(Drawable d);
    }
}
