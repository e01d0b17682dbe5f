/*
 * Checks the start of the app end to end. The package's launch intent resolves to MainActivity,
 * which opens the consent dialog with the policy summary as its title. Agreeing closes it without
 * finishing the activity, and the keys 1 2 + 3 calc then give 15.
 */
package com.ralbelio.mycalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: the launcher entry, the consent dialog, then a first calculation. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsCalculatorBehindConsent() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // The title view is looked up by the appcompat id, because the consent is an androidx
        // AlertDialog.
        assertEquals("用户协议和隐私政策概要",
                ((TextView) consent.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is run so that the dismissal and the work that follows agreeing take
        // effect before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(consent.isShowing());
        assertFalse(activity.isFinishing());

        for (int key : new int[] {R.id.btn1, R.id.btn2, R.id.btnAdd, R.id.btn3, R.id.btnCalc}) {
            activity.findViewById(key).performClick();
        }
        assertEquals("$$ \\Large 15 $$", ((TextView) activity.findViewById(R.id.result)).getText().toString());
    }
}
