/*
 * Builds one shared progress dialog and shows toasts, plus small helpers for network state,
 * turning drawables into bitmaps, parsing HTML text and formatting day ordinals, addresses and
 * distance units. The progress dialog lives in a single static field, so showing a new one first
 * dismisses the one before it, and hideCustomProgressDialog closes whatever is currently tracked.
 * At most one dialog is tracked at a time; the other helpers keep no state and can be called from
 * any screen.
 */
package com.jalnoria.eber.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.content.res.AppCompatResources;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoria.eber.R;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Progress dialog, toasts and small display helpers shared by the screens.
 */
public class DialogUtils {
    /**
     * The one progress dialog for the whole app; it keeps the Context it was built with until
     * hideCustomProgressDialog sets this back to null.
     */
    private static Dialog progressDialog;

    public static void showCustomProgressDialog(Context context, String message, boolean isCancelable,
                                                DialogInterface.OnCancelListener cancelListener) {
        // Any dialog still showing is dismissed first, so a second call replaces the first instead
        // of stacking a dialog the field would no longer reach.
        hideCustomProgressDialog();
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // getDimension gives pixels for the current screen as a float; the cast drops the
        // fraction, so 24.75 px becomes 24.
        int padding = (int) context.getResources().getDimension(R.dimen.dialog_padding);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView messageText = new TextView(context);
        // Padding only on the left keeps the text apart from the spinner without adding to the
        // outer padding.
        messageText.setPadding(padding, 0, 0, 0);
        messageText.setText(message);
        layout.addView(messageText);
        progressDialog = new Dialog(context);
        progressDialog.setContentView(layout);
        progressDialog.setCancelable(isCancelable);
        // cancelListener may be null; it runs only when isCancelable lets the user dismiss the
        // dialog with back or an outside tap.
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public static void hideCustomProgressDialog() {
        // Works even when no dialog was ever shown; the field is reset in both cases so the next
        // show starts from nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The server sends error codes only; there is no table of texts for them, so the code is shown.
     */
    public static void showError(int errorCode, Context context) {
        // The code fills the format argument of msg_error_code, so code 404 shows that text with
        // 404 in it.
        showToast(context.getString(R.string.msg_error_code, errorCode), context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as unavailable
        // here.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Bitmap drawableToBitmap(Context context, int drawableId) {
        // AppCompatResources can load vector drawables on older API levels, where the plain
        // resource loader cannot.
        return drawableToBitmap(AppCompatResources.getDrawable(context, drawableId));
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A bitmap drawable already holds pixels, so its own bitmap is returned rather than a
        // copy; callers then share it with the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Vector and shape drawables can report -1 as intrinsic size, and createBitmap rejects
        // sizes of zero or less; with max(1, ...) a -1 by -1 drawable gives a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints at its default bounds and may
        // leave the bitmap blank.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Spanned toHtml(String html) {
        // fromHtml(String) is deprecated from API 24; FROM_HTML_MODE_LEGACY keeps the same block
        // spacing as the older call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public static String getDeviceTimezone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * 1 -> "1st", 2 -> "2nd", 3 -> "3rd", 11 to 13 and the rest -> "th".
     */
    public static String formatDayOfMonth(int day) {
        // 11, 12 and 13 end in 1 to 3 but take "th", so they are handled before the last digit is
        // checked: 12 gives "12th", while 22 gives "22nd".
        if (day >= 11 && day <= 13) {
            return day + "th";
        }
        // Only the last digit matters from here: 21 % 10 is 1, giving "21st"; 23 gives "23rd"; 0
        // and 4 to 9 give "th".
        switch (day % 10) {
            case 1:
                return day + "st";
            case 2:
                return day + "nd";
            case 3:
                return day + "rd";
            default:
                return day + "th";
        }
    }

    /**
     * Trims each comma separated part and drops empty ones, so "a , ,b" becomes "a, b".
     */
    public static String formatAddress(String address) {
        ArrayList<String> parts = new ArrayList<>();
        // address must not be null. split already drops trailing empty strings and the trim test
        // removes the rest, so ", a," yields just "a".
        for (String part : address.split(",")) {
            if (!TextUtils.isEmpty(part.trim())) {
                parts.add(part.trim());
            }
        }
        // An address of only commas and blanks gives an empty string.
        return TextUtils.join(", ", parts);
    }

    /**
     * Unit 1 is kilometres, any other value miles.
     */
    public static String getDistanceUnit(Context context, int unit) {
        // Any value other than 1, such as 0 or 2, selects the mile string.
        return context.getString(unit == 1 ? R.string.unit_km : R.string.unit_mile);
    }
}
