package com.project.jjan.supersimplefilter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.project.jjan.supersimplefilter.activity.MainActivity;
import com.project.jjan.supersimplefilter.service.FilterService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** The host's part that Android does and Robolectric leaves to the tests. */
public class Host {
    public static ServiceController<FilterService> filterService;

    /** Creates FilterService and hands its binder to bindService, as Android does. */
    public static FilterService createFilterService() {
        Application app = RuntimeEnvironment.getApplication();
        filterService = Robolectric.buildService(FilterService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FilterService.class), filterService.get().onBind(null));
        return filterService.get();
    }

    /** Opens MainActivity from the launcher, with the overlay permission granted. */
    public static MainActivity openMain() {
        ShadowSettings.setCanDrawOverlays(true);
        createFilterService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        runServiceStarts();
        return controller.get();
    }

    /** Runs what the main thread has queued, then each start of FilterService that the app asked for. */
    public static void runServiceStarts() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(FilterService.class.getName())) {
                filterService.startCommand(0, 1);
            }
        }
    }

    /** Moves a seek bar as a user's drag does: the listener is told fromUser. */
    public static void drag(SeekBar seekBar, int progress) {
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, seekBar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
    }

    /** The status-bar notification's custom view, as the system draws it. */
    public static View notificationView() {
        Application app = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /** The drawable resource an image view shows. */
    public static int imageOf(View parent) {
        return shadowOf(((ImageView) parent.findViewById(R.id.ivFilter)).getDrawable()).getCreatedFromResId();
    }

    /** The filter's two overlay windows: the colour layer, then the black one. */
    public static List<View> overlays() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.getClass() == View.class) overlays.add(view);
        }
        return overlays;
    }
}
