/*
 * Checks the launch path end to end. MainActivity must start AnhaengerActivity, and that activity,
 * built from the same intent, must paint five edit fields, two checkboxes, the Auswerten button
 * and a background picture.
 */
package at.dorvimex.ProDApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheTrailerFormPaintedFromAppSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AnhaengerActivity.class.getName(), started.getComponent().getClassName());

        AnhaengerActivity form = Robolectric.buildActivity(AnhaengerActivity.class, started).setup().get();
        // The numbers 10111 to 10115 are the edit fields and 10116 and 10117 the checkboxes;
        // renumbering them in the activity breaks this test.
        for (int id = 10111; id <= 10115; id++) {
            assertTrue(form.findViewById(id) instanceof EditText);
        }
        assertTrue(form.findViewById(10116) instanceof CheckBox);
        assertTrue(form.findViewById(10117) instanceof CheckBox);
        assertEquals("Auswerten", form.ButtonAuswert.getText().toString());
        assertTrue(((ImageView) form.findViewById(10013)).getDrawable() != null);
    }
}
