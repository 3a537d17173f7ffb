/*
 * Its field initialisers create the options and both settings objects before onCreate runs.
 * onCreate then sets the data folder and the display size, so AppDataFolder, CW and CH are only
 * valid after it has run. ProgramFolder points into the assets, so the main settings are read from
 * there, while the user's files live in the data folder.
 */
package at.dorvimex.ProDApp.globals;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;

/**
 * The application object (named in the manifest): folders, options, settings and bitmaps that
 * the activities and the push service share.
 */
public class GlobalMethods extends Application {
    public String ProgramFolder = "file:///android_asset/";
    public String AppDataFolder = "";
    public AppOptions Options = new AppOptions(this);
    public AppSettings MainSettings = new AppSettings(this);
    public AppSettings UserSettings = new AppSettings(this);
    // Display width and height in pixels
    public int CW;
    public int CH;
    public Bitmap MyBmpFix;
    public Bitmap MyBmpVar;

    @Override
    public void onCreate() {
        super.onCreate();
        // Lies under the app's internal files directory; the trailing slash lets callers append
        // file names directly.
        AppDataFolder = getFilesDir() + "/" + "ProDApp" + "/";
        new File(AppDataFolder).mkdirs();
        DisplayMetrics mMetrics = getResources().getDisplayMetrics();
        CW = mMetrics.widthPixels;
        CH = mMetrics.heightPixels;
    }

    /** Deletes the user's settings file, so that the main settings are used. */
    public void DeleteUserFiles() {
        new File(AppDataFolder + AppSettings.UserSettingsFile).delete();
    }

    /** The number in the text, 0 when there is none. */
    public int StL(String Text) {
        try {
            // Surrounding spaces are allowed, so " 42 " gives 42. Text such as 4.5, 99999999999,
            // empty text or null all land in the catch and give 0.
            return Integer.parseInt(Text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public void DoLog(String Text) {
        Log.d("ProDApp", Text);
    }
}
