/*
 * Robolectric tests for the filter's controls outside the main screen: the notification's buttons,
 * the home-screen widget and FilterService itself. There are three toggle paths: the notification
 * button through FilterReceiver, a widget tap through WidgetService, and the widget broadcast
 * handled by MyWidget. Each must flip the saved filter flag, ask for a FilterService start and
 * redraw the widget. Host supplies the service wiring, the notification's drawn view and the
 * overlay windows, so these tests run without the main screen except where a button opens it.
 */
package com.project.jjan.supersimplefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.project.jjan.supersimplefilter.activity.MainActivity;
import com.project.jjan.supersimplefilter.service.FilterService;
import com.project.jjan.supersimplefilter.service.WidgetService;
import com.project.jjan.supersimplefilter.util.FunctionUtil;
import com.project.jjan.supersimplefilter.util.PreferenceUtil;
import com.project.jjan.supersimplefilter.widget.MyWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);

    @Test
    public void notificationFilterButtonTogglesThroughFilterReceiver() {
        // The filter starts on, so the notification shows the off action and the on image.
        PreferenceUtil.setFilter(app, true);
        Host.createFilterService();
        int widgetId = shadowOf(widgets).createWidget(MyWidget.class, R.layout.widget_filter);
        FunctionUtil.showNotification(app);
        View notification = Host.notificationView();
        assertEquals("필터 끄기", ((TextView) notification.findViewById(R.id.btnFilter)).getText().toString());
        assertEquals(R.drawable.img_filter_on, Host.imageOf(notification));

        // The click fires the notification's pending intent; runServiceStarts then idles the main
        // thread so the broadcast is handled, and runs the FilterService start it asked for.
        notification.findViewById(R.id.btnFilter).performClick();
        Host.runServiceStarts();

        assertFalse(PreferenceUtil.isFilter(app));
        assertEquals(View.GONE, Host.overlays().get(0).getVisibility());
        assertEquals("필터 켜기", ((TextView) Host.notificationView().findViewById(R.id.btnFilter)).getText().toString());
        // The widget created before the click is redrawn with the off image.
        assertEquals(R.drawable.img_filter_off, Host.imageOf(shadowOf(widgets).getViewFor(widgetId)));
    }

    @Test
    public void notificationAppButtonOpensTheMainScreen() {
        FunctionUtil.showNotification(app);

        Host.notificationView().findViewById(R.id.btnAppExec).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetTapTogglesThroughWidgetServiceWhichStopsItself() {
        int widgetId = shadowOf(widgets).createWidget(MyWidget.class, R.layout.widget_filter);
        // A new widget shows the off image, since this test has not saved the filter as on.
        assertEquals(R.drawable.img_filter_off, Host.imageOf(shadowOf(widgets).getViewFor(widgetId)));

        shadowOf(widgets).getViewFor(widgetId).performClick();
        // The widget tap is expected to start WidgetService, the path MyWidget describes for API
        // 26 and up.
        Intent tap = shadowOf(app).getNextStartedService();
        assertEquals(WidgetService.class.getName(), tap.getComponent().getClassName());
        // Only create() runs, so the toggle, widget redraw, FilterService start and stopSelf
        // checked below all happen during creation.
        WidgetService service = Robolectric.buildService(WidgetService.class, tap).create().get();

        assertTrue(PreferenceUtil.isFilter(app));
        assertEquals(R.drawable.img_filter_on, Host.imageOf(shadowOf(widgets).getViewFor(widgetId)));
        assertEquals(FilterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void widgetBroadcastBelowApi26TogglesThroughMyWidget() {
        int widgetId = shadowOf(widgets).createWidget(MyWidget.class, R.layout.widget_filter);

        // This is the action string MyWidget.onReceive checks, and idling delivers the broadcast.
        app.sendBroadcast(new Intent("com.project.jjan.ACTION_WIDGET_FILTER"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(PreferenceUtil.isFilter(app));
        assertEquals(R.drawable.img_filter_on, Host.imageOf(shadowOf(widgets).getViewFor(widgetId)));
        assertEquals(FilterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void filterServiceAddsAppliesAndRemovesItsTwoOverlays() {
        int candle = app.getColor(R.color.colorFilterCandle);
        PreferenceUtil.setFilterColor(app, candle);
        PreferenceUtil.setFilterIntensity(app, 50);
        PreferenceUtil.setBrightIntensity(app, 10);
        PreferenceUtil.setFilter(app, true);
        FilterService service = Host.createFilterService();
        // The two overlay windows exist as soon as the service is created, before any start
        // command.
        assertEquals(2, Host.overlays().size());

        Host.filterService.startCommand(0, 1);
        List<View> overlays = Host.overlays();
        assertEquals(candle, ((ColorDrawable) overlays.get(0).getBackground()).getColor());
        // The colour layer takes the saved colour and the black layer opaque black; the alphas are
        // 50 and 10 over 100.
        assertEquals(0xFF000000, ((ColorDrawable) overlays.get(1).getBackground()).getColor());
        assertEquals(0.5f, overlays.get(0).getAlpha(), 0.001);
        assertEquals(0.1f, overlays.get(1).getAlpha(), 0.001);
        assertEquals(View.VISIBLE, overlays.get(1).getVisibility());

        // Turning the filter off hides both layers but keeps their windows.
        service.setFilter(false);
        assertEquals(View.GONE, overlays.get(0).getVisibility());
        assertEquals(View.GONE, overlays.get(1).getVisibility());

        Host.filterService.destroy();
        // Destroying the service removes both windows.
        assertTrue(Host.overlays().isEmpty());
    }
}
