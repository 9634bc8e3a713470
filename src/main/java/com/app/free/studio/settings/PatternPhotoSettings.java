/*
 * Shows nine photo buttons labelled 0 to 8. When started with requestCode 7, each button can get
 * its own image, stored under "key_patphoto_index" plus its label, with file names from
 * getPatternPhotoFileName. A tap records the button's label, then opens IosWallpaper if
 * "extra_setphoto" was given, whose result goes on to CropSettings. Otherwise it opens the content
 * picker, whose result goes on to the system crop. Either crop result saves the image path and
 * reloads that button. Back opens PhotoSettings, LockScreenSettings or SecuritySettings, depending
 * on requestCode.
 */
package com.app.free.studio.settings;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.AppUtils;
import android.view.View;
import android.view.animation.Animation;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.view.CutView;

import java.io.File;

public class PatternPhotoSettings extends SettingsActivity implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Stays -1 without a "requestCode" extra; only 7 makes button taps do anything.
     */
    private int requestCode = -1;
    /**
     * Label and file name of the button being edited; set on tap and read when activity results
     * arrive.
     */
    private String photoPath, photoIndex = "1";
    /**
     * exiting is set by onBackPressed so that onAnimationEnd also navigates; setPhoto picks the
     * wallpaper route over the content picker.
     */
    private boolean exiting, setPhoto;
    /**
     * Index i is the button labelled "i", so Integer.valueOf on a label finds its button again.
     */
    private static final int[] patternButtonIds = {
            R.id.pattern_btn0, R.id.pattern_btn1, R.id.pattern_btn2,
            R.id.pattern_btn3, R.id.pattern_btn4, R.id.pattern_btn5,
            R.id.pattern_btn6, R.id.pattern_btn7, R.id.pattern_btn8
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pattern_photo);
        findViewById(R.id.pattern_group).setBackgroundColor(Color.argb(153, 0, 0, 0));
        for (int i = 0; i < patternButtonIds.length; i++) {
            CutView btn = (CutView) findViewById(patternButtonIds[i]);
            btn.setOnClickListener(this);
            btn.setLabel(i + "");
        }
        Intent i = getIntent();
        // requestCode and setPhoto are only read when the extra is present; otherwise the taps
        // stay inactive.
        if (getIntent().hasExtra("requestCode")) {
            this.requestCode = getIntent().getIntExtra("requestCode", 1);
            setPhoto = i.hasExtra("extra_setphoto");
        }
        int desiredBackground = LockScreenUtils.getInt(this, "key_set_theme", 1);
        // The stored theme index, default 1, indexes IosWallpaper.backgrounds and must lie within
        // it.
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

            case 2:// from system crop
                try {
                    // The system crop wrote to the file named by photoPath; its full path is saved
                    // and the button redraws, for example label "5" gives pattern_btn5. Errors are
                    // only printed.
                    String savedPath = LockScreenUtils.getPhotoPath(this, photoPath);
                    LockScreenUtils.putString(this, "key_patphoto_index" + photoIndex, savedPath);
                    CutView btn = (CutView) findViewById(patternButtonIds[Integer.valueOf(photoIndex)]);
                    btn.reloadPhoto();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3: {
                // A URI that cannot be resolved to a file path ends here.
                String selectedPath = AppUtils.getImagePath(this, data.getData());
                if (selectedPath == null) {
                    break;
                }
                photoPath = LockScreenUtils.getPatternPhotoFileName(photoIndex);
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
            case 5:// from crop
                if (!data.hasExtra("photo_path")) {
                    break;
                }
                // CropSettings returns the file name it wrote; its full path is stored for the
                // current label.
                String croppedPath = data.getStringExtra("photo_path");
                LockScreenUtils.putString(this, "key_patphoto_index" + photoIndex,
                        LockScreenUtils.getPhotoPath(this, croppedPath));
                CutView btn = (CutView) findViewById(patternButtonIds[Integer.valueOf(photoIndex)]);
                btn.reloadPhoto();
                break;
            case 6: {
                Intent cropIntent = new Intent(this, CropSettings.class);
                int size = getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size)
                        - getResources().getInteger(R.integer.stroke_width);
                // The wallpaper choice is forwarded to CropSettings with the square size and file
                // name; the result returns as request 5.
                cropIntent.putExtra("extraWallpaper", data.getIntExtra("extraWallpaper", 0));
                cropIntent.putExtra("photo_width", size);
                cropIntent.putExtra("photo_height", size);
                cropIntent.putExtra("photo_path", LockScreenUtils.getPatternPhotoFileName(photoIndex));
                startActivityForResult(cropIntent, 5);
            }
            // Case 6 has no break and falls into this no-op default.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored unless the screen was opened with requestCode 7.
        if (requestCode == 7) {// photos
            photoIndex = ((CutView) v).getLabel();
            photoPath = LockScreenUtils.getPatternPhotoFileName(photoIndex);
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
        }

    }

    @Override
    public void onBackPressed() {
        // Unlike the default back handling, this opens the screen for requestCode, and marks
        // exiting so onAnimationEnd navigates too.
        exiting = true;
        LockScreenUtils.openActivity(this, getNextClass(), true);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (exiting) {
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

}
