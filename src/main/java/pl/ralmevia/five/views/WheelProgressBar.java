/*
 * Draws a round loading wheel: a logo bitmap in the middle, a background ring with a progress arc
 * over it, and up to three concentric rings around it. init reads the styled attributes and builds
 * the paints once. onMeasure then derives every rectangle and gradient shader from the view's
 * size, so it has to run before the first onDraw. In shadow mode with auto progress on, each
 * onDraw advances the progress through setProgress, which invalidates the view and so keeps it
 * redrawing. Without shadow mode only the two outer rings are drawn, in flat wheel colors.
 */
package pl.ralmevia.five.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import pl.ralmevia.five.R;

public class WheelProgressBar extends View {
    private int backgroundColor;
    private int progressColor;

    private int wheelColor1;
    private int wheelColor2;

    private int shadowColor;
    private int progressWidth;
    private int shadowWidth;
    private int spacing;

    /**
     * To hide shadow circle out of the view
     */
    private int offscreenOffset;

    /**
     * Chooses between full mode (logo, background ring, progress arc, three gradient rings,
     * self-advancing progress) and plain mode, which draws only the two outer rings in wheelColor1
     * and wheelColor2.
     */
    private boolean withShadow;

    // Paints for fast drawing
    private Paint progressPaint;
    private Paint bgPaint;
    private Paint shadowPaint1;
    private Paint shadowPaint2;
    private Paint shadowPaint3;

    // Progress
    private float progress = 260;
    /**
     * Used only in shadow mode. While true, every onDraw advances the progress field above (a
     * sweep in degrees, starting at 260), and that update schedules the next draw.
     */
    private boolean autoProgress = true;

    private RectF shadowRect1;
    private RectF shadowRect2;
    private RectF shadowRect3;
    private RectF progressRect;
    private RectF logoRect;

    /**
     * Decoded once in init and scaled into logoRect on every shadow-mode draw.
     */
    private Bitmap logo;

    public WheelProgressBar(Context context) {
        super(context);
        init(null, 0);
    }

    public WheelProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public WheelProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * With null attrs nothing is read, so the colors and widths stay zero and withShadow stays
     * false, even though the attribute default is true. The paints are built after the reads so
     * they pick up the read values.
     */
    private void init(AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.wheel, defStyle, 0);
            try {
                // The numbers are positional indices into the wheel styleable array. The finally
                // block recycles the array even if a read throws.
                backgroundColor = a.getColor(3, Color.TRANSPARENT);
                progressColor = a.getColor(4, Color.BLUE);
                shadowColor = a.getColor(5, Color.TRANSPARENT);
                progressWidth = a.getDimensionPixelOffset(6,
                        getResources().getDimensionPixelOffset(R.dimen.progress_width_def));
                shadowWidth = a.getDimensionPixelOffset(7, 0);
                spacing = a.getDimensionPixelOffset(8, 0);
                offscreenOffset = a.getDimensionPixelOffset(9, 0);

                withShadow = a.getBoolean(2, true);

                wheelColor1 = a.getColor(0, Color.BLUE);
                wheelColor2 = a.getColor(1, Color.BLUE);

            } finally {
                a.recycle();
            }
        }

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);

        bgPaint = new Paint();
        bgPaint.setColor(backgroundColor);
        bgPaint.setStrokeWidth(progressWidth);
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setStyle(Paint.Style.STROKE);

        // The shadow paints get no color here. In shadow mode onMeasure gives each one a gradient
        // shader; otherwise only the first two receive wheel colors.
        shadowPaint1 = new Paint();
        shadowPaint1.setStrokeWidth(shadowWidth);
        shadowPaint1.setAntiAlias(true);
        shadowPaint1.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint1.setStyle(Paint.Style.STROKE);

        shadowPaint2 = new Paint();
        shadowPaint2.setStrokeWidth(shadowWidth);
        shadowPaint2.setAntiAlias(true);
        shadowPaint2.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint2.setStyle(Paint.Style.STROKE);

        shadowPaint3 = new Paint();
        shadowPaint3.setStrokeWidth(shadowWidth);
        shadowPaint3.setAntiAlias(true);
        shadowPaint3.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint3.setStyle(Paint.Style.STROKE);

        logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_loading_img);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Centers a square of side size in the view. For example, 300x200 gives size 200,
        // toAddWidth 50 and toAddHeight 0.
        int size = Math.min(width, height);
        int toAddWidth = 0;
        int toAddHeight = 0;

        if (width > height) {
            toAddWidth = (width - height) / 2;
        } else {
            toAddHeight = (height - width) / 2;
        }

        shadowRect1 = new RectF();
        // The outer ring is inset by half its stroke so the stroke fits in the square, then pushed
        // out by offscreenOffset. With shadowWidth 10, offset 0 and the 300x200 example, left is 5
        // + 50 = 55 and right is 200 - 5 + 50 = 245.
        shadowRect1.left = shadowWidth / 2 - offscreenOffset + toAddWidth;
        shadowRect1.top = shadowWidth / 2 - offscreenOffset + toAddHeight;
        shadowRect1.right = size - shadowWidth / 2 + offscreenOffset + toAddWidth;
        shadowRect1.bottom = size - shadowWidth / 2 + offscreenOffset + toAddHeight;

        shadowRect2 = new RectF();
        // Each inner ring steps in by spacing plus half the stroke width. These halves use integer
        // division, so odd widths lose half a pixel.
        shadowRect2.left = shadowRect1.left + spacing + shadowWidth / 2;
        shadowRect2.top = shadowRect1.top + spacing + shadowWidth / 2;
        shadowRect2.right = shadowRect1.right - spacing - shadowWidth / 2;
        shadowRect2.bottom = shadowRect1.bottom - spacing - shadowWidth / 2;

        shadowRect3 = new RectF();
        shadowRect3.left = shadowRect2.left + spacing + shadowWidth / 2;
        shadowRect3.top = shadowRect2.top + spacing + shadowWidth / 2;
        shadowRect3.right = shadowRect2.right - spacing - shadowWidth / 2;
        shadowRect3.bottom = shadowRect2.bottom - spacing - shadowWidth / 2;

        logoRect = new RectF();
        // The logo box sits one more step inside the third ring.
        logoRect.left = shadowRect3.left + spacing + shadowWidth / 2;
        logoRect.top = shadowRect3.top + spacing + shadowWidth / 2;
        logoRect.right = shadowRect3.right - spacing - shadowWidth / 2;
        logoRect.bottom = shadowRect3.bottom - spacing - shadowWidth / 2;

        progressRect = new RectF();
        // Grows the third ring's box by half a stroke, so the progress stroke is centered on that
        // ring's outer edge.
        progressRect.left = shadowRect3.left - shadowWidth / 2;
        progressRect.top = shadowRect3.top - shadowWidth / 2;
        progressRect.right = shadowRect3.right + shadowWidth / 2;
        progressRect.bottom = shadowRect3.bottom + shadowWidth / 2;

        if (withShadow) {
            // The radius reaches the outer edge of the stroke. The gradient stays transparent up
            // to the stroke's inner edge and then fades to shadowColor. For example, a box 190
            // wide with shadowWidth 10 gives radius 100 and a stop at 0.9, which is 90 px, the
            // inner edge (95 - 5).
            float radius1 = (shadowRect1.right - shadowRect1.left) / 2 + shadowWidth / 2;
            shadowPaint1.setShader(new RadialGradient(size / 2f + toAddWidth, size / 2f + toAddHeight,
                    radius1, new int[]{Color.TRANSPARENT, Color.TRANSPARENT, shadowColor},
                    new float[]{0, 1 - (float) shadowWidth / radius1, 1}, Shader.TileMode.CLAMP));

            float radius2 = (shadowRect2.right - shadowRect2.left) / 2 + shadowWidth / 2;
            shadowPaint2.setShader(new RadialGradient(size / 2f + toAddWidth, size / 2f + toAddHeight,
                    radius2, new int[]{Color.TRANSPARENT, Color.TRANSPARENT, shadowColor},
                    new float[]{0, 1 - (float) shadowWidth / radius2, 1}, Shader.TileMode.CLAMP));

            float radius3 = (shadowRect3.right - shadowRect3.left) / 2 + shadowWidth / 2;
            shadowPaint3.setShader(new RadialGradient(size / 2f + toAddWidth, size / 2f + toAddHeight,
                    radius3, new int[]{Color.TRANSPARENT, Color.TRANSPARENT, shadowColor},
                    new float[]{0, 1 - (float) shadowWidth / radius3, 1}, Shader.TileMode.CLAMP));
        } else {
            // In plain mode the rings use solid colors instead of shaders.
            shadowPaint1.setColor(wheelColor1);
            shadowPaint2.setColor(wheelColor2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order sets the layering: logo, then background ring, progress arc and rings, each
        // painted over the previous ones.
        if (withShadow) {
            canvas.drawBitmap(logo, null, logoRect, null);
        }
        if (withShadow) {
            canvas.drawArc(progressRect, 0, 360, false, bgPaint);
        }
        if (withShadow) {
            // Starts at the top (-90 degrees) and sweeps counterclockwise, because the sweep is
            // negative.
            canvas.drawArc(progressRect, -90, -progress, false, progressPaint);
        }
        canvas.drawArc(shadowRect1, 0, 360, false, shadowPaint1);
        canvas.drawArc(shadowRect2, 0, 360, false, shadowPaint2);
        if (withShadow) {
            canvas.drawArc(shadowRect3, 0, 360, false, shadowPaint3);
        }

        if (withShadow && autoProgress) {
            // The step grows with progress and is capped at 4 degrees. At 100 it is 100 * 0.007 +
            // 1.5 = 2.2; from about 357 upward it is 4.
            setProgress(getProgress() + Math.min(getProgress() * 0.007f + 1.5f, 4));
        }
    }

    /**
     * Traced from 358 with steps of 4: 362 is clamped to 360. Next, 364 is stored, because 360 is
     * neither below nor above 360. The call after that sees 364 > 360 and resets to 1, ignoring
     * the value passed in.
     */
    public void setProgress(float progress) {
        // The first value past 360 is clamped to a full circle; once the progress is past 360,
        // the next update restarts at 1.
        if (this.progress < 360 && progress > 360) {
            this.progress = 360;
        } else if (this.progress > 360) {
            this.progress = 1;
        } else {
            this.progress = progress;
        }
        // Also invalidates the parent, so this must be called while the view is attached under a
        // View parent.
        invalidate();
        ((View) getParent()).invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Only stops or allows the per-draw advance; it does not trigger a redraw itself.
     */
    public void setAutoProgress(boolean autoProgress) {
        this.autoProgress = autoProgress;
    }
}
