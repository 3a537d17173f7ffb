/*
 * GlobalMethods creates one instance and passes itself in, so the path is built from its
 * AppDataFolder at each call. Properties.load adds to what is already held and keeps keys the file
 * lacks, so ClearOptions has to come first for a fresh read.
 */
package at.dorvimex.ProDApp.globals;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** The user's options: key=value lines in the options file in AppDataFolder. */
public class AppOptions {
    public static final String OptionsFile = "Options.txt";
    private final GlobalMethods mGlobal;
    private final Properties mOptions = new Properties();

    AppOptions(GlobalMethods Global) {
        mGlobal = Global;
    }

    public void ClearOptions() {
        mOptions.clear();
    }

    /** Reads the options file when there is one; without one the options stay as they are. */
    public void ReadOptions() {
        try (InputStream mStream = new FileInputStream(mGlobal.AppDataFolder + OptionsFile)) {
            // The stream is read as UTF-8 text rather than the ISO-8859-1 that load assumes for a
            // bare byte stream.
            mOptions.load(new InputStreamReader(mStream, StandardCharsets.UTF_8));
        } catch (IOException e) {
            mGlobal.DoLog("no options: " + e.getMessage());
        }
    }
}
