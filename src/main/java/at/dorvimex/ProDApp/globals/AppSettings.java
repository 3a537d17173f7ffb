/*
 * Parses a settings file into public fields that the forms read, and stacks views down a
 * RelativeLayout at absolute offsets. GlobalMethods keeps two instances, one for the main file and
 * one for the user's, and each is filled by ReadSettings, which resets the fields first. The Paint
 * helpers share AktTop as a cursor: each places its view with a top margin of AktTop and then adds
 * the view's height, so views must be painted top to bottom. Nothing in this class sets AktTop
 * back, so a caller painting a form again has to reset it itself.
 */
package at.dorvimex.ProDApp.globals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings read from key=value lines: the main settings from AppSettings.txt in ProgramFolder,
 * the user's from UserSettings.txt in AppDataFolder. The Paint helpers add one view each to a
 * form at AktTop and move AktTop below it.
 */
public class AppSettings {
    public static final String UserSettingsFile = "UserSettings.txt";
    /**
     * Paths with this prefix are opened from the app's assets rather than the file system;
     * ProgramFolder in GlobalMethods starts with it, so the main settings come from the assets.
     */
    private static final String AssetFolder = "file:///android_asset/";

    /**
     * One entry per AppTitle line, in file order; with no AppTitle line Branch is empty.
     */
    public static class BranchEntry {
        public String AppTitle = "";
    }

    /**
     * Set only by the exact value 1; true, yes or 2 all give false.
     */
    public boolean PicFix;
    public boolean PicBot;
    public boolean PicVar;
    /**
     * Black by default; a file value goes through Color.parseColor, which takes #RRGGBB, #AARRGGBB
     * or a colour name.
     */
    public int StdLabelColor;
    public String PushKunde;
    public String UserName;
    /**
     * Pixel offset of the next painted view; ClearSettings leaves it alone, so it survives a new
     * ReadSettings.
     */
    public int AktTop;
    public BranchEntry[] Branch;
    public int AktBranch;
    private final GlobalMethods mGlobal;

    AppSettings(GlobalMethods Global) {
        mGlobal = Global;
        // Runs from GlobalMethods' field initialisers, before its onCreate sets the folders, so
        // only the defaults are set here.
        ClearSettings();
    }

    private void ClearSettings() {
        PicFix = false;
        PicBot = false;
        PicVar = false;
        StdLabelColor = Color.BLACK;
        PushKunde = "";
        UserName = "";
        Branch = new BranchEntry[0];
        AktBranch = 0;
    }

    /**
     * Reads the main (User false) or the user's settings. False when the file is missing or a
     * line can't be read (no "=", an unknown key or a wrong colour).
     */
    public boolean ReadSettings(boolean User) {
        // For example, User true gives AppDataFolder followed by UserSettings.txt; User false
        // gives ProgramFolder followed by AppSettings.txt, which with the default ProgramFolder is
        // an asset path.
        String mPath = User ? mGlobal.AppDataFolder + UserSettingsFile : mGlobal.ProgramFolder + "AppSettings.txt";
        // Reset before opening, so a missing file leaves the defaults rather than values from an
        // earlier read.
        ClearSettings();
        List<BranchEntry> mBranches = new ArrayList<>();
        // For asset paths the prefix is cut off and the rest is opened through the AssetManager;
        // any other path is opened as a plain file.
        try (InputStream mStream = mPath.startsWith(AssetFolder)
                ? mGlobal.getAssets().open(mPath.substring(AssetFolder.length()))
                : new FileInputStream(mPath)) {
            BufferedReader mReader = new BufferedReader(new InputStreamReader(mStream, StandardCharsets.UTF_8));
            String mLine;
            while ((mLine = mReader.readLine()) != null) {
                // Blank and whitespace-only lines are skipped and never count as unreadable.
                if (mLine.trim().isEmpty()) {
                    continue;
                }
                // Only the first = splits, so a value may itself contain =; key and value are
                // trimmed, so " UserName = Maier " sets UserName to Maier.
                int mPos = mLine.indexOf('=');
                // Any bad line ends the read at once with false. Fields set by earlier lines keep
                // their values, while Branch stays empty because it is assigned only after the
                // loop.
                if (mPos < 0) {
                    mGlobal.DoLog("unreadable line in " + mPath + ": " + mLine);
                    return false;
                }
                String mValue = mLine.substring(mPos + 1).trim();
                switch (mLine.substring(0, mPos).trim()) {
                    case "PicFix": PicFix = mValue.equals("1"); break;
                    case "PicBot": PicBot = mValue.equals("1"); break;
                    case "PicVar": PicVar = mValue.equals("1"); break;
                    // parseColor throws on an unknown colour, and the catch below turns that into
                    // false.
                    case "StdLabelColor": StdLabelColor = Color.parseColor(mValue); break;
                    case "PushKunde": PushKunde = mValue; break;
                    case "UserName": UserName = mValue; break;
                    // Each AppTitle line adds a branch, so two such lines give a Branch of length
                    // 2; every other key simply overwrites its field.
                    case "AppTitle":
                        BranchEntry mBranch = new BranchEntry();
                        mBranch.AppTitle = mValue;
                        mBranches.add(mBranch);
                        break;
                    // Keys are case-sensitive: picfix=1 is unknown and fails the whole file.
                    default:
                        mGlobal.DoLog("unknown key in " + mPath + ": " + mLine);
                        return false;
                }
            }
        } catch (Exception e) {
            mGlobal.DoLog("settings not read: " + mPath + " " + e.getMessage());
            return false;
        }
        Branch = mBranches.toArray(new BranchEntry[0]);
        return true;
    }

    /** Moves AktTop down by a gap. */
    public void PaintSeparator() {
        // AktTop is a pixel offset, so the gap is 20 pixels whatever the display density.
        AktTop = AktTop + 20;
    }

    public void PaintStdLabel(Context context, RelativeLayout Layout, String Text, boolean Heading, int TextColor) {
        TextView mLabel = new TextView(context);
        mLabel.setText(Text);
        mLabel.setTextColor(TextColor);
        if (Heading) {
            mLabel.setTypeface(Typeface.DEFAULT_BOLD);
            // With a single argument, setTextSize takes scaled pixels (sp).
            mLabel.setTextSize(20);
        }
        AddView(Layout, mLabel, 0);
    }

    public CheckBox PaintStdCheckBox(Context context, RelativeLayout Layout, String Text, boolean Checked) {
        CheckBox mCheckBox = new CheckBox(context);
        mCheckBox.setText(Text);
        mCheckBox.setChecked(Checked);
        AddView(Layout, mCheckBox, 0);
        return mCheckBox;
    }

    public EditText PaintStdEdit(Context context, RelativeLayout Layout) {
        EditText mEdit = new EditText(context);
        AddView(Layout, mEdit, 0);
        return mEdit;
    }

    /** A thin line across the form. */
    public void PaintStdLine(Context context, RelativeLayout Layout, int LineColor) {
        View mLine = new View(context);
        mLine.setBackgroundColor(LineColor);
        // Given a fixed height of 2 pixels instead of being measured.
        AddView(Layout, mLine, 2);
    }

    public Button PaintStdSimpleButton(Context context, RelativeLayout Layout, String Text) {
        Button mButton = new Button(context);
        mButton.setText(Text);
        AddView(Layout, mButton, 0);
        return mButton;
    }

    /** Adds the view at AktTop, Height high (0: as high as it measures at the form's width). */
    private void AddView(RelativeLayout Layout, View NewView, int Height) {
        if (Height == 0) {
            // The width is fixed at the display width CW and the height is left open, so a label
            // that wraps onto two lines gets the height of both.
            NewView.measure(View.MeasureSpec.makeMeasureSpec(mGlobal.CW, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            Height = NewView.getMeasuredHeight();
        }
        // Every view spans the parent's width and is placed by its top margin alone, so its place
        // on screen comes from AktTop, not from the order in which views are added.
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Height);
        mParams.topMargin = AktTop;
        Layout.addView(NewView, mParams);
        // For example, with AktTop at 100 a 48-pixel button sits at 100 and the next view starts
        // at 148.
        AktTop = AktTop + Height;
    }
}
