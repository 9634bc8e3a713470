/*
 * PIN keypad screen with 4 or 6 step indicators, serving several flows chosen by the "requestCode"
 * extra. Code 1 sets a new passcode; 3 sets one when none is stored and otherwise clears it after
 * a match; 2 clears it after a match and returns RESULT_OK. With no extra (-1) it checks the
 * passcode before opening security settings, and 7 turns the keypad into per-button photo pickers.
 * Each digit appends to passwordBuffer and lights the next step image. Once stepIds.length digits
 * are in, the flow acts and usually posts clearRunnable to reset the entry. Photo picks go through
 * the gallery and system crop, or through IosWallpaper and CropSettings, and end stored under
 * "key_photo_index" plus the button label.
 */
package com.app.free.studio.settings;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.AppUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.view.CutView;

import java.io.File;
import java.util.ArrayList;

public class PasswordVerify extends SettingsActivity implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Index i is the button labelled with digit i, so a label read back with Integer.valueOf finds
     * its button again.
     */
    private static final int[] pinButtonIds = {
            R.id.pin_btn0, R.id.pin_btn1,
            R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4, R.id.pin_btn5,
            R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9
    };
    private final int[] shortStepIds = {R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4};
    /**
     * stepIds points at one of these two arrays, and its length is the required PIN length.
     */
    private final int[] longStepIds = {R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4,
            R.id.pin_step_5, R.id.pin_step_6};
    /**
     * Stays -1 when the activity was started without a "requestCode" extra.
     */
    private int requestCode = -1;
    private int[] stepIds;
    /**
     * Number of digits entered; kept equal to passwordBuffer's length and to the count of lit
     * steps.
     */
    private int enteredCount;
    /**
     * Set by finishToTarget; onAnimationEnd only navigates once it is true.
     */
    private boolean finishing;
    private ArrayList<ImageView> stepImages;
    /**
     * First completed entry in the set-passcode flow; "" means none has been entered yet.
     */
    private String firstPassword = "";
    private StringBuffer passwordBuffer = new StringBuffer();
    private Handler handler = new Handler();
    private TextView titleText;
    /**
     * Label and file name of the button whose photo is being changed; set on tap and read again
     * when the activity results arrive.
     */
    private String photoPath, photoIndex = "1";
    private TextView cancelText;
    /**
     * True when the "extra_setphoto" extra is present; photo taps then go to IosWallpaper instead
     * of the content picker.
     */
    private boolean setPhoto;

    public PasswordVerify() {
        super();
        stepImages = new ArrayList<ImageView>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode_verify);
        // Static field, so it applies to every CutView in the process, not just this screen's.
        CutView.passcodeMode = true;
        findViewById(R.id.password_group).setVisibility(View.VISIBLE);
        findViewById(R.id.pin_keypad).setBackgroundColor(Color.argb(153, 0, 0, 0));
        titleText = (TextView) findViewById(R.id.enter_passcode);
        cancelText = (TextView) findViewById(R.id.cancel);
        findViewById(R.id.cancel).setOnClickListener(this);
        // Button i gets label "i", matching its index in pinButtonIds.
        for (int i = 0; i < 10; i++) {
            CutView btn = (CutView) findViewById(pinButtonIds[i]);
            btn.setOnClickListener(this);
            btn.setLabel(i + "");
        }
        Intent i = getIntent();
        boolean six = false;
        // With a requestCode extra, the stored passcode length is ignored and only
        // "key_password_6" selects six digits. Without one, a stored passcode of length 6 such as
        // "123456" also does.
        if (getIntent().hasExtra("requestCode")) {
            this.requestCode = getIntent().getIntExtra("requestCode", 1);
            this.setPhoto = i.hasExtra("extra_setphoto");
        } else {
            six = LockScreenUtils.getString(this, "key_password", "").length() == 6;
        }
        if (!six) {
            six = i.hasExtra("key_password_6");
        }
        this.stepIds = six ? longStepIds : shortStepIds;
        int size = this.getResources().getDimensionPixelSize(R.dimen.pin_setup_size);
        int j = 0;
        while (j < this.stepIds.length) {
            ImageView imageView = (ImageView) this.findViewById(this.stepIds[j]);
            // Only in six-digit mode are the steps forced visible and resized to pin_setup_size;
            // four-digit mode keeps the layout as it is.
            if (six) {
                imageView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams param = imageView.getLayoutParams();
                param.height = size;
                param.width = size;
                imageView.setLayoutParams(param);
            }
            ++j;
            // stepImages follows stepIds order, so entry n is the indicator for the (n+1)th digit.
            this.stepImages.add(imageView);
        }
        int desiredBackground = LockScreenUtils.getInt(this, "key_set_theme", 1);
        // The stored theme index, default 1, picks an entry of IosWallpaper.backgrounds and must
        // lie within it.
        this.findViewById(R.id.bg_id).setBackgroundResource(IosWallpaper.backgrounds[desiredBackground]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled result or a result without data changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // The system crop wrote the image to the file named by photoPath; its full path is
            // saved and the button redraws. Errors are only printed.
            case 2: {
                try {
                    String savedPath = LockScreenUtils.getPhotoPath(this, photoPath);
                    LockScreenUtils.putString(this, "key_photo_index" + photoIndex, savedPath);
                    // The label maps back to its button; for example, "4" gives pin_btn4.
                    CutView btn = (CutView) findViewById(pinButtonIds[Integer.valueOf(photoIndex)]);
                    btn.reloadPhoto();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Gallery result: the URI is resolved to a file path, and a null path ends here.
            case 3: {
                String selectedPath = AppUtils.getImagePath(this, data.getData());
                if (selectedPath == null) {
                    break;
                }
                this.photoPath = LockScreenUtils.getPhotoFileName(photoIndex);
                String destPath = LockScreenUtils.getPhotoPath(this, photoPath);
                Uri imageFileUri = Uri.fromFile(new File(destPath));
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(Uri.fromFile(new File(selectedPath)), "image/*");
                // The crop output is a square, the button size minus the stroke width; the cropped
                // image comes back as request 2.
                int size = getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size)
                        - getResources().getInteger(R.integer.stroke_width);
                LockScreenUtils.setCropExtras(intent, imageFileUri, size, size);
                startActivityForResult(intent, 2);
                break;
            }
            case 5: {
                if (!data.hasExtra("photo_path")) {
                    break;
                }
                // CropSettings returns the file name it wrote; its full path is stored for the
                // current label.
                String croppedPath = data.getStringExtra("photo_path");
                LockScreenUtils.putString(this, "key_photo_index" + photoIndex,
                        LockScreenUtils.getPhotoPath(this, croppedPath));
                CutView btn = (CutView) findViewById(pinButtonIds[Integer.valueOf(photoIndex)]);
                btn.reloadPhoto();
                break;
            }
            case 6: {
                Intent cropIntent = new Intent(this, CropSettings.class);
                int size = getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size)
                        - getResources().getInteger(R.integer.stroke_width);
                // The wallpaper picker's "extraWallpaper" int is forwarded to CropSettings along
                // with the square size and file name, and the result comes back as request 5.
                cropIntent.putExtra("extraWallpaper", data.getIntExtra("extraWallpaper", 0));
                cropIntent.putExtra("photo_width", size);
                cropIntent.putExtra("photo_height", size);
                cropIntent.putExtra("photo_path", LockScreenUtils.getPhotoFileName(photoIndex));
                startActivityForResult(cropIntent, 5);
            }
            // Case 6 has no break and falls into this no-op default.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // With no digits entered, the cancel view leaves the screen; otherwise it deletes
                // the last digit and dims its step.
                if (enteredCount == 0) {
                    finishToTarget();
                    break;
                }
                passwordBuffer.deleteCharAt(passwordBuffer.length() - 1);
                stepImages.get(enteredCount - 1).setImageResource(R.drawable.pin_step_off);
                enteredCount--;
                if (enteredCount == 0) {
                    cancelText.setText(R.string.cancel);
                }
                break;
            default:
                // In photo mode, a keypad tap picks that button for a new photo and is never taken
                // as a digit.
                if (requestCode == 7) {// photos
                    photoIndex = ((CutView) v).getLabel();
                    photoPath = LockScreenUtils.getPhotoFileName(photoIndex);
                    if (setPhoto) {
                        Intent wallpaperIntent = new Intent(this, IosWallpaper.class);
                        wallpaperIntent.putExtra("extraWallpaper", true);
                        startActivityForResult(wallpaperIntent, 6);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        photoIntent.setType("image/*");
                        startActivityForResult(photoIntent, 3);
                    }
                    break;
                }
                // Taps after a full entry are ignored until clearRunnable runs 100 ms later.
                if (enteredCount < this.stepIds.length) {
                    cancelText.setText(R.string.btn_delete_text);
                    passwordBuffer.append(((CutView) v).getLabel());
                    stepImages.get(enteredCount).setImageResource(R.drawable.pin_step_on);
                    enteredCount++;
                } else {
                    break; // a full entry waits for its clear
                }
                // The entry is complete, so the flow chosen by requestCode acts on it.
                if (enteredCount >= stepIds.length) {
                    switch (requestCode) {
                        case 3:
                            String pass = LockScreenUtils.getString(this, "key_password", "");
                            // No stored passcode means this becomes a set flow. Otherwise a match
                            // clears the stored passcode, and the entry is reset either way.
                            if ("".equals(pass)) {
                                handlePinComplete();
                            } else {
                                if (verifyPassword(passwordBuffer.toString())) {
                                    firstPassword = "";
                                    savePassword(false);
                                }
                                scheduleClear();
                            }
                            break;
                        case 2:
                            if (verifyPassword(passwordBuffer.toString())) {
                                savePassword(false);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                titleText.setText(R.string.password_try_again);
                                scheduleClear();
                            }
                            break;
                        case 1:
                            handlePinComplete();
                            break;
                        default:
                            // Covers -1 and any other code apart from 1, 2, 3 and 7.
                            if (verifyPassword(passwordBuffer.toString())) {
                                LockScreenUtils.openActivity(this, SecuritySettings.class, true);
                            } else {
                                titleText.setText(R.string.error_password);
                                scheduleClear();
                            }
                            break;
                    }
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        finishToTarget();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Navigates only after finishToTarget has set finishing.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (finishing) {
            LockScreenUtils.openActivity(this, getNextClass(), true);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * This screen has no settings list, so there is nothing to handle.
     */
    @Override
    public final void onSettingSelected(String entry) {
    }

    /**
     * Code 7 leads to PhotoSettings, -1 to LockScreenSettings, and anything else to
     * SecuritySettings.
     */
    private Class<?> getNextClass() {
        return (requestCode == 7) ? PhotoSettings.class : requestCode == -1 ? LockScreenSettings.class
                : SecuritySettings.class;
    }

    /**
     * Two-pass entry: the first full entry becomes firstPassword and the prompt asks for it again.
     * A match saves it and leaves without clearing. A mismatch keeps firstPassword, so 1234 then
     * 1243 shows try again, and a later 1234 saves.
     */
    private void handlePinComplete() {
        if ("".equals(firstPassword)) {
            firstPassword = passwordBuffer.toString();
            titleText.setText(R.string.re_enter_your_password);
        } else {
            if (passwordBuffer.toString().equals(firstPassword)) {
                savePassword(true);
                LockScreenUtils.openActivity(this, LockScreenSettings.class, true);
                return;
            } else {
                titleText.setText(R.string.password_try_again);
            }
        }
        scheduleClear();
    }

    /**
     * true stores firstPassword; false writes "", which case 3 treats as no passcode stored.
     */
    private void savePassword(boolean save) {
        LockScreenUtils.putString(this, "key_password", save ? firstPassword : "");
    }

    private void scheduleClear() {
        // The last step stays lit for 100 ms before the entry is reset.
        handler.postDelayed(clearRunnable, 100);
    }

    /**
     * Resets the count, buffer, step images and cancel label; firstPassword and the title text are
     * left as they are.
     */
    private Runnable clearRunnable = new Runnable() {

        public void run() {
            enteredCount = 0;
            cancelText.setText(R.string.cancel);
            passwordBuffer.delete(0, passwordBuffer.length());
            for (ImageView step : stepImages) {
                step.setImageResource(R.drawable.pin_step_off);
            }
        }
    };

    /**
     * Exact string comparison. A stored "" never matches, since an attempt always has 4 or 6
     * digits.
     */
    private boolean verifyPassword(String attempt) {
        String password = LockScreenUtils.getString(this, "key_password", "");
        return password.equals(attempt);
    }

    private void finishToTarget() {
        finishing = true;
        LockScreenUtils.openActivity(this, getNextClass(), true);
    }
}
