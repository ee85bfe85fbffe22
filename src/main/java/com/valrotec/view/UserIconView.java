/*
 * ImageView that draws its image as a circle. Each image set is turned into a Bitmap, which
 * becomes a clamped BitmapShader on the paint. The shader matrix scales the bitmap to cover the
 * view and centres it, and onDraw paints a circle with a radius of half the shorter side. Setup
 * reruns on every size or image change, and waits until construction has finished, because
 * ImageView's constructor can set an image before this class's fields are ready.
 */
package com.valrotec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valrotec.R;

public class UserIconView extends ImageView {
    /**
     * The only scale type allowed; the shader matrix does its own scaling, and setScaleType
     * rejects any other value.
     */
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER;

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private final RectF viewRect = new RectF();
    private final Paint paint = new Paint();
    private final RectF drawRect = new RectF();
    private final Matrix matrix = new Matrix();

    private int bitmapWidth;
    private int bitmapHeight;
    private float radius;
    /**
     * False while ImageView's constructor runs; an image set during that time only marks
     * pendingSetup.
     */
    private boolean initialized;
    private boolean pendingSetup;
    private Bitmap bitmap;
    private BitmapShader shader;

    public UserIconView(Context context) {
        super(context);
        initialized = true;
    }

    public UserIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        super.setScaleType(SCALE_TYPE);

        context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0).recycle();

        initialized = true;

        // Finishes a setup that an image set during the super constructor asked for.
        if (pendingSetup) {
            setupShader();
            pendingSetup = false;
        }
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable != null) {
            // A BitmapDrawable hands over its own bitmap; every other drawable is drawn into a new
            // ARGB_8888 bitmap.
            if (drawable instanceof  BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            } else try {
                Bitmap bitmap;

                if (drawable instanceof ColorDrawable) {
                    // A ColorDrawable becomes one pixel, which the shader's CLAMP mode spreads
                    // over the whole circle.
                    bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
                } else {
                    // A drawable with no intrinsic size reports -1, createBitmap throws, and the
                    // catch below returns null, so setupShader leaves the existing shader in
                    // place.
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                }

                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void setupShader() {
        if (!initialized) {
            pendingSetup = true;
        } else {
            // Returning before the shader is built means updateMatrix never runs with a null
            // shader.
            if (bitmap == null) return;

            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setAntiAlias(true);
            paint.setShader(shader);

            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            // Uses the current view size. Before the first layout this is 0 by 0, and
            // onSizeChanged reruns the setup once a real size is known.
            viewRect.set(0, 0, getWidth(), getHeight());
            drawRect.set(0, 0, viewRect.width(), viewRect.height());

            // Half the shorter side, for example 40 for a 120 by 80 view.
            radius = Math.min(drawRect.height() / 2f, drawRect.width() / 2f);

            updateMatrix();
            invalidate();
        }
    }

    private void updateMatrix() {
        float dx = 0;
        float dy = 0;
        float scale;

        matrix.set(null);

        // Cross-multiplied aspect test. A bitmap that is relatively wider than the view is scaled
        // to the view's height and centred across. Otherwise it is scaled to the width and centred
        // down, so it always covers the view. For example, a 300 by 100 bitmap in a 100 by 100
        // view gives scale 1 and dx (100 - 300) * 0.5 = -100.
        if (bitmapWidth * drawRect.height() > drawRect.width() * bitmapHeight) {
            // Fit height
            scale = drawRect.height() / bitmapHeight;
            dx = (drawRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            // Fit width
            scale = drawRect.width() / bitmapWidth;
            dy = (drawRect.height() - bitmapHeight * scale) * 0.5f;
        }

        matrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels by adding 0.5 and truncating, so for example 12.6
        // becomes 13.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        shader.setLocalMatrix(matrix);
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            // Nothing is drawn without a drawable. The circle is centred using integer halves of
            // the view size, and the paint's shader supplies its pixels.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupShader();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        setupShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        setupShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Reads back the drawable the base class just loaded from the resource.
        bitmap = toBitmap(getDrawable());
        setupShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // CENTER is accepted without being passed to the base class again; any other value throws
        // IllegalArgumentException.
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }
}
