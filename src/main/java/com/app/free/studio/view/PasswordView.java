/*
 * Runs the lock screen's unlock panel and checks what the user enters against the stored
 * credential. onFinishInflate reads the security style and builds one of three inputs: a PIN pad
 * of CutView buttons, a photo pad painted into an offscreen bitmap, or a LockPatternView. PIN
 * digits arrive through onClick, or through onTouchEvent hit-testing on the photo pad. Both paths
 * append to mInputBuffer, light a step indicator, and once every step is filled either start the
 * shake animation or post resultProcess to the LockManagerView given by setLockManager.
 * onSizeChanged builds the photo-pad bitmap, dispatchDraw paints it with the digit labels, and
 * onDetachedFromWindow recycles the bitmaps.
 */
package com.app.free.studio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.customer.CustomerViewPager;
import com.app.free.studio.customer.CustomerViewPagerAlt;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.libs.TypefaceHelper;
import com.app.free.studio.libs.Native;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles the keypad clicks, the end of the error shake and the pattern callbacks itself, so every
 * input source reports to the same object.
 */
public class PasswordView extends LinearLayout implements View.OnClickListener, AnimationListener, LockPatternView.PatternListener {

    /**
     * Digits entered so far; compared as a whole with mPasscode once its length reaches the number
     * of steps.
     */
    private StringBuffer mInputBuffer = new StringBuffer();
    /**
     * Count of accepted digits, kept in step with mInputBuffer; mInputCount - 1 is the index in
     * mSteps of the last lit indicator.
     */
    private int mInputCount;

    /**
     * Set only in pattern mode; the touch handlers test it for null to choose between pattern
     * handling and photo-pad hit-testing.
     */
    private LockPatternView mPatternView;
    
    //pattern lock
    private PatternChecker mPatternChecker;

    private LinearLayout mStepGroup;
    private TextView mCancel;
    private ArrayList<ImageView> mSteps = new ArrayList<ImageView>();
    /**
     * Its length is the number of digits needed before a check is made.
     */
    private int[] mStepIds;

    private Vibrator mVibrator;
    /**
     * Read once at inflate; a length of 4 selects four steps, any other length selects six.
     */
    private String mPasscode;

    private Context context;
    
    /**
     * Set from outside; resultProcess reads these flags only when it runs, not when it is posted.
     */
    private boolean success;
    private boolean failure;
    
    /**
     * Runs 200 ms after a correct entry. With success set it opens the camera and then dismisses.
     * With only failure set it opens the selected notification and returns without dismissing.
     * With neither flag set it only dismisses.
     */
    private Runnable resultProcess = new Runnable() {
		
    	@Override
		public void run() {
	    	if(success) lockManager.openCamera(null);
	    	else if(failure) {
	    		lockManager.openSelectedNotification();
	    		return;
	    	}
			lockManager.dismiss();
		}
	};
	
	/**
	 * Posted on mPatternView 2000 ms after a wrong pattern; onInterceptTouchEvent removes it on a
	 * new touch so a pattern being drawn is not wiped.
	 */
	private Runnable reset = new Runnable() {
	
		@Override
		public void run() {
			mPatternView.clearPattern();
		}
	};

    private LockManagerView lockManager;
	private boolean numberMode;
	/**
	 * Static, so the labels come from Native once per process and are shared by all instances;
	 * drawDigit indexes them by digit value minus 2.
	 */
	private static String[] letters = null;
	
	public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    @SuppressLint("NewApi")
	@Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
		
		// One color shared by the cancel text, the prompt, the emergency label and the pattern
		// labels.
		int patternColor = LockScreenUtils.getInt(context, "key_pin_pattern_color", Color.WHITE);
		
		TextView tvEnterPasscode = (TextView)findViewById(R.id.enter_passcode);
		// lock type 1 shows the PIN pad, anything else the pattern view
		if(LockScreenUtils.getSecurityStyle(context) == 1){
			// With key_number set, digits holds the shuffled order from randomDigits. Labels, hit
			// results and drawing all read through digits, so the pad shows that order everywhere.
			numberMode = LockScreenUtils.getBoolean(context, "key_number", false);
			if(numberMode)
				digits = LockScreenUtils.randomDigits(10);
			else digits = new String[]{"0","1","2","3","4","5","6","7","8","9"};
			mStepGroup = (LinearLayout) findViewById(R.id.pin_step_group);
	        mCancel = (TextView) findViewById(R.id.cancel);
			mCancel.setOnClickListener(this);
	        
			mCancel.setTextColor(patternColor);
			tvEnterPasscode.setTextColor(patternColor);
			TypefaceHelper.applyTypeface(context, "key_pin_pattern_font", mCancel, false);
			TypefaceHelper.applyTypeface(context, "key_pin_pattern_font", tvEnterPasscode, false);
			// Scale factor for the indicators, buttons, text and photo-pad geometry; 1.0 leaves
			// the dimension values unchanged.
			pinScale = LockScreenUtils.getFloat(context, "key_pin_size", 1.0f);
			
			boolean isHoneycomb = Build.VERSION.SDK_INT >= 11;
	        mPasscode = LockScreenUtils.getString(context, "key_password", "");

	        // Picks four indicators only for a four-character passcode.
	        mStepIds = mPasscode.length() == 4 ? stepIds4 : stepIds6;
	        int defaultSize = getResources().getDimensionPixelSize(R.dimen.pin_setup_size);

	        for (int i = 0; i < mStepIds.length; i++) {
	            ImageView step = (ImageView) findViewById(mStepIds[i]);
	            // Six steps are resized through layout params. Four steps on API 11+ use view
	            // scaling, which keeps their layout size. Older devices get a 15dp square
	            // multiplied by the scale.
	            if(mPasscode.length() == 6){
	            	android.view.ViewGroup.LayoutParams lp = step.getLayoutParams();
	            	lp.height = (int) (defaultSize * pinScale);
	            	lp.width = (int) (defaultSize * pinScale);
					step.setLayoutParams(lp);
	            }else if(isHoneycomb){
	            	step.setScaleX(pinScale);
	            	step.setScaleY(pinScale);
	            }else{
	            	android.view.ViewGroup.LayoutParams lp = step.getLayoutParams();
	            	lp.width = (int) (android.support.v4.app.AppUtils.dpToPx(context, 15f) * pinScale);
	            	lp.height = lp.width;
	            }
		            	
	            step.setVisibility(View.VISIBLE);
	            mSteps.add(step);
	        }
	        
			int fontColor = LockScreenUtils.getInt(context, "key_pin_num_color", Color.WHITE);
			int btnSize = (int) (context.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) * pinScale);
			float textSize = context.getResources().getDimensionPixelSize(R.dimen.pin_passcode_text_size) * pinScale;
			// Both flags start from the same setting; photoPadMode selects the drawn pad over the
			// CutView buttons, and hasPhotoStyle also gates letters and the emergency link.
			photoPadMode = hasPhotoStyle = LockScreenUtils.isPinPhotoEnabled(context);
			this.blurEffect = LockScreenUtils.getBoolean(context, KEY_BLUR_EFFECT, true);
			
			if(!photoPadMode){
				boolean showPhotos = LockScreenUtils.getBoolean(context, "key_enable_pin_photo", true), 
					useDark = true, pinMode = true, autoHideNotiBar = true;
				int blend = LockScreenUtils.getInt(context, "key_default", 2);
				// CutView.configure is a static call, so these settings apply before the
				// individual buttons below are set up.
				CutView.configure(showPhotos, blend, useDark, pinMode, autoHideNotiBar);
				findViewById(R.id.password_group).setVisibility(View.VISIBLE);
				// to configure number buttons
		        for (int i = 0; i < 10; i++) {
		        	// Button at slot i gets label digits[i]; onClick appends that label, not the
		        	// slot index, so shuffled pads still build the right string.
		        	CutView numBtn = (CutView) findViewById(mPasscodeButtonIds[i]);
		            android.view.ViewGroup.LayoutParams lp = numBtn.getLayoutParams();
		            lp.height = lp.width = btnSize;
		            numBtn.setScale(pinScale);
		            numBtn.setOnClickListener(this);
		            numBtn.setColor(fontColor);
		            if(numberMode) numBtn.setLabel(digits[i]);
		            else numBtn.setLabel(i+"");
		        }
				
			}else{
			
				// ringSize is unscaled here; photos are loaded at ringSize minus the stroke and
				// scaled by pinScale inside loadPhotos.
				int ringSize = context.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size);
				int gap = context.getResources().getDimensionPixelSize(R.dimen.pin_left_right_padding);
				
		        // Must be read before loadPhotos, because the photo size subtracts it.
		        strokeWidth = getResources().getInteger(R.integer.stroke_width);

		        if(LockScreenUtils.getBoolean(context, "key_enable_pin_photo", true)){
		        	loadPhotos(ringSize - strokeWidth);
		        	int blender = LockScreenUtils.getInt(context, "key_default", 0);
		        	// For blend values of 2 and up, rings take key_photo_color. The pressed color
		        	// ANDs its alpha with 0xaa and keeps its RGB, for example 0xffff0000 becomes
		        	// 0xaaff0000.
		        	if(blender>=2){
		        		previewColor = LockScreenUtils.getInt(context, "key_photo_color", 0xaaffffff);
		        		activeColor = previewColor & 0xaaffffff;
		        	}
		        	// With blend value 1, drawRing skips the ring of any key that has a photo.
		        	darkPhoto = blender == 1;
		        } 

		        // shapeGap is the distance between key centers: scaled padding plus one diameter.
		        // For example, ringSize 100, gap 20 and scale 1 give a radius of 50 and a gap of
		        // 120.
		        shapeRadius = (int)(ringSize / 2 * pinScale);
				shapeGap = (int)(gap * pinScale) + shapeRadius * 2;
				strokeMargin = android.support.v4.app.AppUtils.dpToPx(context, 2f);
				View numberPad = findViewById(R.id.pin_step_group);
				LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) numberPad.getLayoutParams();
				// Pulls the pad up as the scale shrinks. For example, margin 40, gap 20, ring 100
				// and scale 0.8 give 32 - 170 * 0.2 = -2.
				lp.bottomMargin = (int)(lp.bottomMargin * pinScale - (gap + 1.5 * ringSize) * (1 - pinScale));
				numberPad.setLayoutParams(lp);
				
				clearPaint = new Paint();
		        clearPaint.setStyle(Style.STROKE);
		        clearPaint.setStrokeWidth(strokeWidth);
		        clearPaint.setAntiAlias(true);
		        // Without blur, the resting ring color becomes selectedColor instead.
		        previewColor = blurEffect ? previewColor : selectedColor;
		        colorPaint.setColor(previewColor);
		        colorPaint.setStyle(Style.STROKE);
		        colorPaint.setStrokeWidth(strokeWidth);
		        colorPaint.setAntiAlias(true);
		        
		        textPaint.setAntiAlias(true);
				textPaint.setSubpixelText(true);
				textPaint.setStyle(Style.FILL_AND_STROKE);
				textPaint.setTextAlign(Align.CENTER);
				textPaint.setColor(fontColor);
				textPaint.setTextSize(textSize);
				TypefaceHelper.applyTypefaceToPaint(context, "key_pin_num_font", textPaint, true, false);
				FontMetrics fm = textPaint.getFontMetrics();
				// Integer division gives a quarter of the line height; dispatchDraw adds it to
				// each baseline so the digit sits near the ring's center.
				textHeight = (int)Math.ceil(fm.bottom - fm.top)/4;
				
				if(hasPhotoStyle && LockScreenUtils.isLetterSupported(context) && LockScreenUtils.getBoolean(context, "key_draw_let", true)){
					if(letters == null) letters = Native.getIntLet().split(",");
					drawLetter = true;
					// Converts 11sp to pixels by hand; adding 0.5 rounds to the nearest pixel.
					int scaledSize = (int) (context.getResources().getDisplayMetrics().scaledDensity * 11 + 0.5f);
			        letterPaint.setAntiAlias(true);
			        letterPaint.setSubpixelText(true);
			        letterPaint.setStyle(Style.FILL_AND_STROKE);
			        letterPaint.setTextAlign(Align.CENTER);
			        letterPaint.setColor(fontColor);
			        letterPaint.setTextSize(scaledSize  * pinScale);
			        TypefaceHelper.applyTypefaceToPaint(context, "key_pin_num_font", letterPaint, true, true);
			        FontMetrics lfm = letterPaint.getFontMetrics();
			        letterGap = android.support.v4.app.AppUtils.dpToPx(context, 10f) * pinScale;
			        letterHeight = (int)Math.ceil(lfm.bottom - lfm.top)/4;
			        textVOffset = android.support.v4.app.AppUtils.dpToPx(context, 5f) * pinScale;
			        // Distance of the letter line below the digit baseline: two quarter line
			        // heights plus the gap.
			        letterOffset = letterHeight*2 + letterGap;
			        keyPhotoPaint.setAntiAlias(true);
			        keyPhotoPaint.setSubpixelText(true);
			        keyPhotoPaint.setTextAlign(Align.CENTER);
				}	
			}
	        
			// Left null when vibration is off; showError checks for null before vibrating.
			if(LockScreenUtils.isVibrateEnabled(context))
				mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			
			// Converts the current pixel size back to sp so that scaling by pinScale keeps sp
			// units.
			tvEnterPasscode.setTextSize(TypedValue.COMPLEX_UNIT_SP, android.support.v4.app.AppUtils.pxToSp(context, tvEnterPasscode.getTextSize()) * pinScale);
			mCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, android.support.v4.app.AppUtils.pxToSp(context, mCancel.getTextSize()) * pinScale);
			// Hidden in PIN mode, so mPatternView stays null and the touch handlers take the
			// photo-pad path.
			findViewById(R.id.lock_pattern_view).setVisibility(View.GONE);
			// Any exception while setting up the emergency link is logged, and the rest of the pad
			// stays usable.
			try {
				if(hasPhotoStyle && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && 
						LockScreenUtils.getBoolean(context, "key_eme", false)){
					TextView eme = (TextView)findViewById(R.id.eme);
					eme.setVisibility(View.VISIBLE);
					eme.setTextColor(patternColor);
					TypefaceHelper.applyTypeface(context, "key_pin_pattern_font", eme, false);
					eme.setTextSize(TypedValue.COMPLEX_UNIT_SP, android.support.v4.app.AppUtils.pxToSp(context, eme.getTextSize()) * pinScale);
					eme.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Passes true to openTextActivity from the emergency label.
							lockManager.openTextActivity(true);
						}
					});
				}
		        
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Pattern mode: shows the pattern layout and hides the PIN keypad.
			findViewById(R.id.lock_pattern_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.pattern_cancel).setOnClickListener(this);
			mPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
			try {
				// A hardware layer is only available from API 11, hence the version check.
				if(Build.VERSION.SDK_INT >= 11)
					mPatternView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			findViewById(R.id.pin_keypad).setVisibility(View.GONE);
			mPatternView.setOnPatternListener(this);
			mPatternView.setVibrateEnabled(LockScreenUtils.isVibrateEnabled(context));
			// Created for its constructor only; onPatternDetected calls the static isCorrect.
			mPatternChecker = new PatternChecker(context);
			
			mPatternView.clearPattern();
			mPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
			// Stealth mode is turned on only when key_pattern_insivible is false; the default of
			// true keeps the drawn path visible.
			if(!LockScreenUtils.getBoolean(context, "key_pattern_insivible", true)){
				mPatternView.setInStealthMode(true);
			}

			((TextView)findViewById(R.id.pattern_cancel)).setTextColor(patternColor);
			((TextView)findViewById(R.id.pattern_wrong_text)).setTextColor(patternColor);
			TypefaceHelper.applyTypeface(context, "key_pin_pattern_font", (TextView)findViewById(R.id.pattern_cancel), false);
			TypefaceHelper.applyTypeface(context, "key_pin_pattern_font", (TextView)findViewById(R.id.pattern_wrong_text), false);
		}
    }
    
    /**
     * Center of the middle key (slot 5); set in onSizeChanged and used by hit-testing and drawing
     * alike.
     */
    private int centerX;
	private int centerY;
	/**
	 * Offscreen layer holding the ring artwork; redrawn per key on press and release, and blitted
	 * by dispatchDraw.
	 */
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private boolean photoPadMode;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			if(mPatternView != null)
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					findViewById(R.id.pattern_wrong_text).setVisibility(INVISIBLE);
					this.getParent().requestDisallowInterceptTouchEvent(true);
					mPatternView.removeCallbacks(reset);
					break;
					
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					this.getParent().requestDisallowInterceptTouchEvent(false);
					break;

				default:
					break;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if(mPatternView != null){
				return mPatternView.onTouchEvent(ev);
			}else
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				float touchedX = ev.getX();
				float touchedY = ev.getY();
				// Bounding box of the grid: the columns span centerX ± shapeGap, and the rows run
				// from one gap above the center to two gaps below it, where 0 sits alone. For
				// example, center (540,900), gap 120 and radius 50 give x 370..710 and y
				// 730..1190.
				int xleft = centerX - shapeGap - shapeRadius;
				int xright = centerX + shapeGap + shapeRadius;
				int ytop = centerY - shapeGap - shapeRadius;
				int ybottom = centerY + shapeGap*2 + shapeRadius;
				if(touchedX > xleft && touchedX < xright && touchedY > ytop && touchedY < ybottom){
					// Middle column, rows tested top, bottom, center, lower. For example, y = 800
					// with the values above satisfies 800 <= 830, which gives digits[2].
					if(touchedX >= centerX - shapeRadius && touchedX <= centerX + shapeRadius){
						if(touchedY <= centerY - shapeGap + shapeRadius) pressedDigit = digits[2];
						else if(touchedY >= centerY + shapeGap*2 - shapeRadius) pressedDigit = digits[0];
						else if(touchedY >= centerY - shapeRadius && touchedY <= centerY + shapeRadius) pressedDigit = digits[5];
						else if(touchedY >= centerY + shapeGap - shapeRadius && touchedY <= centerY + shapeGap + shapeRadius) pressedDigit = digits[8];
					}else if(touchedX <= xleft + shapeRadius*2 || touchedX >= xright - shapeRadius*2){
						// Side columns lie within one diameter of the box edge; touches between
						// rings match no row and leave pressedDigit null, so nothing happens.
						boolean leftColumn = touchedX <= xleft + shapeRadius*2;
						if(touchedY <= ytop + shapeRadius*2) pressedDigit = leftColumn ? digits[1] : digits[3];
						else if(touchedY >= centerY + shapeGap - shapeRadius && touchedY <= centerY + shapeGap + shapeRadius) pressedDigit = leftColumn ? digits[7] : digits[9];
						else if(touchedY >= centerY - shapeRadius && touchedY <= centerY + shapeRadius) pressedDigit = leftColumn ? digits[4] : digits[6];
					}
					
					if(pressedDigit != null){
						touched = true;
						// Keys with a photo are not repainted; drawDigit dims the photo through
						// alpha instead.
						if(!photoCache.containsKey(pressedDigit)){
							// position of the pressed key on the pad (digits may be shuffled)
							int keyValue = Integer.valueOf(pressedDigit);
							if(numberMode)
								for(int i=0;i<digits.length;i++)
									if(digits[i].equals(pressedDigit)){
										keyValue = i;
										break;
									}
							switch (keyValue) {
							// Phone-style layout: slots 1-3 one gap above the center, 4-6 on the
							// center row, 7-9 one gap below, and 0 two gaps below.
							case 0: pressedCoord[0] = centerX; pressedCoord[1] = centerY + shapeGap*2; break;
							case 1: pressedCoord[0] = centerX - shapeGap; pressedCoord[1] = centerY - shapeGap; break;
							case 2: pressedCoord[0] = centerX; pressedCoord[1] = centerY - shapeGap; break;
							case 3: pressedCoord[0] = centerX + shapeGap; pressedCoord[1] = centerY - shapeGap; break;
							case 4: pressedCoord[0] = centerX - shapeGap; pressedCoord[1] = centerY; break;
							case 5: pressedCoord[0] = centerX; pressedCoord[1] = centerY; break;
							case 6: pressedCoord[0] = centerX + shapeGap; pressedCoord[1] = centerY; break;
							case 7: pressedCoord[0] = centerX - shapeGap; pressedCoord[1] = centerY + shapeGap; break;
							case 8: pressedCoord[0] = centerX; pressedCoord[1] = centerY + shapeGap; break;
							case 9: pressedCoord[0] = centerX + shapeGap; pressedCoord[1] = centerY + shapeGap; break;
		
							default:
								break;
							}
							
							// With blur, DST_OUT first punches a transparent disc, so the
							// translucent fill shows the background instead of the black layer.
							if(blurEffect){
								clearPaint.setXfermode(modeDstOut);
								clearPaint.setStyle(Style.FILL_AND_STROKE);
								mCanvas.drawCircle(pressedCoord[0], pressedCoord[1], shapeRadius, clearPaint);
								clearPaint.setXfermode(null);
							}
							
							colorPaint.setStyle(Style.FILL_AND_STROKE);
							colorPaint.setColor(activeColor);
							mCanvas.drawCircle(pressedCoord[0], pressedCoord[1], shapeRadius, colorPaint);
						}
						// Returning true keeps this view receiving the gesture up to the release.
						invalidate();
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if(touched){
					touched = false;
					// Restores the resting look. A black disc and a square of radius plus
					// strokeMargin erase the fill and the antialiased edge, blur re-cuts the ring,
					// and the outline is redrawn in previewColor.
					if(pressedDigit == null || ! photoCache.containsKey(pressedDigit)){
						clearPaint.setStyle(Style.FILL_AND_STROKE);
						clearPaint.setColor(Color.BLACK);
						int radius = shapeRadius + strokeMargin;
						mCanvas.drawCircle(pressedCoord[0], pressedCoord[1], shapeRadius, clearPaint);
						rect.left = pressedCoord[0] - radius;
						rect.top = pressedCoord[1] - radius;
						rect.right = pressedCoord[0] + radius;
						rect.bottom = pressedCoord[1] + radius;
						mCanvas.drawRect(rect, clearPaint);
						
						if(blurEffect){
							clearPaint.setStyle(Style.STROKE);
							clearPaint.setXfermode(modeDstOut);
							mCanvas.drawCircle(pressedCoord[0], pressedCoord[1], shapeRadius, clearPaint);
							clearPaint.setXfermode(null);
						}
						
						colorPaint.setStyle(Style.STROKE);
						colorPaint.setColor(previewColor);
						mCanvas.drawCircle(pressedCoord[0], pressedCoord[1], shapeRadius, colorPaint);
					}
					
					// Same input flow as the default branch of onClick, but the digit comes from
					// hit-testing.
					String keyValueStr = String.valueOf(pressedDigit);
					if (mInputCount < mStepIds.length) {
			            mCancel.setText(R.string.btn_delete_text);
			            mInputBuffer.append(keyValueStr);
			            mInputCount++;
			        }
					
					if (mInputCount >= mStepIds.length) {
			            if (!mInputBuffer.toString().equals(mPasscode)) {
			                showError();
			            } else {
			            	// Removing before posting leaves at most one pending resultProcess.
			            	this.removeCallbacks(resultProcess);
			            	postDelayed(resultProcess, 200);
			            }
			        }
					
					if (mInputCount > 0) {
			            mSteps.get(mInputCount - 1).setImageResource(R.drawable.pin_step_on);
			        }
					// Cleared so drawDigit stops drawing this key's photo at half alpha.
					pressedDigit = null;
					invalidate();
					return true;
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onTouchEvent(ev);
	}

    @Override
    public void onClick(View v) {
        // Cancel with no input moves the parent pager to page 1. Otherwise it deletes the last
        // digit, turns its indicator off, and restores the cancel text once empty.
        switch (v.getId()) {
            case R.id.cancel:
                if (mInputCount == 0) {
                	ViewParent parent = this.getParent();
                    if(parent instanceof CustomerViewPager)
                    	((CustomerViewPager)parent).setCurrentItem(1);
                    else if(parent instanceof CustomerViewPagerAlt)
                    	((CustomerViewPagerAlt)parent).setCurrentItem(1);
                } else {
                    mInputBuffer.deleteCharAt(mInputBuffer.length() - 1);
                    mSteps.get(mInputCount - 1).setImageResource(R.drawable.pin_step_off);
                    mInputCount--;
                    if (mInputCount == 0) {
                        mCancel.setText(R.string.cancel);
                    }
                }
                break;
                
            case R.id.pattern_cancel:
            	ViewParent parent = this.getParent();
                if(parent instanceof CustomerViewPager)
                	((CustomerViewPager)parent).setCurrentItem(1);
                else if(parent instanceof CustomerViewPagerAlt)
                	((CustomerViewPagerAlt)parent).setCurrentItem(1);
            	break;

            default:
                // Any other clicked view counts as a keypad button. Only a CutView adds a label,
                // but the count always increases.
                if (mInputCount < mStepIds.length) {
                    mCancel.setText(R.string.btn_delete_text);
                    if(v instanceof CutView)
                    	mInputBuffer.append(((CutView)v).getLabel());
                    mInputCount++;
                }
                
                // While the shake runs, mInputCount stays at its maximum, so further taps append
                // nothing and only call showError again.
                if (mInputCount >= mStepIds.length) {
                    if (!mInputBuffer.toString().equals(mPasscode)) {
                        showError();
                    } else {
                    	this.removeCallbacks(resultProcess);
                    	postDelayed(resultProcess, 200);
                    }
                }
                
                if (mInputCount > 0) {
                    mSteps.get(mInputCount - 1).setImageResource(R.drawable.pin_step_on);
                }

                break;
        }
    }
    
    /**
     * Index i is the button shown at slot i.
     */
    private static final int[] mPasscodeButtonIds = new int[] {
        R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4,
        R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9
    };

    /**
     * Step indicator ids, in display order; stepIds6 extends this list with two more.
     */
    private static final int[] stepIds4 = new int[] {
        R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4
    };

    private static final int[] stepIds6 = new int[] {
        R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4,
        R.id.pin_step_5, R.id.pin_step_6
    };
    
    /**
     * For each digit, reads the image path stored under key_photo_index plus the digit. Empty
     * paths and unreadable or undecodable files are skipped. Each image is made square at size,
     * then resized to size × pinScale and cached under the digit string; for example, size 95 and
     * scale 0.8 pass 76 to scaleBitmap.
     */
    private void loadPhotos(int size) {
		for (int i = 0; i < 10; i++) {
			Bitmap bmp;
			try {
				String path = LockScreenUtils.getString(context, "key_photo_index" + i, "");
				if(path.equals("")) continue;
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				FileInputStream stream = new FileInputStream(path);
				bmp = BitmapFactory.decodeStream(stream, null, options);
				stream.close();
				
				if (bmp == null) continue;
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			if(bmp.getWidth() != size || bmp.getHeight() != size)
				bmp = Bitmap.createScaledBitmap(bmp, size, size, true);
			bmp = LockScreenUtils.scaleBitmap(bmp, (int)(bmp.getWidth() * pinScale));
			photoCache.put(""+i, bmp);
		}
		
	}
    
    public final void setSuccess(boolean success) {
		this.success = success;
	}
    
    public final void setFailure(boolean failure) {
		this.failure = failure;
	}

    private Animation mShakeAnimation;
    private boolean hasPhotoStyle;
    private boolean blurEffect;

    private void showError() {
        // The animation is created on first use and restarted only after it has ended, so repeated
        // errors do not restart a shake midway.
        if (mShakeAnimation == null) {
            mShakeAnimation = AnimationUtils.loadAnimation(context, R.anim.erro_shake_x);
            mShakeAnimation.setAnimationListener(this);
            mStepGroup.startAnimation(mShakeAnimation);
        } else if (mShakeAnimation.hasEnded()) {
        	mStepGroup.startAnimation(mShakeAnimation);
        }

        if (mVibrator != null) {
            // Vibrates for 500 ms.
            mVibrator.vibrate(500);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Input is cleared only after the shake, so the full set of indicators stays visible while
        // the error shows.
        mInputCount = 0;
        mInputBuffer.delete(0, mInputBuffer.length());
        for (ImageView step : mSteps) {
            step.setImageResource(R.drawable.pin_step_off);
        }
        mCancel.setText(R.string.btn_cancel_text);
        
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

	/**
	 * Must be called before any correct entry, because resultProcess dereferences lockManager.
	 */
	public final void setLockManager(LockManagerView lockManager) {
		this.lockManager = lockManager;
	}
	
	@Override
	public final void onPatternStart() {
	}

	@Override
	public final void onPatternCleared() {
	}

	@Override
	public final void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// A correct pattern posts resultProcess. A wrong one shows the error text and the Wrong
		// display mode, and schedules the clear two seconds later.
		if (pattern != null) {
            if(PatternChecker.isCorrect(pattern)){
            	this.removeCallbacks(resultProcess);
            	postDelayed(resultProcess, 200);
            }else {
            	findViewById(R.id.pattern_wrong_text).setVisibility(View.VISIBLE);
            	mPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            	mPatternView.removeCallbacks(reset);
            	mPatternView.postDelayed(reset, 2000);
            }
        }
	}
	
	private static final String KEY_BLUR_EFFECT = "key_blur_effect";

	private String[] digits;

	private Rect rect = new Rect();
	/**
	 * DST_OUT erases the destination wherever the source paints, which is how rings become
	 * transparent holes in mBitmap.
	 */
	private PorterDuffXfermode modeDstOut = new PorterDuffXfermode(Mode.DST_OUT);
	private Paint clearPaint = new Paint();
	private Paint photoPaint = new Paint();
	private Paint colorPaint = new Paint();
	private Paint textPaint = new Paint();
    /**
     * Resting ring color; activeColor is the pressed fill, and selectedColor replaces previewColor
     * when blur is off.
     */
    private int previewColor = 0x55ffffff;
	private int activeColor = previewColor;
	private int selectedColor = 0xbbffffff;
	private Paint letterPaint = new Paint();
	private int strokeWidth = 3;
	private boolean touched = false;
	private int[] pressedCoord = new int[2];
	/**
	 * Defaults are replaced at inflate in photo-pad mode; shapeGap's initializer uses them, giving
	 * 115 × 2 + 60 = 290.
	 */
	private int shapeRadius = 115;
	private int shapePadding = 60;
	/**
	 * Extra radius erased around a released key so the stroke's antialiased edge is cleared too.
	 */
	private int strokeMargin ;
	private int shapeGap = shapeRadius * 2 + shapePadding;
	private String pressedDigit = null;
	private Paint keyPhotoPaint = new Paint();
	/**
	 * Keyed by digit string, "0" to "9"; only digits with a loaded photo have entries.
	 */
	private HashMap<String, Bitmap> photoCache = new HashMap<String, Bitmap>();
	private boolean darkPhoto;
	private int textHeight;
	private boolean drawLetter;
	private int letterHeight;
	private float letterGap;
	private float textVOffset;
	private float pinScale;
	private float letterOffset;
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	
		if(w > 0 && h > 0 && this.photoPadMode && mBitmap == null){
			mBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
			mBitmap.eraseColor(Color.TRANSPARENT);
			mCanvas = new Canvas(mBitmap);
			
			centerX = this.getWidth()/2;
			centerY = this.getHeight()/2;
			
			clearPaint.setXfermode(modeDstOut);
			mCanvas.drawPaint(clearPaint);
			mCanvas.drawColor(Color.BLACK);
			
			if(blurEffect){
				drawRing(centerX, centerY + shapeGap*2, shapeRadius, clearPaint, 0);
				drawRing(centerX - shapeGap, centerY - shapeGap, shapeRadius, clearPaint, 1);
				drawRing(centerX, centerY - shapeGap, shapeRadius, clearPaint, 2);
				drawRing(centerX + shapeGap, centerY - shapeGap, shapeRadius, clearPaint, 3);
				drawRing(centerX - shapeGap, centerY, shapeRadius, clearPaint, 4);
				drawRing(centerX, centerY, shapeRadius, clearPaint, 5);
				drawRing(centerX + shapeGap, centerY, shapeRadius, clearPaint, 6);
				drawRing(centerX - shapeGap, centerY + shapeGap, shapeRadius, clearPaint, 7);
				drawRing(centerX, centerY + shapeGap, shapeRadius, clearPaint, 8);
				drawRing(centerX + shapeGap, centerY + shapeGap, shapeRadius, clearPaint, 9);
			}
			
			clearPaint.setXfermode(null);
			
			drawRing(centerX, centerY + shapeGap*2, shapeRadius, colorPaint, 0);
			drawRing(centerX - shapeGap, centerY - shapeGap, shapeRadius, colorPaint, 1);
			drawRing(centerX, centerY - shapeGap, shapeRadius, colorPaint, 2);
			drawRing(centerX + shapeGap, centerY - shapeGap, shapeRadius, colorPaint, 3);
			drawRing(centerX - shapeGap, centerY, shapeRadius, colorPaint, 4);
			drawRing(centerX, centerY, shapeRadius, colorPaint, 5);
			drawRing(centerX + shapeGap, centerY, shapeRadius, colorPaint, 6);
			drawRing(centerX - shapeGap, centerY + shapeGap, shapeRadius, colorPaint, 7);
			drawRing(centerX, centerY + shapeGap, shapeRadius, colorPaint, 8);
			drawRing(centerX + shapeGap, centerY + shapeGap, shapeRadius, colorPaint, 9);
		}
	}
	
	public final void setPhotoAlpha(float alpha){
		// Maps alpha from 0..1 to 0..255 for the layer paint; for example, 0.5 gives 127.
		photoPaint.setAlpha((int)( 255 * alpha ));
		invalidate();
	}
	
	private void drawRing(float shapeX, float shapeY, float shapeRadius, Paint paint, int i){
		// Photo keys get a filled disc and other keys an outline; with darkPhoto, photo keys get
		// no ring at all.
		boolean skipped = photoCache.containsKey(""+i) && darkPhoto;
		if(!skipped){
			paint.setStyle(photoCache.containsKey(""+i) ? Style.FILL_AND_STROKE : Style.STROKE);
			mCanvas.drawCircle(shapeX, shapeY, shapeRadius, paint);
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if(photoPadMode){
			if(mBitmap != null && ! mBitmap.isRecycled()) canvas.drawBitmap(mBitmap, 0, 0, photoPaint);
			drawDigit(canvas, digits[0], centerX, centerY + textHeight + shapeGap*2 - textVOffset, letterPaint);
			drawDigit(canvas, digits[1], centerX - shapeGap, centerY + textHeight - shapeGap - textVOffset, letterPaint);
			drawDigit(canvas, digits[2], centerX, centerY + textHeight - shapeGap - textVOffset, letterPaint);
			drawDigit(canvas, digits[3], centerX + shapeGap, centerY + textHeight - shapeGap - textVOffset, letterPaint);
			drawDigit(canvas, digits[4], centerX - shapeGap, centerY + textHeight - textVOffset, letterPaint);
			drawDigit(canvas, digits[5], centerX, centerY + textHeight - textVOffset, letterPaint);
			drawDigit(canvas, digits[6], centerX + shapeGap, centerY + textHeight - textVOffset, letterPaint);
			drawDigit(canvas, digits[7], centerX - shapeGap, centerY + textHeight + shapeGap - textVOffset, letterPaint);
			drawDigit(canvas, digits[8], centerX, centerY + textHeight + shapeGap - textVOffset, letterPaint);
			drawDigit(canvas, digits[9], centerX + shapeGap, centerY + textHeight + shapeGap - textVOffset, letterPaint);
		}
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Centers the key's photo on its slot and draws it at half alpha while pressed. Digits 0 and 1
	 * are pushed down by textVOffset, since only digits 2 to 9 get a letter line below.
	 * Exceptions, such as a non-numeric key, are logged.
	 */
	private void drawDigit(Canvas canvas, String key, float x, float y, Paint paint) {
		try {
			int i = Integer.valueOf(key);
			// drawing
			Bitmap pic = photoCache.get(key);
			if(pic != null){
				int half = pic.getWidth()/2;
				int alpha = pressedDigit != null && key.equals(pressedDigit) ? 0x80 : 0xff;
				keyPhotoPaint.setAlpha(alpha);
				canvas.drawBitmap(pic, x - half, y - half + textVOffset - textHeight, keyPhotoPaint);
			}
			canvas.drawText(key, x, y + (i<2 ? textVOffset : 0), this.textPaint);
			
			if(this.drawLetter && i > 1){
				canvas.drawText(letters[i - 2], x, y + letterOffset, paint);
			}
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Releases the ring layer and every cached photo, then drops the cache map itself.
		super.onDetachedFromWindow();

		if(mCanvas != null){
			mCanvas.setBitmap(mBitmap);
			mCanvas = null;
		}
		if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}
		
		try {
			for(int i=0;i<10;i++){
				String key = i+"";
				if(photoCache.containsKey(key)){
					photoCache.get(key).recycle();
					photoCache.remove(key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(photoCache != null){
			this.photoCache.clear();
			photoCache = null;
		}
	}		

}
