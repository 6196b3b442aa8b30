/*
 * Shows the splash layout, then a background thread waits 3.5 seconds before starting MainActivity
 * without a transition animation and closing the splash.
 */
package com.landebex.mwcpp01;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Splashscreen extends Activity {

    Thread splashThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // 35 sleeps of 100 ms add up to the 3500 ms wait.
                    while (waited < 3500) {
                        sleep(100);
                        waited += 100;
                    }
                    Intent intent = new Intent(Splashscreen.this,
                            MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);

                    Splashscreen.this.finish();
                } catch (InterruptedException e) {
                    // interrupted: the splash is closed in finally
                } finally {
                    // Runs whether or not the wait was interrupted, so the splash closes even when
                    // MainActivity was never started.
                    Splashscreen.this.finish();
                }
            }
        };
        splashThread.start();
    }

}
