/*
 * Loads the list of promoted apps from "savedata.dat" through ObjectStorage and keeps it in a
 * static field shared by both methods. loadAds returns the whole list and getRandomAd returns one
 * uniformly chosen entry. Both return null on any failure.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.crosspromote;

import android.content.Context;

import torsazo.fastcharging.fastcharge.quickcharge.free.model.AppItem;

import java.util.ArrayList;

public class AdStorage {
    private static final Object lock = new Object();
    /**
     * Filled by the first call that finds it null, then kept for the process, so later changes to
     * the file are not seen. A null read leaves it null and the next call reads again.
     */
    private static ArrayList<AppItem> ads;

    public static ArrayList<AppItem> loadAds(Context context) {
        try {
            if (ads == null) {
                synchronized (lock) {
                    ads = (ArrayList<AppItem>) ObjectStorage.readObject(context, "savedata.dat");
                }
            }
            return ads;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AppItem getRandomAd(Context context) {
        try {
            if (ads == null) {
                synchronized (lock) {
                    ads = (ArrayList<AppItem>) ObjectStorage.readObject(context, "savedata.dat");
                }
            }
            // An empty list gives index 0, and get then throws. That is caught like a null list,
            // and null is returned.
            int randomIndex = (int) (Math.random() * ads.size());

            return ads.get(randomIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
