/*
 * Shows short or long toasts built from the app's own layouts, showing either a text message or a
 * drawable looked up by name. All three show methods share one static field: each cancels the
 * toast held there, builds and shows a new one, then stores it in the field. A new call therefore
 * replaces the previous toast instead of queuing behind it.
 */
package com.zenlelor.trx.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlelor.trx.R;

public class ToastUtil {
    /**
     * Null until the first show call; after that it holds the last toast shown, which may already
     * have disappeared.
     */
    private static Toast currentToast = null;

    public static void showShortToast(Context context, String message) {
        // Cancelling first keeps at most one of this class's toasts on screen.
        if (null != currentToast)
            currentToast.cancel();

        Toast toast = new Toast(context);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the toast itself hosts the view.
        View layout = inflater.inflate(R.layout.toast_layout, null);
        TextView text = (TextView) layout.findViewById(R.id.message);
        text.setText(message);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
        currentToast = toast;
    }


    public static void showShortImage(Context context, String imageName) {
        if (null != currentToast)
            currentToast.cancel();

        Toast toast = new Toast(context);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_image_layout, null);
        ImageView img = (ImageView) layout.findViewById(R.id.image);
        // An unknown imageName resolves to resource ID 0 rather than throwing here.
        img.setImageResource(getImageId(context, imageName));

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
        currentToast = toast;
    }


    public static void showLongToast(Context context, String message) {
        if (null != currentToast)
            currentToast.cancel();

        Toast toast = new Toast(context);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_layout, null);
        TextView text = (TextView) layout.findViewById(R.id.message);
        text.setText(message);

        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
        currentToast = toast;
    }

    private static int getImageId(Context context, String imageName) {
        return context.getResources().getIdentifier(imageName, "drawable",
                context.getPackageName());
    }

    public static Toast getCurrentToast() {
        return currentToast;
    }

}
