/*
 * Picks a typeface for a TextView or a Paint from a font index stored under a settings key, with a
 * default index for each key. Asset fonts go through a cache keyed by file name and synchronized
 * on the cache; other indexes map to system families with a style. For clock text and for paints,
 * indexes 0 to 5 pick fontFiles assets and higher ones pick system styles. For other text, 0 to 6
 * are system styles and 7 to 10 are four named assets. clearCache empties the cache so later calls
 * reload from assets.
 */
package com.app.free.studio.libs;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.Hashtable;

public final class TypefaceHelper
{
    /**
     * Keyed by asset file name and locked on itself, so another thread cannot interleave between
     * the check and the load.
     */
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    /**
     * Indexed by a stored font index from 0 to 5 in the clock branch of applyTypeface and in
     * applyTypefaceToPaint.
     */
    public static final String[] fontFiles =
    {
            "clock.ttf"
    ,       "clock2.ttf"
    ,       "clock3.ttf"
    ,       "clock4.ttf"
    ,       "clock5.ttf"
    ,       "clock7.ttf"
    };

    public static Typeface loadTypeface(Context context, String fontFileName)
    {
        synchronized (typefaceCache) {
            // A failed load is logged and returns null without caching, so the next call tries the
            // asset again.
            if(!typefaceCache.containsKey(fontFileName))
            {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), fontFileName);
                    typefaceCache.put(fontFileName, t);
                }
                catch (Exception e)
                {
                    Log.e("Typefaces", "Could not get typeface '" + fontFileName + "' because " + e.getMessage());
                    return null;
                }
            }
            return typefaceCache.get(fontFileName);
        }
    }

    /**
     * Views and paints that already hold a loaded Typeface keep it; only later lookups reload.
     */
    public static void clearCache()
    {
        synchronized (typefaceCache)
        {
            typefaceCache.clear();
        }
    }

    /**
     * Example: key_lock_text_font gives 8, key_operator_font and key_pin_pattern_font keep 7, and
     * the clock, date, battery and PIN-number keys, like any other key including null, give 0.
     */
    public static int getFontIndex(String key)
    {
        int index = 7;
        if (("key_clock_font".equals(key)) || ("key_date_font".equals(key))
            || ("key_battery_font".equals(key))|| ("key_pin_num_font".equals(key)))
            index = 0;
        else if ("key_lock_text_font".equals(key))
            index = 8;
        else if (!"key_operator_font".equals(key) && !"key_pin_pattern_font".equals(key))
            index = 0;
        return index;
    }

    public static void applyTypeface(Context context, String configKey, TextView view, boolean isClockFont)
    {
        // getFontIndex supplies the fallback value passed to LockScreenUtils.getInt.
        int fi = LockScreenUtils.getInt(context, configKey, getFontIndex(configKey));
        if(isClockFont)
        {
            if(fi < 6)
            {
                // The second loadTypeface call is served from the cache entry the first one
                // stored.
                if(loadTypeface(context, fontFiles[fi]) != null)
                    view.setTypeface(loadTypeface(context, fontFiles[fi]));
            }
            else
            {
                // Indexes 6 to 12 cover serif, sans-serif and monospace styles; 13 sets tf to null
                // so the view keeps its typeface, and any value above 13 falls to default, which
                // matches 6.
                Typeface tf;
                int style;
                switch (fi)
                {
                    default:
                        tf = Typeface.SERIF;
                        style = Typeface.ITALIC;
                        break;

                    case 6:
                        tf = Typeface.SERIF;
                        style = Typeface.ITALIC;
                        break;

                    case 7:
                        tf = Typeface.SERIF;
                        style = Typeface.BOLD_ITALIC;
                        break;

                    case 8:
                        tf = Typeface.SERIF;
                        style = Typeface.BOLD;
                        break;

                    case 9:
                        tf = Typeface.SANS_SERIF;
                        style = Typeface.ITALIC;
                        break;

                    case 10:
                        tf = Typeface.SANS_SERIF;
                        style = Typeface.BOLD;
                        break;

                    case 11:
                        tf = Typeface.MONOSPACE;
                        style = Typeface.BOLD;
                        break;

                    case 12:
                        tf = Typeface.MONOSPACE;
                        style = Typeface.ITALIC;
                        break;

                    case 13:
                        tf = null;
                        style = Typeface.ITALIC;
                        break;
                }
                if(tf != null)
                    view.setTypeface(tf, style);
            }
        }
        else
        {
            // System styles here start at 0, six below their place in the clock list, and 7 to 10
            // load assets; style -1 marks an asset font set without a style. An index outside 0 to
            // 10, or an asset that fails to load, leaves the view unchanged.
            Typeface tf = null;
            int style = -1;
            switch (fi)
            {
                default:
                    break;
                case 0:
                    tf = Typeface.SERIF;
                    style = Typeface.ITALIC;
                    break;

                case 1:
                    tf = Typeface.SERIF;
                    style = Typeface.BOLD_ITALIC;
                    break;

                case 2:
                    tf = Typeface.SERIF;
                    style = Typeface.BOLD;
                    break;

                case 3:
                    tf = Typeface.SANS_SERIF;
                    style = Typeface.ITALIC;
                    break;

                case 4:
                    tf = Typeface.SANS_SERIF;
                    style = Typeface.BOLD;
                    break;

                case 5:
                    tf = Typeface.MONOSPACE;
                    style = Typeface.BOLD;
                    break;

                case 6:
                    tf = Typeface.MONOSPACE;
                    style = Typeface.ITALIC;
                    break;

                case 7:
                    tf = loadTypeface(context, "clock.ttf");
                    break;

                case 8:
                    tf = loadTypeface(context, "slide.ttf");
                    break;

                case 9:
                    tf = loadTypeface(context, "clock6.ttf");
                    break;

                case 10:
                    tf = loadTypeface(context, "clock7.ttf");
                    break;
            }
            if(tf != null)
                if(style != -1)
                    view.setTypeface(tf, style);
                else
                    view.setTypeface(tf);
        }
    }

    public static void applyTypefaceToPaint(Context context, String configKey, Paint paint, boolean isClockFont, boolean restrictFonts)
    {
        int fi = LockScreenUtils.getInt(context, configKey, getFontIndex(configKey));
        if(fi < 6)
        {
            // With restrictFonts, indexes 1 to 3 fall back to fontFiles[0] while 4 and 5 are kept;
            // for example a stored 2 draws with clock.ttf.
            if(restrictFonts && fi > 0 && fi <= 3)
                fi = 0;
            if(loadTypeface(context, fontFiles[fi]) != null)
                paint.setTypeface(loadTypeface(context, fontFiles[fi]));
        }
        else
        {
            // Indexes from 6 up use the same table as the clock branch of applyTypeface, with 13
            // leaving the paint's typeface unchanged.
            Typeface tf = Typeface.SERIF;
            int style;
            switch (fi)
            {
                default:
                    tf = Typeface.SERIF;
                    style = Typeface.ITALIC;
                    break;
                case 6:
                    tf = Typeface.SERIF;
                    style = Typeface.ITALIC;
                    break;

                case 7:
                    tf = Typeface.SERIF;
                    style = Typeface.BOLD_ITALIC;
                    break;

                case 8:
                    tf = Typeface.SERIF;
                    style = Typeface.BOLD;
                    break;

                case 9:
                    tf = Typeface.SANS_SERIF;
                    style = Typeface.ITALIC;
                    break;

                case 10:
                    tf = Typeface.SANS_SERIF;
                    style = Typeface.BOLD;
                    break;

                case 11:
                    tf = Typeface.MONOSPACE;
                    style = Typeface.BOLD;
                    break;

                case 12:
                    tf = Typeface.MONOSPACE;
                    style = Typeface.ITALIC;
                    break;

                case 13:
                    tf = null;
                    style = Typeface.ITALIC;
                    break;
            }
            if(tf != null)
            {
                if(style > 0)
                {
                    Typeface faceWithStyle = Typeface.create(tf, style);
                    paint.setTypeface(faceWithStyle);
                    // Style bits the typeface itself cannot provide are emulated on the paint
                    int fakeStyle = style & ~(faceWithStyle == null ? 0 : faceWithStyle.getStyle());
                    // Example: if Typeface.create returns an ITALIC face for a BOLD_ITALIC
                    // request, fakeStyle is 3 & ~2 = 1, so only fake bold is turned on and skew
                    // stays 0; a face that reports NORMAL gets both, with -0.25 skew.
                    paint.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);
                    paint.setTextSkewX((fakeStyle & Typeface.ITALIC) == 0 ? 0.0F : -0.25F);
                }
                else
                {
                    // Clears fake bold and skew so settings from an earlier styled call do not
                    // carry over.
                    paint.setFakeBoldText(false);
                    paint.setTextSkewX(0.0F);
                    paint.setTypeface(tf);
                }
            }
        }
    }
}
