// Stand-in for Google Play services' AdView: a placeholder banner that shows the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A 50dp high, full-width banner: "Ad" centred in dark text on amber. loadAd records the request,
 * pause and resume whether it is paused.
 */
public class AdView extends TextView {

    private static final int HEIGHT_DP = 50;

    private AdRequest mLastRequest;

    private boolean mPaused;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#212121"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        setBackgroundColor(Color.parseColor("#FFE082"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.AT_MOST) {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        }
        int height = Math.round(HEIGHT_DP * getResources().getDisplayMetrics().density);
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }

    /**
     * Only keeps the request; the real AdView fetches an ad over the network and shows it.
     */
    public void loadAd(AdRequest request) {
        mLastRequest = request;
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    /**
     * Empty here; the real destroy releases the ad view's resources.
     */
    public void destroy() {
    }

    /** Test hook: whether pause was called after the last resume. */
    public boolean isPaused() {
        return mPaused;
    }

    /** Test hook: the request of the last loadAd call, or null. */
    public AdRequest getLastRequest() {
        return mLastRequest;
    }
}
