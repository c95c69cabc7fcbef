/*
 * Draws two full-screen overlay windows that never take focus or touches: a tint view in the
 * chosen color and a black dimming view, each made translucent from an intensity of 0 to 100.
 * onCreate goes to the foreground on Android O and later, then adds both views to the
 * WindowManager. Each start command reads color, intensities and the on/off state from
 * PreferenceUtil and applies them. Bound clients in the same process get the instance through
 * ServiceBinder and can change the same values live. onDestroy removes both views.
 */
package com.project.jjan.supersimplefilter.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.project.jjan.supersimplefilter.util.FunctionUtil;
import com.project.jjan.supersimplefilter.util.PreferenceUtil;

@SuppressLint("StaticFieldLeak")
public class FilterService extends Service {
    private Context mContext = this;

    private ICallback mCallback;
    private View mViewFilter;
    private View mViewBright;
    private WindowManager mWindowManager;
    /**
     * A local Binder hands back the service object itself, which works only for clients in the
     * same process.
     */
    private IBinder mBinder = new ServiceBinder();


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    @Override
    public void onCreate() {
        // Notification id 1 differs from WidgetService's id 2, so the two foreground notifications
        // do not replace each other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // startForeground는 인텐트 확인시 5초이내 반응이 필요함
            startForeground(1, FunctionUtil.getNotification(getApplicationContext(), manager));
        }

        initFilter();
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command reapplies the stored settings, so starting the service again pushes
        // new preferences without binding.
        startFilter();
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null checks are needed because initFilter leaves the views unset when the window or
        // inflater service is unavailable.
        if (mViewFilter != null) {
            mWindowManager.removeView(mViewFilter);
            mViewFilter = null;
        }
        if (mViewBright != null) {
            mWindowManager.removeView(mViewBright);
            mViewBright = null;
        }
        mWindowManager = null;
    }


    /**
     * Holds one callback; a later call replaces the earlier one.
     */
    public void registerCallback(ICallback callback) {
        mCallback = callback;
    }


    public class ServiceBinder extends Binder {
        public FilterService getService() {
            return FilterService.this;
        }
    }


    /**
     * Float division maps the 0 to 100 scale to alpha, so 40 gives 0.4. Integer division would
     * give 0.
     */
    public void setFilterIntensity(int intensity) {
        if (mViewFilter != null) mViewFilter.setAlpha(intensity / 100f);
    }


    /**
     * Sets the opacity of the black dimming view; for example, 25 darkens the screen by a
     * quarter-opaque black layer.
     */
    public void setBrightIntensity(int intensity) {
        if (mViewBright != null) mViewBright.setAlpha(intensity / 100f);
    }


    public void setFilterColor(int color) {
        if (mViewFilter != null) mViewFilter.setBackgroundColor(color);
    }


    /**
     * Shows both overlays together or hides both. Unlike the setters above there is no null check,
     * so initFilter must have created the views first.
     */
    public void setFilter(boolean isFilter) {
        mViewFilter.setVisibility(!isFilter ? View.GONE : View.VISIBLE);
        mViewBright.setVisibility(isFilter ? View.VISIBLE : View.GONE);
    }


    private void initFilter() {
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (mWindowManager != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                mViewFilter = new View(mContext);
                mViewBright = new View(mContext);

                int height;
                int type;
                // Both branches use the same height. Only the window type differs, because Android
                // O and later require TYPE_APPLICATION_OVERLAY for app overlays.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    height = getScreenHeight(mWindowManager);
                    type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    height = getScreenHeight(mWindowManager);
                    type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                }
                // Full width and the real display height. NOT_FOCUSABLE and NOT_TOUCHABLE let all
                // input pass through to the apps below, and LAYOUT_NO_LIMITS lets the window reach
                // past the screen decor.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        height,
                        type,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        PixelFormat.TRANSLUCENT
                );
                params.gravity = Gravity.TOP | Gravity.START;
                mWindowManager.addView(mViewFilter, params);
                mWindowManager.addView(mViewBright, params);
            }
        }
    }


    private void startFilter() {
        // Assumes initFilter created both views; the background colors are set here rather than in
        // initFilter.
        int color = PreferenceUtil.getFilterColor(mContext);
        mViewFilter.setBackgroundColor(color);
        mViewBright.setBackgroundColor(Color.BLACK);

        int i_filter = PreferenceUtil.getFilterIntensity(mContext);
        int i_bright = PreferenceUtil.getBrightIntensity(mContext);
        setFilterIntensity(i_filter);
        setBrightIntensity(i_bright);

        boolean isFilterState = PreferenceUtil.isFilter(mContext);
        setFilter(isFilterState);
    }


    /**
     * getRealMetrics counts the system bar areas too, so the overlay covers the whole physical
     * screen height.
     */
    private int getScreenHeight(WindowManager windowManager) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }


    public interface ICallback {
        void remoteCall();
    }
}
