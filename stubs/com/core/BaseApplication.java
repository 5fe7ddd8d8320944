// Stand-in for the maker's base Application (not served by any registry): a plain base class.
package com.core;

import android.app.Application;

public class BaseApplication extends Application {
}
