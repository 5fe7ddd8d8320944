/*
 * Splash screen: its openMainScreen override starts MainActivity and finishes the splash, taking
 * it off the back stack.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free;

import android.content.Intent;

import torsazo.fastcharging.fastcharge.quickcharge.free.activities.MainActivity;

import com.core.splash.BaseSplashActivity;

public class OneAC extends BaseSplashActivity {
    @Override
    public void openMainScreen() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
