/*
 * Robolectric tests open PayActivity against BillingClient and AdView, and check its button label,
 * banner, toasts and ad-remove preference. Each test opens the screen through openPay, then acts
 * by clicks, through TestBilling or through the activity's handler. TestBilling.reset follows
 * every test because the billing client keeps its catalogue and owned purchases in static fields
 * that outlive a test.
 */
package com.project.jjan.supersimplefilter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.TestBilling;
import com.project.jjan.supersimplefilter.R;
import com.project.jjan.supersimplefilter.util.PayUtil;
import com.project.jjan.supersimplefilter.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    /**
     * This is the label the button keeps until billing answers; openPay waits while the button
     * still shows it, and the priced label begins with it.
     */
    private static final String DEFAULT_TEXT = "광고 제거 구매";
    /**
     * Preferences written through this application are the ones the activity reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetBilling() {
        TestBilling.reset();
    }

    @Test
    public void buttonShowsTheCataloguePriceAndUpCloses() throws InterruptedException {
        PayActivity activity = openPay();

        // With nothing bought, the label is the default text, a space, then the ad_remove price
        // from the catalogue, and AdView.loadAd has filled the banner.
        assertEquals("광고 제거 구매 ₩1,200", button(activity).getText().toString());
        assertEquals("광고", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonShowsPurchasedOrTheMissingProductAndTheBannerHides() throws InterruptedException {
        // The preference is saved before opening, so the screen starts in its purchased state,
        // with the finished label and the banner gone.
        PreferenceUtil.setAdRemove(app, true);
        PayActivity purchased = openPay();
        assertEquals("구매 완료", button(purchased).getText().toString());
        assertEquals(View.GONE, purchased.findViewById(R.id.adView).getVisibility());

        // With ad_remove gone from the catalogue the lookup finds nothing, and this label wins
        // even though the preference is still true.
        TestBilling.removeProduct("ad_remove");
        assertEquals("인터넷 연결 오류!", button(openPay()).getText().toString());
    }

    @Test
    public void buyingThroughTheStandInSavesNothingAndAnOwnedItemIsRefused() throws InterruptedException {
        PayActivity activity = openPay();

        // The item is not owned, so launchBillingFlow reports USER_CANCELED to the listener; the
        // preference stays false and no toast appears.
        activity.findViewById(R.id.btnAdRemove).performClick();
        assertFalse(PreferenceUtil.isAdRemove(app));
        assertNull(ShadowToast.getLatestToast());

        // Once the item is owned, launchBillingFlow returns ITEM_ALREADY_OWNED and the activity
        // toasts instead of saving.
        TestBilling.own("ad_remove");
        activity.findViewById(R.id.btnAdRemove).performClick();
        assertEquals("이미 구매한 항목입니다!", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtil.isAdRemove(app));
    }

    @Test
    public void restoreSavesOnlyAnOwnedPurchase() throws InterruptedException {
        PayActivity activity = openPay();

        activity.findViewById(R.id.btnRestore).performClick();
        assertEquals("구매 기록이 없습니다!", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtil.isAdRemove(app));

        // With ad_remove owned, restore saves the preference, relabels the button as purchased and
        // toasts.
        TestBilling.own("ad_remove");
        activity.findViewById(R.id.btnRestore).performClick();
        assertTrue(PreferenceUtil.isAdRemove(app));
        assertEquals("구매 완료", button(activity).getText().toString());
        assertEquals("구매 기록이 복구되었습니다!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpersConsumePurchasesAndTellWhetherTheNotiSettingExists() throws InterruptedException {
        PreferenceUtil.setAdRemove(app, true);
        TestBilling.own("ad_remove");
        // Calling purchase() on an owned item must leave it unowned and clear the saved
        // preference.
        PayUtil payUtil = new PayUtil(openPay());

        payUtil.purchase();

        assertFalse(TestBilling.owns("ad_remove"));
        assertFalse(PreferenceUtil.isAdRemove(app));
        // The top-bar key is absent until setTopBarNoti writes it, so even storing false makes it
        // exist.
        assertFalse(PreferenceUtil.isExistsTopBarNoti(app));
        PreferenceUtil.setTopBarNoti(app, false);
        assertTrue(PreferenceUtil.isExistsTopBarNoti(app));
    }

    @Test
    public void noConnectionIsToldByToast() throws InterruptedException {
        PayActivity activity = openPay();

        // A handler message whose what is 1 must raise the connection toast; idling the main
        // looper delivers it before the assertion.
        activity.handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("인터넷 연결 상태가 원활하지 않습니다!", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the pay screen and waits, as its polling thread does, for the billing connection. */
    private static PayActivity openPay() throws InterruptedException {
        PayActivity activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        // This runs up to 100 rounds of 30 ms, about 3 s, idling the main looper each time so
        // posted UI updates run, and stops once the label changes.
        for (int i = 0; i < 100 && DEFAULT_TEXT.equals(button(activity).getText().toString()); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static Button button(PayActivity activity) {
        return activity.findViewById(R.id.btnAdRemove);
    }
}
