package com.liu.mframe.helps;

import android.content.Context;
import android.os.Environment;

import com.liu.mframe.MainApplication;

/**
 * Where the app keeps its files. Needs no Context and throws nothing, since Constants calls it
 * from a static initialiser.
 */
public class EnvironmentStateHelper {

    /**
     * The external storage root when it is mounted, else the app's own files folder.
     */
    public static java.io.File getExternalStorageDirectory() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        Context context = MainApplication.getContext();
        if (context != null) {
            return context.getFilesDir();
        }
        return Environment.getExternalStorageDirectory();
    }
}
