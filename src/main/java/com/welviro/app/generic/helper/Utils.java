/*
 * Stateless static helpers: typed view lookups, layout inflation, hiding the keyboard, opening a
 * URL, dp-to-pixel conversion and m:ss formatting.
 */
package com.welviro.app.generic.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/**
 * View lookups, inflation and small formatting helpers shared by the screens.
 */
public class Utils
{
    public static <T extends View> T getView(Activity activity, int id, Class<T> type)
    {
        // The cast throws ClassCastException if the view has another type, and a missing id yields
        // null.
        return type.cast(activity.findViewById(id));
    }

    public static <T extends View> T getView(View source, int id, Class<T> type)
    {
        return type.cast(source.findViewById(id));
    }

    public static View inflate(Context context, int layout, ViewGroup parent, boolean attach)
    {
        return LayoutInflater.from(context).inflate(layout, parent, attach);
    }

    public static void hideKeyboard(Activity activity, View view)
    {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (manager != null)
        {
            // The given view's window token picks the window whose keyboard is closed.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the url in the browser.
     */
    public static void browse(Context context, String url)
    {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static int dp(Context context, int dp)
    {
        // 16 dp at density 2.0 gives 32 px, and fractions are truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Milliseconds as m:ss, e.g. 210000 gives "3:30".
     */
    public static String getDuration(long millis)
    {
        long seconds = millis / 1000;

        // Minutes are not wrapped into hours, so 3723000 ms gives "62:03"; Locale.US keeps the
        // digits ASCII.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
