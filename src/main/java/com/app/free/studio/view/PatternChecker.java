package com.app.free.studio.view;

import android.content.Context;

import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.List;

/**
 * Compares a drawn pattern with the stored one ("lock_pattern", written with patternToString).
 */
public class PatternChecker {

    private static Context context;

    public PatternChecker(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static boolean isCorrect(List<LockPatternView.Cell> pattern) {
        // the settings check a pattern without making a checker, so the application's context
        // (kept by LockApplication) comes first
        Context ctx = LockScreenUtils.getAppContext() != null ? LockScreenUtils.getAppContext() : context;
        return LockScreenUtils.getString(ctx, "lock_pattern", "").equals(patternToString(pattern));
    }

    /** The cells as digits row*3+column in drawing order, e.g. "01258". */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }
}
