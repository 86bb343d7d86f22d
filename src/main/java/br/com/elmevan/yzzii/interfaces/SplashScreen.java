/*
 * Shows a splash layout with a pulsing image, then after four seconds opens MainLogin and closes
 * itself. onCreate starts the pulse and the CountDownTimer, whose onFinish calls launchMainScreen,
 * and onDestroy cancels that timer.
 */
package br.com.elmevan.yzzii.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import br.com.elmevan.yzzii.R;

public class SplashScreen extends Activity {
    private CountDownTimer mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImageView img_userMsn = (ImageView) findViewById(R.id.img_userMsn);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.pulse);
        img_userMsn.startAnimation(anim);
        showSplash();
    }

    private void showSplash(){

        // Runs for 4000 ms with 1000 ms ticks. The ticks do nothing, so only onFinish matters, and
        // it fires once after about four seconds.
        mCount = new CountDownTimer(4000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                launchMainScreen();
            }

        };
        mCount.start();

    }

    @Override
    protected void onDestroy() {
        // Back or any other end of the splash before 4 s: the login screen is not opened.
        mCount.cancel();
        super.onDestroy();
    }

    private void launchMainScreen() {
        Intent intent = new Intent(this, MainLogin.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainLogin does not come
        // back here.
        finish();
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network, since the info is then null. Otherwise it
        // returns true only if that network is connected or connecting.
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
    }
}
