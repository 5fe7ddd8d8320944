// Stand-in for the maker's splash screen (not served by any registry): it shows nothing and
// opens the main screen as soon as it starts.
package com.core.splash;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseSplashActivity extends Activity {

    public abstract void openMainScreen();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openMainScreen();
    }
}
