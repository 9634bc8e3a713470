package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

/**
 * A round key: a ring with its label in the middle, or the label's photo clipped round under the
 * label. Used for the PIN pad and for the photo pickers of the PIN and pattern keys.
 */
public class CutView extends View {

    /** True while the settings passcode screen (PasswordVerify) shows the keys; the lock puts it back to false. */
    public static boolean passcodeMode;

    /**
     * Static, so configure affects every key at once.
     */
    private static boolean showPhotos;
    /** 0 plain photo, 1 darkened photo, 2 and up photo tinted with key_photo_color. */
    private static int blend;
    /** Photos of PIN keys (key_photo_index) when true, of pattern keys (key_patphoto_index) when false. */
    public static boolean pinMode = true;
    // The 3rd and 5th flags of configure are kept as passed; no drawing depends on them.
    private static boolean useDark, autoHideNotiBar;

    /**
     * Sets the statics for all keys; existing keys pick up photo changes only on reloadPhoto or
     * setLabel.
     */
    public static void configure(boolean showPhotos, int blend, boolean useDark, boolean pinMode, boolean autoHideNotiBar) {
        CutView.showPhotos = showPhotos;
        CutView.blend = blend;
        CutView.useDark = useDark;
        CutView.pinMode = pinMode;
        CutView.autoHideNotiBar = autoHideNotiBar;
    }

    private String label = "";
    private float scale = 1f;
    private int color = Color.WHITE;
    private Bitmap photo;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float baseTextSize;

    public CutView(Context context) {
        this(context, null);
    }

    public CutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        ringPaint.setStyle(Style.STROKE);
        // The integer is in dp, scaled to pixels by the density.
        ringPaint.setStrokeWidth(getResources().getInteger(R.integer.stroke_width) * getResources().getDisplayMetrics().density);
        fillPaint.setStyle(Style.FILL);
        textPaint.setTextAlign(Align.CENTER);
        baseTextSize = getResources().getDimension(R.dimen.pin_passcode_text_size);
        textPaint.setTextSize(baseTextSize);
        // Puts the default white on the ring and the text.
        setColor(color);
    }

    public void setLabel(String label) {
        this.label = label;
        // The photo key includes the label, so a new label needs a new photo.
        reloadPhoto();
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    public void setScale(float scale) {
        this.scale = scale;
        textPaint.setTextSize(baseTextSize * scale);
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        ringPaint.setColor(color);
        textPaint.setColor(color);
        invalidate();
    }

    /** Reads the photo stored for this label again (after a photo was picked). */
    public void reloadPhoto() {
        photo = null;
        // Cleared so onDraw builds a shader for the new bitmap.
        photoPaint.setShader(null);
        if (showPhotos) {
            // E.g. label "5" in PIN mode reads key_photo_index5.
            String key = (pinMode ? "key_photo_index" : "key_patphoto_index") + label;
            String path = LockScreenUtils.getString(getContext(), key, "");
            // An empty path means no photo for this key.
            if (path.length() > 0) {
                // decodeFile returns null for an unreadable file, and then no photo is drawn.
                photo = BitmapFactory.decodeFile(path);
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base size follows the PIN pad scale, e.g. 80 px at 1.2 gives 96.
        int size = (int) (getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) * scale);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The press fill is drawn in onDraw, so press changes need a redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Inset by the stroke width so the ring stays inside the view.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        if (photo != null) {
            // The shader is built once per photo; only its matrix changes per draw.
            if (photoPaint.getShader() == null) {
                photoPaint.setShader(new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
            Matrix m = new Matrix();
            // Scales the shorter side to the diameter; a 200x100 photo with radius 50 keeps s = 1
            // and crops the sides.
            float s = 2 * radius / Math.min(photo.getWidth(), photo.getHeight());
            m.setScale(s, s);
            // Centers the scaled photo on the key.
            m.postTranslate(cx - photo.getWidth() * s / 2, cy - photo.getHeight() * s / 2);
            photoPaint.getShader().setLocalMatrix(m);
            canvas.drawCircle(cx, cy, radius, photoPaint);
            if (blend == 1) {
                fillPaint.setColor(0x80000000);
                canvas.drawCircle(cx, cy, radius, fillPaint);
            } else if (blend >= 2) {
                // ANDed with 0xaaffffff, so an alpha of 0xff becomes 0xaa.
                fillPaint.setColor(LockScreenUtils.getInt(getContext(), "key_photo_color", 0xaaffffff) & 0xaaffffff);
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
        }
        if (isPressed()) {
            // The key color at alpha 0x66 marks a pressed key.
            fillPaint.setColor((color & 0x00ffffff) | 0x66000000);
            canvas.drawCircle(cx, cy, radius, fillPaint);
        }
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // Centers the text vertically; ascent -30 and descent 8 put the baseline at cy + 11.
        canvas.drawText(label, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
