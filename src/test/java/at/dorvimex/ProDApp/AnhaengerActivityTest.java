/*
 * Robolectric tests of the trailer licence form. Each test builds a fresh activity through setup()
 * and reads the painted views back, both by the IDs the activity exposes and by fixed numbers.
 * evaluate fills the five weight fields and the a_geb checkbox, clicks the evaluate button and
 * returns the title of the latest alert dialog, so every evaluation has to show a dialog. User
 * settings are written into the data folder before the activity starts, so they are read while the
 * form is painted.
 */
package at.dorvimex.ProDApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.dorvimex.ProDApp.globals.GlobalMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AnhaengerActivityTest {

    private final GlobalMethods global = (GlobalMethods) RuntimeEnvironment.getApplication();
    /**
     * Written before start(), so the activity reads it while it is being created.
     */
    private final File userSettings = new File(global.AppDataFolder, "UserSettings.txt");

    private AnhaengerActivity start() {
        return Robolectric.buildActivity(AnhaengerActivity.class).setup().get();
    }

    private static void type(AnhaengerActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Fills the form, presses "Auswerten" and answers the title of the dialog shown. */
    private static String evaluate(AnhaengerActivity form, String zHg, String zEg, String zAl, String aHg, String aMg, boolean aGeb) {
        type(form, form.ID_ET_z_hg, zHg);
        type(form, form.ID_ET_z_eg, zEg);
        type(form, form.ID_ET_z_al, zAl);
        type(form, form.ID_ET_a_hg, aHg);
        type(form, form.ID_ET_a_mg, aMg);
        ((CheckBox) form.findViewById(form.ID_CB_a_geb)).setChecked(aGeb);
        // performClick runs the listener synchronously, so the dialog already exists on the next
        // line.
        form.ButtonAuswert.performClick();
        // If this click showed no dialog, this reads the previous dialog's title, or fails on null
        // when there was none.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static int labelColour(AnhaengerActivity form) {
        // The activity paints the form into a single child of rlContent, so labels are searched in
        // that child and not in rlContent itself.
        ViewGroup painted = (ViewGroup) ((ViewGroup) form.findViewById(R.id.rlContent)).getChildAt(0);
        for (int i = 0; i < painted.getChildCount(); i++) {
            View child = painted.getChildAt(i);
            // The label text must match exactly, colon included.
            if (child instanceof TextView && ((TextView) child).getText().toString().equals("Zugfahrzeug:")) {
                return ((TextView) child).getCurrentTextColor();
            }
        }
        throw new AssertionError("no label Zugfahrzeug:");
    }

    @Test
    public void evaluationShowsTheLicenceClass() {
        AnhaengerActivity form = start();
        // Rows give z_hg, z_eg, z_al, a_hg, a_mg and a_geb in that order.
        assertEquals("B", evaluate(form, "2000", "1400", "1500", "750", "500", false));
        assertEquals("B + BE", evaluate(form, "3500", "2200", "3500", "3500", "3000", true));
        assertEquals("B + Code 96 oder BE", evaluate(form, "2000", "1400", "2000", "2000", "1500", true));
        // This row differs from the first only in a_mg: 500 gives B and 740 gives Nicht zulässig,
        // so the result depends on a_mg and not only on the permitted weights.
        assertEquals("Nicht zulässig", evaluate(form, "2000", "1400", "1500", "750", "740", false));
        // off-road towing vehicle: a braked trailer up to one and a half times its weight
        ((CheckBox) form.findViewById(form.ID_CB_z_gel)).setChecked(true);
        // The checkbox is ticked here, outside evaluate, which only sets a_geb, so it would stay
        // ticked for any later row.
        assertEquals("B + BE", evaluate(form, "2000", "1400", "3000", "3000", "2800", true));
    }

    @Test
    public void enterInTheLastFieldEvaluates() {
        AnhaengerActivity form = start();
        type(form, form.ID_ET_z_hg, "2000");
        type(form, form.ID_ET_z_eg, "1400");
        type(form, form.ID_ET_z_al, "1500");
        type(form, form.ID_ET_a_hg, "750");
        type(form, form.ID_ET_a_mg, "500");
        // Only a key-down is sent, with no key-up, so the form has to act on the down event of
        // Enter in a_mg.
        form.findViewById(form.ID_ET_a_mg).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("B", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void wrongEntryShowsFehlerAndFocusesItsField() {
        AnhaengerActivity form = start();
        // An empty z_hg counts as wrong and moves the focus to that field.
        assertEquals("Fehler", evaluate(form, "", "1400", "1500", "750", "500", false));
        assertTrue(form.findViewById(form.ID_ET_z_hg).hasFocus());
        // 4000 is over the 3500 kg that the message names; focus is not checked for this row.
        assertEquals("Fehler", evaluate(form, "4000", "1400", "1500", "750", "500", false));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("3500 kg"));
        // z_eg equal to z_hg, 2000 and 2000, is rejected and blamed on z_eg.
        assertEquals("Fehler", evaluate(form, "2000", "2000", "1500", "750", "500", false));
        assertTrue(form.findViewById(form.ID_ET_z_eg).hasFocus());
        // An a_mg of 800 above an a_hg of 750 is blamed on a_mg.
        assertEquals("Fehler", evaluate(form, "2000", "1400", "1500", "750", "800", false));
        assertTrue(form.findViewById(form.ID_ET_a_mg).hasFocus());
    }

    @Test
    public void formIsPaintedFromMainSettingsWithTheAssetPictures() {
        AnhaengerActivity form = start();
        // With no user settings file, the colour comes from the main settings in the assets.
        assertEquals(Color.parseColor("#1A237E"), labelColour(form));
        // AppFix.jpg is 480x120 and AppBot.jpg 480x80, both scaled to the display width CW
        assertEquals(Math.round(120f * global.CW / 480), form.findViewById(R.id.ivHeader).getLayoutParams().height);
        assertEquals(Math.round(80f * global.CW / 480), form.findViewById(R.id.ivFooter).getLayoutParams().height);
        // 10013 is the background ImageView, and assertSame requires it to draw the very bitmap
        // held in MyBmpVar.
        assertSame(global.MyBmpVar, ((BitmapDrawable) ((ImageView) form.findViewById(10013)).getDrawable()).getBitmap());
    }

    @Test
    public void readableUserSettingsPaintTheForm() throws Exception {
        // Both lines parse, so the user file is readable and its colour wins over the main
        // settings.
        Files.write(userSettings.toPath(), "PicVar=1\nStdLabelColor=#B71C1C\n".getBytes(StandardCharsets.UTF_8));
        AnhaengerActivity form = start();
        assertEquals(Color.parseColor("#B71C1C"), labelColour(form));
        assertTrue(userSettings.exists());
    }

    @Test
    public void unreadableUserSettingsAreDeletedAndMainSettingsPainted() throws Exception {
        // kaputt has no =, so ReadSettings returns false even though the colour line before it was
        // read; the file must then be gone and the main colour used.
        Files.write(userSettings.toPath(), "StdLabelColor=#B71C1C\nkaputt\n".getBytes(StandardCharsets.UTF_8));
        AnhaengerActivity form = start();
        assertFalse(userSettings.exists());
        assertEquals(Color.parseColor("#1A237E"), labelColour(form));
    }

    @Test
    public void backgroundFitsTheLargerOfScrollViewAndForm() {
        AnhaengerActivity form = start();
        ImageView background = form.findViewById(10013);
        // The background's tag holds the form's painted height as an Integer; the cast fails if
        // anything else is stored there.
        int formHeight = (Integer) background.getTag();
        int scrollHeight = form.findViewById(R.id.scrvContent).getHeight();
        assertEquals(Math.max(formHeight, scrollHeight), background.getHeight());
        float[] matrix = new float[9];
        background.getImageMatrix().getValues(matrix);
        // Scaled width and height must each reach the view's size, so the bitmap covers the view
        // in both directions; for example, a 480x800 bitmap in a 320x1000 view needs a scale of at
        // least 1.25.
        assertTrue(background.getDrawable().getIntrinsicWidth() * matrix[Matrix.MSCALE_X] >= background.getWidth());
        assertTrue(background.getDrawable().getIntrinsicHeight() * matrix[Matrix.MSCALE_Y] >= background.getHeight());
    }

    @Test
    public void backgroundKeepsItsSizeWhileAFieldHasFocus() {
        AnhaengerActivity form = start();
        ImageView background = form.findViewById(10013);
        int fitted = background.getHeight();
        form.findViewById(form.ID_ET_z_hg).requestFocus();
        background.setLayoutParams(new RelativeLayout.LayoutParams(global.CW, 50));
        // Runs the layout pass that the new layout params queued.
        ShadowLooper.idleMainLooper();
        assertEquals(50, background.getHeight());
        form.findViewById(form.ID_CB_z_gel).requestFocus();
        // A layout pass must run after the focus moves; only then is the fitted height restored.
        background.requestLayout();
        ShadowLooper.idleMainLooper();
        assertEquals(fitted, background.getHeight());
    }

    @Test
    public void repaintReplacesTheFormAndSetsTheBranchTitle() {
        AnhaengerActivity form = start();
        ViewGroup content = form.findViewById(R.id.rlContent);
        View old = content.getChildAt(0);
        Bitmap background = global.MyBmpVar;
        // DoRePaint(false) must set the title, replace the single form child with a new one and
        // keep the same background bitmap rather than load another.
        form.DoRePaint(false);
        assertEquals("Anhänger-Führerschein", form.getTitle().toString());
        assertEquals(1, content.getChildCount());
        assertNotSame(old, content.getChildAt(0));
        // The field's parent is the new child, so the IDs resolve to the repainted views and not
        // to leftovers.
        assertSame(content.getChildAt(0), form.findViewById(form.ID_ET_z_hg).getParent());
        assertSame(background, global.MyBmpVar);

        // painting fails without the header bitmap to reuse: the form stays as it was
        View repainted = content.getChildAt(0);
        // MyBmpFix lives on the shared application object, so clearing it affects every later
        // painting in this test.
        global.MyBmpFix = null;
        form.DoRePaint(false);
        assertSame(repainted, content.getChildAt(0));
    }
}
