package torsazo.fastcharging.fastcharge.quickcharge.free.crosspromote;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;

public class ObjectStorage {

    /**
     * Reads one serialized object from the app's own file of that name. A missing file throws.
     */
    public static Object readObject(Context context, String fileName) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
            return in.readObject();
        }
    }
}
