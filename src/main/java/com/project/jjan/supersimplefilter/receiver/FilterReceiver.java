/*
 * Handles the notification's filter-toggle broadcast. It flips the stored filter flag, restarts
 * the filter service, reposts the notification and rebuilds every MyWidget instance so that all of
 * them show the new state. Any other action is only logged.
 */
package com.project.jjan.supersimplefilter.receiver;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.project.jjan.supersimplefilter.util.FunctionUtil;
import com.project.jjan.supersimplefilter.util.PreferenceUtil;
import com.project.jjan.supersimplefilter.widget.MyWidget;

public class FilterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        FunctionUtil.log(action);

        if (action.equals("com.project.jjan.ACTION_NOTI_FILTER")) {
            // Toggle the filter state
            boolean state_new = !PreferenceUtil.isFilter(context);
            // The new value is saved before the service call, because FilterService reads the flag
            // from preferences each time it gets a start command.
            PreferenceUtil.setFilter(context, state_new);

            FunctionUtil.startMyService(context);
            FunctionUtil.showNotification(context);

            // Refresh all widgets
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            int[] ids_widget = widgetManager.getAppWidgetIds(new ComponentName(context, MyWidget.class.getName()));
            // getAppWidgetIds gives an empty array when no widget is placed, and then the loop
            // does nothing.
            for (int id : ids_widget) {
                RemoteViews remoteViews = FunctionUtil.getWidgetRemoteViews(context, id);
                widgetManager.updateAppWidget(id, remoteViews);
            }
        }
    }
}
