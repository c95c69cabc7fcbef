/*
 * Toggles the filter from a short-lived service. On Android O and later, onCreate moves to the
 * foreground with its own channel notification, flips the stored filter flag, restarts the filter
 * service and notification, refreshes every MyWidget instance and stops itself. On earlier
 * versions onCreate only calls super. The static getNotification builds the ongoing, silent
 * notification used to go to the foreground, creating its channel on O and later.
 */
package com.project.jjan.supersimplefilter.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.project.jjan.supersimplefilter.R;
import com.project.jjan.supersimplefilter.util.FunctionUtil;
import com.project.jjan.supersimplefilter.util.PreferenceUtil;
import com.project.jjan.supersimplefilter.widget.MyWidget;

public class WidgetService extends Service {
    private Context mContext = this;


    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Going to the foreground comes first, before the toggle work. Id 2 keeps this
            // notification apart from FilterService's id 1.
            startForeground(2, getNotification(mContext));

            // Toggle the filter state
            boolean state_new = !PreferenceUtil.isFilter(mContext);
            // Same flow as FilterReceiver: save the flag, restart the service and notification,
            // then redraw every widget.
            PreferenceUtil.setFilter(mContext, state_new);

            FunctionUtil.startMyService(mContext);
            FunctionUtil.showNotification(mContext);

            // Refresh all widgets
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(mContext);
            int[] ids_widget = widgetManager.getAppWidgetIds(new ComponentName(mContext, MyWidget.class.getName()));
            for (int id : ids_widget) {
                RemoteViews remoteViews = FunctionUtil.getWidgetRemoteViews(mContext, id);
                widgetManager.updateAppWidget(id, remoteViews);
            }

            // All the work finishes synchronously in onCreate, so the service ends itself straight
            // away.
            stopSelf();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * createNotificationChannel runs on every call. Calling it again with the same channel id does
     * not add a second channel.
     */
    public static Notification getNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String ch_id = "widget_noti_service";
            String ch_name = "위젯 알림 서비스";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(ch_id, ch_name, importance);
            channel.setLightColor(context.getColor(R.color.colorAccent));
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            // Sound and vibration are turned off on the channel for O and later, and on the
            // builder for older versions, so the notification stays silent on both paths.
            channel.setSound(null, null);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);

            builder = new Notification.Builder(context, channel.getId());
        } else {
            builder = new Notification.Builder(context);
            builder.setSound(null);
            builder.setVibrate(null);
        }

        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        builder.setAutoCancel(false);
        // Ongoing and not auto-cancelled, so the user cannot swipe it away while the service is in
        // the foreground.
        builder.setOngoing(true);
        builder.setContentText("위젯 알림 서비스가 실행중입니다.");
        return builder.build();
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so this service cannot be bound.
        return null;
    }
}
