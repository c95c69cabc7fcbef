/*
 * Main settings screen for a screen-colour filter. It requires the draw-over-other-apps
 * permission, loads stored settings from PreferenceUtil into its switches, radio group and seek
 * bars, and writes each user change back to preferences and to the running filter through a bound
 * FilterService. The setup steps initView, initListener and setViewValue must run in that order.
 * They run either from onCreate, when the permission is already held, or from onActivityResult,
 * after the permission screen returns, and both paths then start and bind the service. Until
 * onServiceConnected sets mFilterService, every service call throws NullPointerException, which
 * each handler catches after the preference is already saved. A custom colour is picked on a
 * gradient seek bar whose positions convert to RGB in getProgressColor and back again in
 * setProgressColor.
 */
package com.project.jjan.supersimplefilter.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.project.jjan.supersimplefilter.R;
import com.project.jjan.supersimplefilter.dialog.CustomAlertDialog;
import com.project.jjan.supersimplefilter.service.FilterService;
import com.project.jjan.supersimplefilter.util.FunctionUtil;
import com.project.jjan.supersimplefilter.util.PreferenceUtil;
import com.project.jjan.supersimplefilter.widget.MyWidget;

import java.util.Locale;

/**
 * The activity is its own listener for the drawer menu, both switches and all three seek bars, and
 * each callback tells the controls apart by view id.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
        , CompoundButton.OnCheckedChangeListener
        , SeekBar.OnSeekBarChangeListener {
    private Context mContext = this;

    private DrawerLayout drawer;

    private LinearLayout mLayoutColorPicker;
    private LinearLayout mLayoutNotiVisible;
    private TextView mTvFilterIntensity;
    private TextView mTvBrightIntensity;
    private ImageView mIvColor;
    private RadioGroup mRgFilterColor;
    private Switch mSwcFilter;
    private Switch mSwcTopBarNoti;
    private SeekBar mSeekColor;
    private SeekBar mSeekFilter;
    private SeekBar mSeekBright;

    /**
     * Null until the connection arrives and again after an unexpected disconnect, which is why
     * each call on it is wrapped in a NullPointerException catch.
     */
    private FilterService mFilterService;
    /**
     * Holds the result of bindService. onDestroy unbinds only while it is true, and the exit
     * button clears it after unbinding itself, so the binding is not released twice.
     */
    private boolean mIsBound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // When the ad-removal flag is set, the banner is hidden rather than loaded.
        if (!PreferenceUtil.isAdRemove(mContext)) {
            initAdmob();
        } else {
            hideAdmob();
        }

        initNavigationDrawer();
        // Without the permission, the rest of setup is skipped. The dialog's button opens the
        // system permission screen, and onActivityResult resumes setup under request code 1. Below
        // API 23 isOverlayPermission is always true, so the dialog never appears there.
        if (!isOverlayPermission()) {
            final CustomAlertDialog dialog = new CustomAlertDialog(mContext, "초간단필터를 사용하려면\n'다른 앱 위에 그리기' 권한이 필요합니다.\n\n[이동]을 터치하면\n권한 화면으로 이동합니다.");
            dialog.setPositiveButton("이동", v -> {
                runOverlayPermissionActivity();
                dialog.dismiss();
            });
            dialog.show();
            return;
        }

        initView();
        initListener();
        setViewValue();

        FunctionUtil.startMyService(mContext);

        Intent serviceIntent = new Intent(mContext, FilterService.class);
        // Binding completes asynchronously, in mServiceConnection, so mFilterService is still null
        // for the rest of onCreate.
        mIsBound = bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        // Listeners are already attached here, so when the stored flag is off, checking the switch
        // fires onCheckedChanged. That stores the flag as on, shows the notification and refreshes
        // the widgets, while its service call lands in the catch because the connection has not
        // arrived yet.
        if (!PreferenceUtil.isFilter(mContext)) {
            mSwcFilter.setChecked(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Back or a rotation ends the activity without the exit button, so the binding and the
        // callback that holds this activity are released here.
        if (mIsBound) {
            // mFilterService is null if the connection never completed or was lost, and only then
            // is the callback left in place.
            if (mFilterService != null) {
                mFilterService.registerCallback(null);
            }
            unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the in-process FilterService binder, so this connection suits only
            // the FilterService intent bound in this class.
            FilterService.ServiceBinder serviceBinder = (FilterService.ServiceBinder) service;
            mFilterService = serviceBinder.getService();
            mFilterService.registerCallback(mCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process is lost, not on unbindService. Clearing the field
            // sends later handler calls into their NullPointerException catches.
            mFilterService = null;
        }
    };

    private FilterService.ICallback mCallback = new FilterService.ICallback() {
        @Override
        public void remoteCall() {
            // The only thing this callback does is write a debug log line.
            Log.d("JJAN_DEBUG", "activity:remoteCall");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 matches startActivityForResult in runOverlayPermissionActivity, and any other
        // code is ignored.
        switch (requestCode) {
            case 1:
                // resultCode is not consulted; the permission is queried again directly, and a
                // refusal finishes the activity once the dialog button is pressed.
                if (!isOverlayPermission()) {
                    final CustomAlertDialog dialog = new CustomAlertDialog(mContext, "권한 획득에 실패하였습니다.\n앱을 종료합니다.");
                    dialog.setPositiveButton("종료", v -> {
                        dialog.dismiss();
                        finish();
                    });
                    dialog.show();
                    return;
                }
                Toast.makeText(mContext, "다른 앱 위에 그리기 권한 획득", Toast.LENGTH_SHORT).show();
                // Same setup sequence that onCreate skipped by returning early, but here the
                // filter switch is not forced on afterwards.
                initView();
                initListener();
                setViewValue();

                FunctionUtil.startMyService(mContext);

                Intent serviceIntent = new Intent(mContext, FilterService.class);
                mIsBound = bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                break;
        }
    }

    private void initAdmob() {
        // The initialisation result is ignored, and the ad request is issued straight away.
        MobileAds.initialize(mContext, initializationStatus -> {
        });
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void hideAdmob() {
        AdView adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
    }

    private void initNavigationDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.open, R.string.closed);
        drawer.addDrawerListener(toggle);
        // Brings the toolbar's drawer icon into line with the drawer's current open or closed
        // state.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void initView() {
        mLayoutColorPicker = findViewById(R.id.layoutColorPicker);
        mLayoutNotiVisible = findViewById(R.id.layoutNotiVisibleSetting);
        mTvFilterIntensity = findViewById(R.id.tvFilterIntensity);
        mTvBrightIntensity = findViewById(R.id.tvBrightIntensity);
        mIvColor = findViewById(R.id.ivColor);
        mRgFilterColor = findViewById(R.id.rgFilterType);
        mSwcFilter = findViewById(R.id.swcFilter);
        mSwcTopBarNoti = findViewById(R.id.swcNotiVisible);
        mSeekColor = findViewById(R.id.seekColor);
        mSeekFilter = findViewById(R.id.seekFilter);
        mSeekBright = findViewById(R.id.seekBright);
    }

    private void initListener() {
        mRgFilterColor.setOnCheckedChangeListener((group, checkedId) -> {
            // If checkedId matches none of the cases, for example -1 when the group is cleared,
            // this zero colour and the empty message are what get saved and sent.
            int filterColor = 0x00000000;
            String msg = "";

            switch (checkedId) {
                case R.id.rbFilterDefault:
                    filterColor = getResources().getColor(R.color.colorFilterDefault);
                    msg = getResources().getString(R.string.night_mode);
                    break;

                case R.id.rbFilterMorning:
                    filterColor = getResources().getColor(R.color.colorFilterMorning);
                    msg = getResources().getString(R.string.morning);
                    break;

                case R.id.rbFilterFluLight:
                    filterColor = getResources().getColor(R.color.colorFilterFluLamp);
                    msg = getResources().getString(R.string.flu_light);
                    break;

                case R.id.rbFilterSunRise:
                    filterColor = getResources().getColor(R.color.colorFilterSunRise);
                    msg = getResources().getString(R.string.sun_rise);
                    break;

                case R.id.rbFilterWhiteLight:
                    filterColor = getResources().getColor(R.color.colorFilterWhiteLamp);
                    msg = getResources().getString(R.string.white_light);
                    break;

                case R.id.rbFilterCandle:
                    filterColor = getResources().getColor(R.color.colorFilterCandle);
                    msg = getResources().getString(R.string.candle);
                    break;

                case R.id.rbFilterCustom:
                    // The custom button reuses the last colour saved from the colour seek bar,
                    // stores it as both the active and the custom colour, and repaints the preview
                    // circle with it.
                    filterColor = PreferenceUtil.getFilterCustomColor(mContext);
                    msg = getResources().getString(R.string.custom);

                    PreferenceUtil.setFilterColor(mContext, filterColor);
                    PreferenceUtil.setFilterCustomColor(mContext, filterColor);

                    // An oval ShapeDrawable clipped to its outline needs API 21, so older devices
                    // get a plain rectangular colour instead.
                    if (Build.VERSION.SDK_INT >= 21) { //lollipop
                        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
                        circle.getPaint().setColor(filterColor);
                        mIvColor.setBackground(circle);
                        mIvColor.setClipToOutline(true);
                    } else {
                        mIvColor.setBackgroundColor(filterColor);
                    }
                    break;
            }

            // Saved for every case, so reopening the screen restores the choice through the colour
            // match in setViewValue.
            PreferenceUtil.setFilterColor(mContext, filterColor);

            try {
                // With no connection yet, the catch returns early, which skips the picker update
                // and the toast even though the colour is already saved.
                mFilterService.setFilterColor(filterColor);
            } catch (NullPointerException e) {
                e.printStackTrace();
                return;
            }

            final int finalFilterColor = filterColor;
            // Deferred to a later main-thread message, so the seek bar may already be measured
            // when setColorSeekBar reads its width.
            Handler handler = new Handler();
            handler.post(() -> setColorSeekBar(finalFilterColor));

            FunctionUtil.showToast(mContext, msg);
        });

        // setViewValue runs after this, so its check and setProgress calls can fire these
        // listeners and re-save the stored values.
        mSwcFilter.setOnCheckedChangeListener(this);
        mSwcTopBarNoti.setOnCheckedChangeListener(this);
        mSeekColor.setOnSeekBarChangeListener(this);
        mSeekFilter.setOnSeekBarChangeListener(this);
        mSeekBright.setOnSeekBarChangeListener(this);
    }

    private void setViewValue() {
        int filterColor = PreferenceUtil.getFilterColor(mContext);
        int customColor = PreferenceUtil.getFilterCustomColor(mContext);
        int filterIntensity = PreferenceUtil.getFilterIntensity(mContext);
        int brightIntensity = PreferenceUtil.getBrightIntensity(mContext);

        // The notification-settings row appears only from API 26, which is also where
        // runNotiSetting does anything.
        mLayoutNotiVisible.setVisibility(Build.VERSION.SDK_INT >= 26 ? View.VISIBLE : View.GONE);

        mTvFilterIntensity.setText(String.format(Locale.getDefault(), "%d%%", filterIntensity));
        // Brightness is shown as a reduction, so a stored 30 reads as -30%.
        mTvBrightIntensity.setText(String.format(Locale.getDefault(), "-%d%%", brightIntensity));

        if (Build.VERSION.SDK_INT >= 21) { //lollipop
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(filterColor);
            mIvColor.setBackground(circle);
            mIvColor.setClipToOutline(true);
        } else {
            mIvColor.setBackgroundColor(filterColor);
        }

        int radioId;

        // Presets are matched by exact colour equality, and any other stored colour selects the
        // custom button. A custom colour that exactly equals a preset therefore selects that
        // preset instead.
        if (filterColor == getResources().getColor(R.color.colorFilterDefault)) {
            radioId = R.id.rbFilterDefault;
        }
        else if (filterColor == getResources().getColor(R.color.colorFilterMorning)) {
            radioId = R.id.rbFilterMorning;
        }
        else if (filterColor == getResources().getColor(R.color.colorFilterFluLamp)) {
            radioId = R.id.rbFilterFluLight;
        }
        else if (filterColor == getResources().getColor(R.color.colorFilterSunRise)) {
            radioId = R.id.rbFilterSunRise;
        }
        else if (filterColor == getResources().getColor(R.color.colorFilterWhiteLamp)) {
            radioId = R.id.rbFilterWhiteLight;
        }
        else if (filterColor == getResources().getColor(R.color.colorFilterCandle)) {
            radioId = R.id.rbFilterCandle;
        }
        else {
            radioId = R.id.rbFilterCustom;
        }

        // check fires the radio-group listener, which saves the colour again and tries to send it
        // to the service.
        mRgFilterColor.check(radioId);

        boolean isFilter = PreferenceUtil.isFilter(mContext);
        mSwcFilter.setChecked(isFilter);

        boolean notiVisible = PreferenceUtil.isTopBarNoti(mContext);
        mSwcTopBarNoti.setChecked(notiVisible);

        // From API 26 the switch is disabled, leaving the top-bar notification to the system
        // settings opened by btnNotiSetting.
        mSwcTopBarNoti.setEnabled(Build.VERSION.SDK_INT < 26);

        // setProgress fires onProgressChanged for these bars, which saves the value and tries to
        // apply it.
        mSeekFilter.setProgress(filterIntensity);
        mSeekBright.setProgress(brightIntensity);

        Handler handler = new Handler();
        // Uses the stored custom colour, not the active one. When a preset is active,
        // setColorSeekBar hides the picker anyway.
        handler.post(() -> setColorSeekBar(customColor));
    }

    private boolean isOverlayPermission() {
        boolean isOverLayPermission = true;

        // Before API 23 the permission is granted at install, so the default true stands.
        if (Build.VERSION.SDK_INT >= 23) {
            isOverLayPermission = Settings.canDrawOverlays(mContext);
        }

        return isOverLayPermission;
    }

    private void runOverlayPermissionActivity() {
        if (Build.VERSION.SDK_INT >= 23) {
            // The package URI opens this app's own entry on the overlay settings screen, and the
            // result returns under request code 1.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + mContext.getPackageName()));
            startActivityForResult(intent, 1);
        }
    }

    private void runNotiSetting() {
        if (Build.VERSION.SDK_INT >= 26) {
            Intent startSettingsIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // Opens the system notification settings for this package, and does nothing below API
            // 26.
            startSettingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(startSettingsIntent);
        }
    }

    private void runPayActivity() {
        Intent intent = new Intent(mContext, PayActivity.class);
        startActivity(intent);
    }

    private void runWebBrowser() {
        // Opens the address in whatever app handles a VIEW intent for it.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/collection/cluster?clp=igNHChkKEzU0ODcwMzU3NTkzMTYxNDY0MDIQCBgDEigKImNvbS5wcm9qZWN0LmpqYW4uc3VwZXJzaW1wbGVmaWx0ZXIQARgDGAE%3D:S:ANO1ljJIBWE&gsr=CkqKA0cKGQoTNTQ4NzAzNTc1OTMxNjE0NjQwMhAIGAMSKAoiY29tLnByb2plY3Quamphbi5zdXBlcnNpbXBsZWZpbHRlchABGAMYAQ%3D%3D:S:ANO1ljInnHA"));
        startActivity(intent);
    }

    private void runEtcActivity() {
        Intent intent = new Intent(mContext, EtcActivity.class);
        startActivity(intent);
    }

    private void setColorSeekBar(int filterColor) {
        // The gradient picker belongs only to the custom choice, so for a preset it is hidden and
        // nothing else happens.
        int checkRadioId = mRgFilterColor.getCheckedRadioButtonId();

        if (checkRadioId != R.id.rbFilterCustom) {
            mLayoutColorPicker.setVisibility(View.GONE);
            return;
        } else {
            mLayoutColorPicker.setVisibility(View.VISIBLE);
        }

        // The gradient ends 20dp short of the bar's width. At density 2.0, a 500px bar gives 500 -
        // 40 = 460px.
        int dpSeekBarMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        int widthSeekbar = mSeekColor.getWidth() - dpSeekBarMargin;

        // not laid out yet: retry once the seek bar has a width
        if (widthSeekbar <= 0) {
            Handler handler = new Handler();
            handler.postDelayed(() -> setColorSeekBar(filterColor), 200);
        }

        // With null positions, the eight stops are spaced evenly: black, blue, green, cyan, red,
        // magenta, yellow, white. Their seven intervals line up with the seven 256-step bands of
        // getProgressColor, and CLAMP holds the end colours beyond the gradient's length.
        Shader gradient = new LinearGradient(0f, 0f, widthSeekbar, 0f,
                new int[] {0xff000000, 0xff0000ff, 0xff00ff00, 0xff00ffff, 0xffff0000, 0xffff00ff, 0xffffff00, 0xffffffff},
                null, Shader.TileMode.CLAMP);

        int dpCorner = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // All eight radii, an x and a y for each of the four corners, are 10dp.
        float[] outerR = new float[] { dpCorner, dpCorner, dpCorner, dpCorner, dpCorner, dpCorner, dpCorner, dpCorner };
        RectF inset = new RectF(0, 0, 0, 0);
        float[] innerR = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
        RoundRectShape rShape = new RoundRectShape(outerR, inset, innerR);

        ShapeDrawable background = new ShapeDrawable(rShape);
        background.getPaint().setShader(gradient);
        // The gradient replaces the track. setMax then spans 0..1791, so each position maps to a
        // band in getProgressColor.
        mSeekColor.setProgressDrawable(background);
        mSeekColor.setMax(256 * 7 - 1);
        // Moves the thumb to the position that corresponds to the given colour.
        setProgressColor(filterColor);
    }

    /**
     * Maps a seek bar position in 0..1791 to an opaque colour through seven bands of 256 steps
     * each, matching setMax(256 * 7 - 1). For example, 300 falls in the second band, so green =
     * 300 % 256 = 44, blue = 256 - 44 = 212, and the result is (0, 44, 212). A falling channel is
     * capped at 255, so the first position of a band stays within one channel.
     */
    private int getProgressColor(int progress) {
        int red = 0;
        int green = 0;
        int blue = 0;

        //black - blue
        if (progress < 256) {
            blue = progress;

        //blue - green
        } else if (progress < 256 * 2){
            green = progress % 256;
            blue = Math.min(256 - green, 255);

        //green - sky
        } else if (progress < 256 * 3) {
            green = 255;
            blue = progress % 256;

        //sky - red
        } else if (progress < 256 * 4) {
            // In this band green and blue fall together while red rises. For example, 800 gives
            // 800 % 256 = 32, so red is 32 and green and blue are 224.
            green = Math.min(256 - (progress % 256), 255);
            red = progress % 256;
            blue = green;

        //red - pink
        } else if (progress < 256 * 5) {
            red = 255;
            blue = progress % 256;

        //pink - yellow
        } else if (progress < 256 * 6) {
            // For example, 1300 gives green 20, red 255 and blue 236.
            green = progress % 256;
            red = 255;
            blue = Math.min(256 - green, 255);

        //yellow - white
        } else if (progress < 256 * 7) {
            red = 255;
            green = 255;
            blue = progress % 256;
        }

        return Color.argb(255, red, green, blue);
    }

    private void setProgressColor(int filterColor) {
        // The colour is masked to its RGB bits and printed as six hex digits, so 0xFF002CD4
        // becomes "#002CD4" and parses back to red 0, green 44, blue 212.
        String hexColor = String.format("#%06X", (0xFFFFFF & filterColor));
        int red = Integer.parseInt(hexColor.substring(1, 3), 16);
        int green = Integer.parseInt(hexColor.substring(3, 5), 16);
        int blue = Integer.parseInt(hexColor.substring(5, 7), 16);

        int progress = 0;
        //white
        if (red == 255 && green == 255 && blue == 255) {
            progress = 256 * 7;

        //yellow - white
        } else if (red == 255 && green == 255 && blue > 0) {
            progress = blue + 256 * 6;

        //pink - yellow
        } else if (red == 255 && green > 0 && blue > 0) {
            progress = green + 256 * 5;

        //red - pink
        } else if (red == 255 && green == 0 && blue > 0) {
            progress = blue + 256 * 4;

        //sky - red
        } else if (red > 0 && green > 0 && blue > 0) {
            // Any colour with all three channels nonzero that the earlier checks missed falls
            // here, placed by its red value.
            progress = red + 256 * 3;

        //green - sky
        } else if (red == 0 && green == 255 && blue > 0) {
            progress = blue + 256 * 2;

        //blue - green
        } else if (red == 0 && green > 0 && blue > 0) {
            // Continuing the example above, (0, 44, 212) gives 44 + 256 = 300, the same position
            // getProgressColor turns back into this colour.
            progress = green + 256;

        //black - blue
        } else if (red == 0 && green == 0 && blue > 0) {
            // A colour that matches no branch, pure black among them, leaves progress at 0, the
            // black end.
            progress = blue;
        }

        mSeekColor.setProgress(progress);

        if (progress >= 256) {
            if (progress < 256 * 2) {
                green = progress % 256;
            } else if (progress < 256 * 3) {
                green = 255;
            } else if (progress < 256 * 4) {
                red = progress % 256;
                green = 255;
            } else if (progress < 256 * 5) {
                red = 255;
            } else if (progress < 256 * 6) {
                red = 255;
                green = progress % 256;
            } else if (progress < 256 * 7) {
                red = 255;
                green = 255;
            }
        }
    }

    /**
     * Dispatches button taps by view id.
     */
    public void onClick(View view) {
        int filterProgress = mSeekFilter.getProgress();
        int brightProgress = mSeekBright.getProgress();

        switch (view.getId()) {
            case R.id.btnFilterMinus:
                // The steps stay within 0..80. setProgress then fires onProgressChanged, which
                // saves and applies the new value as a drag would.
                if (filterProgress > 0) {
                    mSeekFilter.setProgress(filterProgress - 1);
                }
                break;

            case R.id.btnFilterPlus:
                if (filterProgress < 80) {
                    mSeekFilter.setProgress(filterProgress + 1);
                }
                break;

            case R.id.btnBrightMinus:
                if (brightProgress > 0) {
                    mSeekBright.setProgress(brightProgress - 1);
                }
                break;

            case R.id.btnBrightPlus:
                if (brightProgress < 80) {
                    mSeekBright.setProgress(brightProgress + 1);
                }
                break;

            case R.id.btnNotiSetting:
                runNotiSetting();
                break;

            case R.id.btnExit:
                // The no button is passed a null listener, so only the positive button does
                // anything beyond closing the dialog.
                final CustomAlertDialog dialog = new CustomAlertDialog(mContext, "앱을 완전히 종료하시겠습니까?\n더 이상 상단바 알림이 나타나지 않습니다.");
                dialog.setNegativeButton(true, "아니오", null);
                dialog.setPositiveButton("종료", v -> {
                    // mIsBound is cleared right after unbinding, so onDestroy does not unbind a
                    // second time.
                    unbindService(mServiceConnection);
                    mIsBound = false;
                    FunctionUtil.stopMyService(mContext);

                    // Below API 26 the notification is removed explicitly as well.
                    if (Build.VERSION.SDK_INT < 26) {
                        FunctionUtil.hideNotification(mContext);
                    }

                    dialog.dismiss();
                    finish();
                });
                dialog.show();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekColor:
                // Only drags by the user change the colour. The programmatic setProgress in
                // setProgressColor is ignored here, so moving the thumb never overwrites the saved
                // colour.
                if(fromUser) {
                    int filterColor = getProgressColor(progress);

                    // Saving it as both active and custom means setViewValue later selects the
                    // custom button and restores this thumb position.
                    PreferenceUtil.setFilterColor(mContext, filterColor);
                    PreferenceUtil.setFilterCustomColor(mContext, filterColor);

                    try {
                        mFilterService.setFilterColor(filterColor);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    if (Build.VERSION.SDK_INT >= 21) { //lollipop
                        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
                        circle.getPaint().setColor(filterColor);
                        mIvColor.setBackground(circle);
                        mIvColor.setClipToOutline(true);
                    } else {
                        mIvColor.setBackgroundColor(filterColor);
                    }
                }
                break;

            case R.id.seekFilter:
                // Unlike the colour bar, this runs for programmatic changes as well, so the plus
                // and minus buttons and setViewValue also save and apply.
                PreferenceUtil.setFilterIntensity(mContext, progress);

                mTvFilterIntensity.setText(String.format(Locale.getDefault(), "%d%%", progress));

                try {
                    mFilterService.setFilterIntensity(progress);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.seekBright:
                PreferenceUtil.setBrightIntensity(mContext, progress);

                mTvBrightIntensity.setText(String.format(Locale.getDefault(), "-%d%%", progress));

                try {
                    mFilterService.setBrightIntensity(progress);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.swcFilter:
                // The flag is saved before the notification and widgets are refreshed.
                PreferenceUtil.setFilter(mContext, isChecked);
                FunctionUtil.showNotification(mContext);

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
                // When no widget is placed, the array is empty and the loop does nothing.
                int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(mContext, MyWidget.class.getName()));

                for (int widgetId : widgetIds) {
                    // Each widget's views are rebuilt per id and pushed through updateAppWidget.
                    RemoteViews remoteViews = FunctionUtil.getWidgetRemoteViews(mContext, widgetId);
                    appWidgetManager.updateAppWidget(widgetId, remoteViews);
                }

                try {
                    mFilterService.setFilter(isChecked);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.swcNotiVisible:
                PreferenceUtil.setTopBarNoti(mContext, isChecked);

                // Shows or hides the notification to match the switch; the choice is saved first.
                if (!isChecked) {
                    FunctionUtil.hideNotification(mContext);
                } else {
                    FunctionUtil.showNotification(mContext);
                }
                break;
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_ad_remove) {
            runPayActivity();

        } else if (item.getItemId() == R.id.nav_other_app) {
            runWebBrowser();

        } else if (item.getItemId() == R.id.nav_etc_announce) {
            runEtcActivity();
        }

        // The drawer closes for every item, unknown ones included, and returning false leaves the
        // tapped item unhighlighted.
        drawer.closeDrawer(GravityCompat.START);

        return false;
    }
}
