/*
 * Shows a group-end splash in which the image and two texts slide in while a dot is appended to
 * one text each second. After eight seconds, main_friends_add_groups opens with the same id_group
 * extra. onCreate reads id_group and starts the animation, then calls showSplash, which starts
 * both the CountDownTimer and a java.util.Timer. The Timer thread posts each tick to the UI
 * thread, and timeCurrent is changed only there. onDestroy cancels both timers.
 */
package br.com.elmevan.yzzii.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Display;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.elmevan.yzzii.R;
import br.com.elmevan.yzzii.main_friends_add_groups;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class SplashScreenGrupoFim extends Activity {

    ImageView img_userMsn;
    TextView text_00014;
    private String idGroup;
    long timeCurrent;
    long timeTotal = TimeUnit.MINUTES.toSeconds(1);
    /**
     * Each instance has its own countdown and dot timer, cancelled when it is destroyed.
     */
    Timer timer;
    TimerTask task;
    private CountDownTimer mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_group_new);

        img_userMsn = (ImageView) findViewById(R.id.img_userMsn);

        TextView text_00011 = (TextView) findViewById(R.id.text_00011);
        text_00014 = (TextView) findViewById(R.id.text_00014);
        AnimationUtils.loadAnimation(this, R.anim.pulse);

        Bundle extras = getIntent().getExtras();
        // finish only schedules the close, so the rest of onCreate still runs with idGroup null
        // and both timers start. onDestroy later cancels them.
        if (extras != null) {
            idGroup = extras.getString("id_group");
        } else {
            finish();
        }
        Log.e("log_tag1","id do grupo splahfim" + idGroup );

        Display display = getWindowManager().getDefaultDisplay();
        @SuppressWarnings("unused")
        float width = display.getWidth();


        // Slides from 100 px left of the laid-out position back to it over 1500 ms. A repeat count
        // of 2 with REVERSE plays in, out, then in again (4.5 s in all), and fillAfter keeps the
        // final position. All three views share this one Animation.
        TranslateAnimation anim1 = new TranslateAnimation(-100, 0f, 0, 0f);
        anim1.setDuration(1500);
        anim1.setRepeatCount(2);
        anim1.setRepeatMode(Animation.REVERSE);
        anim1.setFillAfter(true);
        img_userMsn.startAnimation(anim1);
        text_00011.startAnimation(anim1);
        text_00014.startAnimation(anim1);



        showSplash();
    }

    private void showSplash(){

        mCount = new CountDownTimer(8000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                launchMainScreen();
            }
        };
        mCount.start();

        startCountDown();

    }

    public void startCountDown()
    {
        timer = new Timer();
        // run executes on the Timer's own background thread, so the view changes are posted to the
        // UI thread.
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        text_00014.setText(text_00014.getText() + ".");
                        timeCurrent = timeCurrent + 1;
                        // The first tick runs at once because the delay is 0, so timeCurrent
                        // reaches 8 at about 7 s. The pulse therefore starts just before the 8 s
                        // CountDownTimer opens the next screen.
                        if (timeCurrent == 8) {
                            Animation anim = AnimationUtils.loadAnimation(SplashScreenGrupoFim.this, R.anim.pulse);
                            img_userMsn.startAnimation(anim);

                        }
                        // Stops the dots after the eleventh tick, when timeCurrent is 11, about 10
                        // s after the start.
                        if (timeCurrent > 10){
                            timer.cancel();
                        }
                    }
                });
            }
        };
        timer.scheduleAtFixedRate(task, 0 , 1000);
    }

    @Override
    protected void onDestroy() {
        // Leaving or recreating the screen before 8 s opens nothing and stops the dots.
        mCount.cancel();
        timer.cancel();
        super.onDestroy();
    }

    private void launchMainScreen() {
        Intent intent = new Intent(this, main_friends_add_groups.class);
        intent.putExtra("id_group", idGroup);
        startActivity(intent);
        finish();
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
    }
}
