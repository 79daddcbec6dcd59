/*
 * Full-screen alarm shown when one or more watched stops (hotstops) are triggered. onCreate reads
 * the triggered stop tags from the intent and shows their titles. onResume wakes and unlocks the
 * screen, registers a receiver, and then broadcasts an action that the receiver answers by
 * starting vibration and a sound. It then removes those stops from stored hotstops. onPause stops
 * the sound and vibration and unregisters the receiver. The button stops the alarm and finishes
 * the activity.
 */
package com.dorlavex.transitcore.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorlavex.transitcore.MyApplication;
import com.dorlavex.transitcore.R;
import com.dorlavex.transitcore.interfaces.TagListener;
import com.dorlavex.transitcore.models.Hotstop;
import com.dorlavex.transitcore.models.Stop;
import com.dorlavex.transitcore.utilities.C;
import com.dorlavex.transitcore.utilities.Helper;
import com.dorlavex.transitcore.utilities.L;
import com.dorlavex.transitcore.utilities.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmActivity extends BaseActivity implements TagListener {
    public final String TAG = AlarmActivity.class.getName();

    private TextView txtViewMsg;
    private Button btnAwake;
    private Vibrator vibe;
    private Ringtone ringTone;
    /**
     * Stop tags from the launching intent; both the message text and the stored-hotstop removal
     * are built from them.
     */
    private String[] triggered_hotstop_ids;
    private AudioManager aManager;
    long[] pattern;


    /**
     * These window flags let the alarm turn the screen on and appear over the lock screen.
     */
    private void unlockScreen() {
        L.log();
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.log();

        // show ads for user
        initAdView(findViewById(R.id.llAdViewContainer));


        // The launching intent must carry extras holding this string array; the loops below
        // iterate it directly.
        triggered_hotstop_ids = getIntent().getExtras().getStringArray("triggered_hotstop_ids");
        L.log("triggered_hotstop_ids: " + Arrays.toString(triggered_hotstop_ids));

        // Titles are joined with a bare comma: the titles "Main St" and "Oak Ave" give "Main
        // St,Oak Ave".
        StringBuffer msg = new StringBuffer();
        boolean first = true;
        for (String id : triggered_hotstop_ids) {
            Stop stop = Helper.getStopObjectForStopTag(id, getApplicationContext());
            if (first) {
                msg.append(stop.mTitle);
                first = false;
            } else {
                msg.append("," + stop.mTitle);
            }
        }

        this.txtViewMsg = findViewById(R.id.hotstop_alarm_message);
        this.txtViewMsg.setText(msg);
        this.txtViewMsg.setTypeface(C.Font.getTypeface(getApplicationContext(), "fonts/Roboto-Light.ttf"));

        // when the user presses the button, stop the alarm and close
        this.btnAwake = findViewById(R.id.hotstop_alarm_button);
        this.btnAwake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibe.cancel();
                if (ringTone != null) {
                    if (ringTone.isPlaying()) {
                        ringTone.stop();
                    }
                }
                finish();
            }
        });
    }

    private void startAlarm() {
        this.vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // The first value is the delay before vibrating, and then on and off durations alternate.
        pattern = new long[]{300, 200, 300, 300, 200, 300, 200, 300, 300, 200, 300};
        // Repeat index 5: after one full pass, the vibration loops from the sixth value (300 ms)
        // until cancel() is called.
        this.vibe.vibrate(pattern, 5);

        aManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Unmutes the music stream before the sound is chosen.
        aManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // With a wired headset plugged in, the default ringtone is used in place of the default
        // notification sound.
        if (aManager.isWiredHeadsetOn()) {
            notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        ringTone = RingtoneManager.getRingtone(this, notification);
        // getRingtone returns null when the device has no such sound.
        if (ringTone != null) {
            ringTone.play();
        }
    }

    @Override
    protected void onResume() {
        L.log();
        super.onResume();
        unlockScreen();

        // The receiver is registered before the broadcast is sent so that this activity's own
        // receiver gets it and calls startAlarm. Because this runs on every resume, each resume
        // starts the alarm again.
        IntentFilter intentFilter = new IntentFilter("alarm_activity_started");
        registerReceiver(vibrateReceiver, intentFilter);

        Intent intent = new Intent();
        intent.setAction("alarm_activity_started");
        sendBroadcast(intent);

        MyApplication application = (MyApplication) getApplication();
        // Sends this activity's tag as the screen name to the app tracker and the global tracker.
        application.sendTrackers(MyApplication.TrackerName.APP_TRACKER, this);

        // Runs on every resume. Each triggered tag is turned back into a Stop and then into a
        // Hotstop, so the stored entries can be matched and deleted.
        removeTriggeredGeofenceFromStorage();
    }

    private void removeTriggeredGeofenceFromStorage() {
        List<Hotstop> hotstops = new ArrayList<Hotstop>();
        for (String id : triggered_hotstop_ids) {
            String stopTag = id;
            Stop stop = Helper.getStopObjectForStopTag(stopTag, this);
            Hotstop hotstop = new Hotstop(stop);
            hotstops.add(hotstop);
        }

        SharedPreferenceHelper.deleteHotstops(this, hotstops);
    }

    @Override
    protected void onPause() {
        L.log();

        // Null checks cover a pause that comes before the receiver has run startAlarm.
        if (vibe != null)
            vibe.cancel();
        if (ringTone != null)
            if (ringTone.isPlaying())
                ringTone.stop();

        // This pairs with the registration in onResume. Unregistering a receiver that is not
        // registered throws, so the two must stay in step.
        this.unregisterReceiver(this.vibrateReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the alarm only for the action that onResume broadcasts.
     */
    public BroadcastReceiver vibrateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("alarm_activity_started".equals(action)) {
                startAlarm();
            }
        }
    };

    @Override
    public void doSetContentView() {
        setContentView(R.layout.activity_alarm);
    }

    /**
     * This class name becomes the analytics screen name in sendTrackers.
     */
    @Override
    public String onGetTag() {
        return TAG;
    }
}
