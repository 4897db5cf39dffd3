/*
 * Draws a ring whose colour fades in from transparent toward its outer edge, with a white disc
 * inside, centred in the largest square that fits the view. init reads the ring width and colour
 * and sets up both paints. onMeasure builds the two rectangles and the radial shader from the
 * measured size. onDraw strokes the ring and fills the disc from that shared state.
 */
package pl.ralmevia.five.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import pl.ralmevia.five.R;

public class HelloCircle extends View {
    private int shadowWidth;
    private int wheelColor;
    private RectF ovalRect;
    private RectF shadowRect;
    private Paint shadowPaint;
    private Paint ovalPaint;


    public HelloCircle(Context context) {
        super(context);
        init(null, 0);
    }

    public HelloCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public HelloCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        if (attrs != null) {
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.wheel, defStyle, 0);

            try {
                // Without attributes shadowWidth stays 0, which gives a hairline stroke and a disc
                // the same size as the ring's path.
                shadowWidth = a.getDimensionPixelOffset(7, 0);
                wheelColor = a.getColor(0, 0xFF0000FF);

            } finally {
                a.recycle();
            }
        }

        shadowPaint = new Paint();
        shadowPaint.setStrokeWidth(shadowWidth);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setColor(wheelColor);

        ovalPaint = new Paint();
        ovalPaint.setAntiAlias(true);
        ovalPaint.setStyle(Paint.Style.FILL);
        ovalPaint.setColor(0xFFFFFFFF);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int minimalDimension;
        int toAddWidth = 0;
        int toAddHeight = 0;
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(width, height);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The shorter side sets the square, and half the leftover length centres it. For 300 by
        // 200 with a 20 px ring, toAddWidth is 50, shadowRect runs from 60,10 to 240,190, and
        // ovalRect runs from 80,30 to 220,170.
        minimalDimension = Math.min(width, height);

        if (width > height) {
            toAddWidth = (width - height) / 2;
        } else {
            toAddHeight = (height - width) / 2;
        }

        shadowRect = new RectF();
        // A stroke is centred on the rectangle's edge, so insetting by half its width keeps the
        // whole ring inside the square.
        shadowRect.left = shadowWidth / 2 + toAddWidth;
        shadowRect.top = shadowWidth / 2 + toAddHeight;
        shadowRect.right = minimalDimension - shadowWidth / 2 + toAddWidth;
        shadowRect.bottom = minimalDimension - shadowWidth / 2 + toAddHeight;

        ovalRect = new RectF();
        ovalRect.left = shadowRect.left + shadowWidth;
        ovalRect.top = shadowRect.top + shadowWidth;
        ovalRect.right = shadowRect.right - shadowWidth;
        ovalRect.bottom = shadowRect.bottom - shadowWidth;

        // Radius reaches the stroke's outer edge; the gradient stop 1 - shadowWidth/radius puts
        // the transparent-to-colour ramp exactly across the ring. A pass with a zero width or
        // height gives no radius, and a gradient needs one, so the shader is then left as it was.
        float radius = (shadowRect.right - shadowRect.left) / 2 + shadowWidth / 2;

        // In the same example the radius is 100 and the stop is 0.8, so the colour ramps from 80
        // to 100 px around the centre at 150,100, matching the stroke's inner and outer edges.
        if (radius > 0) {
            shadowPaint.setShader(new RadialGradient(minimalDimension / 2f + toAddWidth, minimalDimension / 2f + toAddHeight,
                    radius, new int[] {0x00000000, 0x00000000, wheelColor }
                    ,
                    new float[] {0, 1 - (shadowWidth / radius), 1}, Shader.TileMode.CLAMP));
        }

    }


    /**
     * Relies on the rectangles built in onMeasure, which a normal layout pass runs before drawing;
     * a full 360-degree arc drawn without the centre gives a closed ring.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(shadowRect, 0, 360, false, shadowPaint);
        canvas.drawOval(ovalRect, ovalPaint);

    }


}
