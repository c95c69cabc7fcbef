/*
 * Builds the app's shared UI pieces (styled toasts, locked progress dialogs, dialog window sizing)
 * and controls the filter service, its ongoing notification and the home-screen widget views. The
 * notification and widget both read the on/off flag from PreferenceUtil.isFilter, so they show the
 * state saved at the moment they are built and must be rebuilt after it changes. Taps on them go
 * back into the app as pending intents: a broadcast to FilterReceiver, an activity launch of
 * MainActivity, or WidgetService. showNotification and hideNotification share notification id 1,
 * so each show replaces the previous one and hide removes it.
 */
package com.project.jjan.supersimplefilter.util;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.project.jjan.supersimplefilter.R;
import com.project.jjan.supersimplefilter.activity.MainActivity;
import com.project.jjan.supersimplefilter.receiver.FilterReceiver;
import com.project.jjan.supersimplefilter.service.FilterService;
import com.project.jjan.supersimplefilter.service.WidgetService;

public class FunctionUtil {

    /**
     * All debug output goes through one fixed tag, so filtering logcat by that tag gathers every
     * message written here.
     */
    public static void log(String msg) {
        Log.d("JJAN_DEBUG", msg);
    }

    /**
     * Clears the toast's own background and puts the app's rounded shape drawable on the message
     * TextView instead, with white centred text, so the toast looks the same on every device
     * theme.
     */
    public static void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.getView().setBackgroundColor(Color.TRANSPARENT);
        TextView tv = toast.getView().findViewById(android.R.id.message);
        tv.setBackgroundResource(R.drawable.shape_toast_background);
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(null, Typeface.NORMAL);
        tv.setGravity(Gravity.CENTER);
        toast.show();
    }

    /**
     * Neither back nor an outside touch can close this dialog, so the caller owns it and must call
     * dismiss once its work ends.
     */
    public static ProgressDialog getProgressDialogSpinner(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(msg);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Same locked-down dialog as the spinner version, but with a bar whose progress the caller
     * updates.
     */
    public static ProgressDialog getProgressDialogHorizontal(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(msg);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Because the dialog cannot be cancelled, this negative button is the only way a user can
     * close it; the listener decides what to stop.
     */
    public static ProgressDialog getProgressDialogHorizontal(Context context, String msg, String negativeButton, DialogInterface.OnClickListener onNegativeClickListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(msg);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setButton(Dialog.BUTTON_NEGATIVE, negativeButton, onNegativeClickListener);
        return dialog;
    }

    public static void showSoftKeyboard(Context context, EditText v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so the keyboard is simply not shown in that case
        // rather than failing.
        if (imm != null) {
            imm.showSoftInput(v, 0);
        }
    }

    /**
     * The transparent window background lets the dialog layout's own shape show without the
     * default frame. Width and height each become MATCH_PARENT or WRAP_CONTENT; for example,
     * (true, false, Gravity.BOTTOM) gives a full-width sheet pinned to the bottom. The attributes
     * must be written back with setAttributes for the change to take effect.
     */
    public static void setDialogCommonSetting(Dialog dlg, boolean isCanceledOnTouchOutside, boolean isFullWidth, boolean isFullHeight, int gravity) {
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        params.width = isFullWidth ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = isFullHeight ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = gravity;
        dlg.getWindow().setAttributes(params);
    }

    public static void startMyService(Context context) {
        Intent intent = new Intent(context, FilterService.class);
        // From Android O a background app must use startForegroundService, and the platform then
        // expects the service to call startForeground soon after, which is why getNotification
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopMyService(Context context) {
        Intent intent = new Intent(context, FilterService.class);
        context.stopService(intent);
    }

    /**
     * Takes the manager so that on O and later the channel can be registered before the builder
     * needs its id. Registering an existing channel id again leaves the user's settings for it in
     * place, so this is safe to call on every build.
     */
    public static Notification getNotification(Context context, NotificationManager manager) {

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("filter_service", "필터 서비스", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(context.getColor(R.color.colorAccent));
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Sound and vibration are turned off at channel level because on O and later the
            // channel, not the builder, controls them.
            channel.setSound(null, null);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channel.getId());
        } else {
            // Before O there are no channels, so silence is set directly on the builder.
            builder = new Notification.Builder(context);
            builder.setSound(null);
            builder.setVibrate(null);
        }

        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        builder.setAutoCancel(false);
        // Ongoing and not auto-cancel keeps the notification in the shade until hideNotification
        // cancels it or the service stops.
        builder.setOngoing(true);
        // The custom layout with the toggle and launch buttons needs API 24; older devices get
        // only the icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setStyle(new Notification.DecoratedCustomViewStyle());
            builder.setCustomContentView(getNotiRemoteViews(context));
        }
        return builder.build();
    }

    public static void showNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 must match the id cancelled in hideNotification.
        manager.notify(1, getNotification(context, manager));
    }

    public static void hideNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1);
    }

    private static RemoteViews getNotiRemoteViews(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.noti_custom_content);

        boolean onOff = PreferenceUtil.isFilter(context);
        // Icon and button text are opposite on purpose: when the filter is off the icon shows off
        // and the button offers filter_on, i.e. the button names the action a tap will perform.
        remoteViews.setImageViewResource(R.id.ivFilter, (!onOff ? R.drawable.img_filter_off : R.drawable.img_filter_on));
        remoteViews.setTextViewText(R.id.btnFilter, (context.getString(!onOff ? R.string.filter_on : R.string.filter_off)));

        Intent intent = new Intent(context, FilterReceiver.class);
        intent.setAction("com.project.jjan.ACTION_NOTI_FILTER");
        // The fixed action string lets the receiver tell a notification tap apart from other
        // broadcasts; FLAG_UPDATE_CURRENT reuses the one existing PendingIntent for this intent
        // instead of creating a new one on each rebuild.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnFilter, pendingIntent);

        intent = new Intent(context, MainActivity.class);
        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnAppExec, pendingIntent);

        return remoteViews;
    }

    /**
     * Builds one widget's view with the filter icon and a tap action over the whole layout; the
     * caller still has to push it with AppWidgetManager.updateAppWidget.
     */
    public static RemoteViews getWidgetRemoteViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_filter);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, WidgetService.class);
            // On O and later the tap starts WidgetService as a foreground service directly.
            pendingIntent = PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Below O the tap sends a broadcast carrying this widget's id. Extras do not make
            // PendingIntents distinct, so with request code 0 and FLAG_UPDATE_CURRENT every call
            // rewrites the extra on one shared PendingIntent.
            Intent intent = new Intent("com.project.jjan.ACTION_WIDGET_FILTER");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        remoteViews.setOnClickPendingIntent(R.id.layoutWidget, pendingIntent);
        // Unlike the notification, the widget shows only the current state image, with no text
        // label.
        remoteViews.setImageViewResource(R.id.ivFilter, (!PreferenceUtil.isFilter(context) ? R.drawable.img_filter_off : R.drawable.img_filter_on));

        return remoteViews;
    }
}
