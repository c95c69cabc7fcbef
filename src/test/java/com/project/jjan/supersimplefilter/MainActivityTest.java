/*
 * Robolectric tests for the main screen, driven through Host. Each test saves PreferenceUtil
 * values, opens MainActivity, acts on its views and then checks the saved preferences, the text
 * shown and the two windows from Host.overlays, where index 0 is the colour layer and index 1 the
 * black one. Most tests open the screen with Host.openMain, which grants the overlay permission,
 * creates and binds FilterService and runs the service starts the screen asked for. Intensities
 * become alpha as a percentage over 100, so 30 gives 0.3. The helpers at the end confirm dialogs
 * and read radio and text state.
 */
package com.project.jjan.supersimplefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.project.jjan.supersimplefilter.activity.EtcActivity;
import com.project.jjan.supersimplefilter.activity.MainActivity;
import com.project.jjan.supersimplefilter.activity.PayActivity;
import com.project.jjan.supersimplefilter.dialog.CustomAlertDialog;
import com.project.jjan.supersimplefilter.service.FilterService;
import com.project.jjan.supersimplefilter.util.PreferenceUtil;
import com.project.jjan.supersimplefilter.widget.MyWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application is the context that every PreferenceUtil call and system-service
     * lookup in these tests uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensWithSavedSettingsAndTurnsTheFilterOn() {
        PreferenceUtil.setFilterColor(app, app.getColor(R.color.colorFilterCandle));
        PreferenceUtil.setFilterIntensity(app, 30);
        PreferenceUtil.setBrightIntensity(app, 20);
        // The filter is saved as off, yet the switch and preference asserts below expect opening
        // the screen to turn it on.
        PreferenceUtil.setFilter(app, false);

        MainActivity activity = Host.openMain();

        assertEquals(R.id.rbFilterCandle, ((RadioGroup) activity.findViewById(R.id.rgFilterType)).getCheckedRadioButtonId());
        assertEquals("30%", text(activity, R.id.tvFilterIntensity));
        assertEquals("-20%", text(activity, R.id.tvBrightIntensity));
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.seekBright)).getProgress());
        assertTrue(((Switch) activity.findViewById(R.id.swcFilter)).isChecked());
        assertTrue(PreferenceUtil.isFilter(app));
        // Exactly one bound connection: the screen binds FilterService once while opening.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        List<View> overlays = Host.overlays();
        assertEquals(View.VISIBLE, overlays.get(0).getVisibility());
        assertEquals(app.getColor(R.color.colorFilterCandle), ((ColorDrawable) overlays.get(0).getBackground()).getColor());
        // Alpha is intensity over 100: filter 30 gives 0.3 on the colour layer, and dimming 20
        // gives 0.2 on the black layer, whose label reads -20%.
        assertEquals(0.3f, overlays.get(0).getAlpha(), 0.001);
        assertEquals(0.2f, overlays.get(1).getAlpha(), 0.001);
    }

    @Test
    public void asksForTheOverlayPermissionAndSetsUpOnceItIsGranted() {
        PreferenceUtil.setFilterIntensity(app, 40);
        // Unlike Host.openMain, this leaves the overlay permission ungranted, so setup ends with
        // the permission dialog that allowInSettings confirms.
        Host.createFilterService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowActivity.IntentForResult request = allowInSettings(activity);
        // The grant is set before the settings result is delivered, so it is already in place when
        // the screen handles that result.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);

        assertEquals("다른 앱 위에 그리기 권한 획득", ShadowToast.getTextOfLatestToast());
        assertEquals("40%", text(activity, R.id.tvFilterIntensity));
        // The overlay alpha is checked only after the FilterService start that the granted screen
        // asked for has been run.
        Host.runServiceStarts();
        assertEquals(0.4f, Host.overlays().get(0).getAlpha(), 0.001);
    }

    @Test
    public void finishesWhenThePermissionIsStillMissing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ShadowActivity.IntentForResult request = allowInSettings(activity);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // The missing permission leads to a further dialog, and confirming this latest one is what
        // finishes the screen.
        clickDialog(R.id.btnPositive);

        assertTrue(activity.isFinishing());
        // No service start was asked for, since setup never got past the permission.
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
    }

    @Test
    public void filterSwitchSavesTogglesTheLayersAndRedrawsNotificationAndWidgets() {
        MainActivity activity = Host.openMain();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // A widget is registered so that the widget redraw caused by the switch can be read back.
        int widgetId = shadowOf(widgets).createWidget(MyWidget.class, R.layout.widget_filter);

        // The screen opened with the filter on, so this first click turns it off and must hide
        // both layers.
        activity.findViewById(R.id.swcFilter).performClick();

        assertFalse(PreferenceUtil.isFilter(app));
        assertEquals(View.GONE, Host.overlays().get(0).getVisibility());
        assertEquals(View.GONE, Host.overlays().get(1).getVisibility());
        assertEquals("필터 켜기", ((TextView) Host.notificationView().findViewById(R.id.btnFilter)).getText().toString());
        // The notification label and the widget image both follow the new off state without
        // anything being reopened.
        assertEquals(R.drawable.img_filter_off, Host.imageOf(shadowOf(widgets).getViewFor(widgetId)));

        activity.findViewById(R.id.swcFilter).performClick();

        // The second click turns the filter back on; the black layer showing proves both layers
        // return, not only the colour one.
        assertEquals(View.VISIBLE, Host.overlays().get(1).getVisibility());
        assertEquals(R.drawable.img_filter_on, Host.imageOf(shadowOf(widgets).getViewFor(widgetId)));
    }

    @Test
    public void presetColourIsSavedSentAndNamedAndOnlyCustomShowsThePicker() {
        int custom = Color.rgb(0, 44, 212);
        // A saved custom colour that choosing Custom must restore later, apart from the colour
        // currently in use.
        PreferenceUtil.setFilterCustomColor(app, custom);
        MainActivity activity = Host.openMain();

        activity.findViewById(R.id.rbFilterMorning).performClick();
        // Idling runs the work the click queued on the main thread before the asserts read its
        // results.
        shadowOf(Looper.getMainLooper()).idle();

        int morning = app.getColor(R.color.colorFilterMorning);
        assertEquals(morning, PreferenceUtil.getFilterColor(app));
        assertEquals(morning, ((ColorDrawable) Host.overlays().get(0).getBackground()).getColor());
        assertEquals("아침", ShadowToast.getTextOfLatestToast());
        // Presets keep the colour picker hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutColorPicker).getVisibility());

        activity.findViewById(R.id.rbFilterCustom).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Choosing Custom reapplies the saved custom colour instead of keeping the morning preset,
        // and shows the picker with a swatch in that colour.
        assertEquals(custom, PreferenceUtil.getFilterColor(app));
        assertEquals(custom, ((ColorDrawable) Host.overlays().get(0).getBackground()).getColor());
        assertEquals("사용자 지정", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutColorPicker).getVisibility());
        assertEquals(custom, ((ShapeDrawable) activity.findViewById(R.id.ivColor).getBackground()).getPaint().getColor());
    }

    @Test
    public void draggingTheColourBarSavesItsColourAndReopeningPlacesTheBarBack() {
        PreferenceUtil.setFilterColor(app, Color.rgb(0, 0, 100));
        MainActivity activity = Host.openMain();

        // Host.drag reports the move as coming from the user, as a real drag does; a plain
        // setProgress would report it as not from the user.
        Host.drag(activity.findViewById(R.id.seekColor), 300);

        int color = Color.rgb(0, 44, 212);
        // Position 300 is expected to give rgb(0, 44, 212), saved both as the current colour and
        // as the custom colour, the latter being what Custom restores.
        assertEquals(color, PreferenceUtil.getFilterColor(app));
        assertEquals(color, PreferenceUtil.getFilterCustomColor(app));
        assertEquals(color, ((ColorDrawable) Host.overlays().get(0).getBackground()).getColor());
        assertEquals(color, ((ShapeDrawable) activity.findViewById(R.id.ivColor).getBackground()).getPaint().getColor());

        // A second opening must work the bar position back out of the saved colour and land
        // exactly on 300.
        MainActivity reopened = Host.openMain();
        assertEquals(300, ((SeekBar) reopened.findViewById(R.id.seekColor)).getProgress());
    }

    @Test
    public void everyColourBandComesBackToItsPosition() {
        PreferenceUtil.setFilterColor(app, Color.rgb(0, 0, 100));
        MainActivity activity = Host.openMain();
        SeekBar seekColor = activity.findViewById(R.id.seekColor);

        // Each position goes from bar to colour, is saved as the custom colour and goes back to a
        // bar position, and it must come back unchanged.
        for (int position : new int[] {100, 300, 600, 900, 1100, 1400, 1700}) {
            Host.drag(seekColor, position);
            // Default then Custom makes the screen reload the custom colour and place the bar
            // again from it.
            activity.findViewById(R.id.rbFilterDefault).performClick();
            activity.findViewById(R.id.rbFilterCustom).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(position, seekColor.getProgress());
        }
    }

    @Test
    public void reopeningChecksThePresetOfExactlyTheSavedColour() {
        // Parallel arrays: each preset colour is saved, and the radio at the same index must be
        // checked on opening.
        int[] colors = {R.color.colorFilterDefault, R.color.colorFilterMorning, R.color.colorFilterFluLamp,
                R.color.colorFilterSunRise, R.color.colorFilterWhiteLamp, R.color.colorFilterCandle};
        int[] radios = {R.id.rbFilterDefault, R.id.rbFilterMorning, R.id.rbFilterFluLight,
                R.id.rbFilterSunRise, R.id.rbFilterWhiteLight, R.id.rbFilterCandle};
        for (int i = 0; i < colors.length; i++) {
            PreferenceUtil.setFilterColor(app, app.getColor(colors[i]));
            assertEquals(radios[i], checkedRadio(Host.openMain()));
        }

        // Adding one changes the packed colour int, so it equals no preset and Custom must be
        // checked: the match is exact, not nearest.
        PreferenceUtil.setFilterColor(app, app.getColor(R.color.colorFilterCandle) + 1);
        assertEquals(R.id.rbFilterCustom, checkedRadio(Host.openMain()));
    }

    @Test
    public void filterStepButtonsChangeTheStrength() {
        PreferenceUtil.setFilterIntensity(app, 30);
        MainActivity activity = Host.openMain();

        // Each step button moves the value by one: 30 becomes 31, shown as 31% and applied as
        // alpha 0.31.
        activity.findViewById(R.id.btnFilterPlus).performClick();
        assertEquals(31, PreferenceUtil.getFilterIntensity(app));
        assertEquals("31%", text(activity, R.id.tvFilterIntensity));
        assertEquals(0.31f, Host.overlays().get(0).getAlpha(), 0.001);

        activity.findViewById(R.id.btnFilterMinus).performClick();
        // Two minus steps from 31 land on 29.
        activity.findViewById(R.id.btnFilterMinus).performClick();
        assertEquals(29, PreferenceUtil.getFilterIntensity(app));
    }

    @Test
    public void dimmingStepButtonsChangeTheBlackLayer() {
        PreferenceUtil.setBrightIntensity(app, 10);
        MainActivity activity = Host.openMain();

        activity.findViewById(R.id.btnBrightPlus).performClick();
        assertEquals(11, PreferenceUtil.getBrightIntensity(app));
        // The dimming label carries a minus sign, so 11 shows as -11%, and the black layer's alpha
        // becomes 0.11.
        assertEquals("-11%", text(activity, R.id.tvBrightIntensity));
        assertEquals(0.11f, Host.overlays().get(1).getAlpha(), 0.001);

        activity.findViewById(R.id.btnBrightMinus).performClick();
        assertEquals(10, PreferenceUtil.getBrightIntensity(app));
    }

    @Test
    public void stepButtonsStopAtZeroAndEighty() {
        PreferenceUtil.setFilterIntensity(app, 80);
        PreferenceUtil.setBrightIntensity(app, 0);
        MainActivity activity = Host.openMain();

        // At the upper bound 80 plus does nothing, and at 0 minus does nothing; dimming at 0 still
        // shows -0%.
        activity.findViewById(R.id.btnFilterPlus).performClick();
        activity.findViewById(R.id.btnBrightMinus).performClick();
        assertEquals("80%", text(activity, R.id.tvFilterIntensity));
        assertEquals("-0%", text(activity, R.id.tvBrightIntensity));

        ((SeekBar) activity.findViewById(R.id.seekFilter)).setProgress(0);
        ((SeekBar) activity.findViewById(R.id.seekBright)).setProgress(80);
        // The bars are first set in code to the opposite bounds, and the extra steps past them
        // must leave the saved values at 0 and 80.
        activity.findViewById(R.id.btnFilterMinus).performClick();
        activity.findViewById(R.id.btnBrightPlus).performClick();
        assertEquals(0, PreferenceUtil.getFilterIntensity(app));
        assertEquals(80, PreferenceUtil.getBrightIntensity(app));
    }

    @Test
    public void notificationSwitchShowsAndHidesItAndTheButtonOpensItsSettings() {
        MainActivity activity = Host.openMain();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Switch swcNoti = activity.findViewById(R.id.swcNotiVisible);

        // setChecked fires the switch's listener as a tap does, so the preference and notification
        // id 1 follow it directly.
        swcNoti.setChecked(true);
        assertTrue(PreferenceUtil.isTopBarNoti(app));
        assertEquals(1, shadowOf(notifications).size());
        swcNoti.setChecked(false);
        assertNull(shadowOf(notifications).getNotification(1));

        // The settings button opens the system notification settings for this app's package.
        activity.findViewById(R.id.btnNotiSetting).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void exitAsksFirstAndOnlyConfirmingStopsTheService() {
        MainActivity activity = Host.openMain();

        activity.findViewById(R.id.btnExit).performClick();
        // Cancel closes the dialog and leaves the screen running.
        Dialog dialog = clickDialog(R.id.btnNegative);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btnExit).performClick();
        clickDialog(R.id.btnPositive);
        assertTrue(activity.isFinishing());
        // Confirming finishes the screen, unbinds its one connection and stops FilterService.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(FilterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() {
        MainActivity activity = Host.openMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The drawer is opened first so that its closing after an item can be checked.
        drawer.openDrawer(GravityCompat.START);

        nav.getMenu().performIdentifierAction(R.id.nav_ad_remove, 0);
        assertEquals(PayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_other_app, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The other-apps item opens a VIEW intent on the store's web host.
        assertEquals("play.google.com", store.getData().getHost());
        nav.getMenu().performIdentifierAction(R.id.nav_etc_announce, 0);
        Intent notices = shadowOf(activity).getNextStartedActivity();
        // The drawer's closing is queued on the main thread, and idling lets it finish before the
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // The notices intent the screen started is reused to build EtcActivity, so the screen is
        // opened along the path the app itself takes.
        EtcActivity etc = Robolectric.buildActivity(EtcActivity.class, notices).setup().get();
        ArrayList<View> notice = new ArrayList<>();
        // Exactly one view must show the etc_announce text, and the up arrow must then finish the
        // screen.
        etc.getWindow().getDecorView().findViewsWithText(notice, app.getString(R.string.etc_announce), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, notice.size());
        shadowOf(etc).clickMenuItem(android.R.id.home);
        assertTrue(etc.isFinishing());
    }

    @Test
    public void bannerLoadsUnlessAdRemovalIsSaved() {
        MainActivity activity = Host.openMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // adView is read as a TextView here, and its text confirms that the banner loaded.
        assertEquals("광고", text(activity, R.id.adView));

        PreferenceUtil.setAdRemove(app, true);
        // With ad removal saved, a fresh opening hides the banner.
        assertEquals(View.GONE, Host.openMain().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void dialogDividerShowsOnlyWithBothButtons() {
        CustomAlertDialog dialog = new CustomAlertDialog(app, "내용");
        View line = dialog.findViewById(R.id.line);
        // A new dialog has no buttons yet, so its divider is hidden.
        assertEquals(View.GONE, line.getVisibility());

        dialog.setPositiveButton("확인", null);
        assertEquals(View.GONE, line.getVisibility());
        // The divider appears only once both buttons are shown, and hiding the negative button
        // hides it again.
        dialog.setNegativeButton(true, "취소", null);
        assertEquals(View.VISIBLE, line.getVisibility());
        dialog.setNegativeButton(false, "취소", null);
        assertEquals(View.GONE, line.getVisibility());
    }

    private ShadowActivity.IntentForResult allowInSettings(MainActivity activity) {
        // Confirms the latest dialog, which must launch the overlay permission settings for a
        // result with request code 1.
        clickDialog(R.id.btnPositive);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(1, request.requestCode);
        return request;
    }

    private static Dialog clickDialog(int buttonId) {
        // Always the most recent dialog, so a test that has shown several acts on the newest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        return dialog;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int checkedRadio(Activity activity) {
        return ((RadioGroup) activity.findViewById(R.id.rgFilterType)).getCheckedRadioButtonId();
    }
}
