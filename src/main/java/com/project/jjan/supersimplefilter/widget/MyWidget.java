package com.project.jjan.supersimplefilter.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.project.jjan.supersimplefilter.util.FunctionUtil;
import com.project.jjan.supersimplefilter.util.PreferenceUtil;

/**
 * Home-screen widget showing the filter state. A tap toggles the filter: from API 26 through
 * WidgetService, below it through the ACTION_WIDGET_FILTER broadcast handled here.
 */
public class MyWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            appWidgetManager.updateAppWidget(id, FunctionUtil.getWidgetRemoteViews(context, id));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // The same toggle-and-refresh sequence as FilterReceiver and WidgetService.
        if ("com.project.jjan.ACTION_WIDGET_FILTER".equals(intent.getAction())) {
            PreferenceUtil.setFilter(context, !PreferenceUtil.isFilter(context));

            FunctionUtil.startMyService(context);
            FunctionUtil.showNotification(context);

            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, widgetManager, widgetManager.getAppWidgetIds(new ComponentName(context, MyWidget.class.getName())));
        }
    }
}
