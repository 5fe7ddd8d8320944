// Stand-in for the Crashlytics kit (not served by any registry): a plain kit that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
