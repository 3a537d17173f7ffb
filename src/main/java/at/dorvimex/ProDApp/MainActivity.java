/*
 * Forwards straight to AnhaengerActivity and finishes itself, so Back from the form leaves the app
 * instead of returning here.
 */
package at.dorvimex.ProDApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The launcher: opens the trailer licence form. */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, AnhaengerActivity.class));
        finish();
    }
}
