/*
 * Shows the ad-removal purchase screen. It loads the banner ad, or hides it when the stored
 * ad-removal flag is set, then polls PayUtil on a background thread until its billing connection
 * is ready. The poller reports to the main-thread Handler with message 0 when connected and
 * message 1 when it gives up. Message 0 fills the purchase button with the product price or a
 * purchased label. Clicks either start the billing flow or restore an earlier purchase into
 * PreferenceUtil and refresh the button.
 */
package com.project.jjan.supersimplefilter.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.project.jjan.supersimplefilter.R;
import com.project.jjan.supersimplefilter.util.FunctionUtil;
import com.project.jjan.supersimplefilter.util.PayUtil;
import com.project.jjan.supersimplefilter.util.PreferenceUtil;

public class PayActivity extends AppCompatActivity {
    private Context mContext = this;
    private PayUtil mPayUtil;
    private Button mBtnAdRemove;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        // Created before the polling thread starts, because that thread reads mPayUtil straight
        // away.
        mPayUtil = new PayUtil(this);

        if (!PreferenceUtil.isAdRemove(mContext)) {
            initAdmob();
        } else {
            hideAdmob();
        }
        initActionBar();
        initView();

        // Wait for the billing connection (up to 10 tries, 300 ms apart)
        new Thread(() -> {
            // The counter advances only after a failed check, so the thread waits about 3 seconds
            // in total (10 × 300 ms) before falling through to message 1.
            int i = 0;
            while (i < 10) {
                try {
                    if (mPayUtil.isConnected()) {
                        // Results go through the Handler rather than calling setViewValue here,
                        // because setViewValue changes views and must run on the main thread.
                        handler.sendEmptyMessage(0);
                        return;
                    } else {
                        Thread.sleep(300);
                    }
                    i++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.sendEmptyMessage(1);
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initAdmob() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(mContext, initializationStatus -> {
        });

        // AD Request 객체 생성
        AdRequest adRequest = new AdRequest.Builder().build();
        // 광고 로딩
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);
    }

    private void hideAdmob() {
        AdView adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
    }

    private void initActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);
    }

    private void initView() {
        mBtnAdRemove = findViewById(R.id.btnAdRemove);
    }

    /**
     * Built with no Looper argument while the activity is being constructed, so the callback runs
     * on the main thread. Returning false lets the Handler's own handleMessage run after it.
     */
    Handler handler = new Handler(msg -> {
        if (msg.what == 0) {
            setViewValue();
        } else {
            FunctionUtil.showToast(mContext, "인터넷 연결 상태가 원활하지 않습니다!");
        }
        return false;
    });

    /**
     * A null SkuDetails means PayUtil has no product details to show, so the button shows an error
     * text. Otherwise the local preference decides the label: when it is false, the button reads
     * the purchase text followed by the store-formatted price from getPrice().
     */
    private void setViewValue() {
        SkuDetails skuAdRemove = mPayUtil.getSkuAdRemove();
        if (skuAdRemove == null) {
            mBtnAdRemove.setText("인터넷 연결 오류!");
        } else {
            boolean isAdRemove = PreferenceUtil.isAdRemove(mContext);
            mBtnAdRemove.setText(isAdRemove ? "구매 완료" : "광고 제거 구매 " + skuAdRemove.getPrice());
        }
    }

    /**
     * Chooses the action by view id; the restore button has no stored field and is matched only
     * here.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAdRemove: {
                mPayUtil.doBillingFlowAdRemove();
            }
            break;
            case R.id.btnRestore: {
                // The local flag is written only when PayUtil reports a purchase, so later
                // launches of this screen take the hideAdmob path.
                boolean isAdRemove = mPayUtil.isAdRemove();
                if (!isAdRemove) {
                    FunctionUtil.showToast(mContext, "구매 기록이 없습니다!");
                } else {
                    PreferenceUtil.setAdRemove(mContext, true);
                    setViewValue();
                    FunctionUtil.showToast(mContext, "구매 기록이 복구되었습니다!");
                }
            }
            break;
        } //switch
    } //onClick
} //class
