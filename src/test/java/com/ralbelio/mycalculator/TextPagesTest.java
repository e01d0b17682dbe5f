/*
 * Checks the text pages and the calculator's menu keys. textActivity takes its title and body from
 * the "main" extra. The version key shows a dialog with the launcher icon that closes on an
 * outside touch, and two keys open text pages. The close key and C both hide all four menu keys.
 */
package com.ralbelio.mycalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The text pages, the version dialog and the menu keys. */
@RunWith(RobolectricTestRunner.class)
public class TextPagesTest {

    /**
     * The four keys are checked as one group, first for being visible after consent and then for
     * being gone after close or clear.
     */
    private static final int[] MENU_KEYS = {R.id.btnVersion, R.id.btnServerAgreement, R.id.btnPrivacy, R.id.btnESC2};

    @Test
    public void eachExtraOpensItsOwnPage() {
        // The three arrays run in parallel by index, so each extra value is paired with its own
        // title and text string.
        String[] pages = {"FuctionNote", "userAgreement", "privacy"};
        int[] titles = {R.string.FuctionNote_title, R.string.userAgreement_title, R.string.privacy_title};
        int[] texts = {R.string.FuctionNote_text, R.string.userAgreement_text, R.string.privacy_text};
        for (int i = 0; i < pages.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), textActivity.class).putExtra("main", pages[i]);
            // setup() takes the activity through create, start and resume, so the title and text
            // are set before they are read.
            textActivity page = Robolectric.buildActivity(textActivity.class, intent).setup().get();
            assertEquals(page.getString(titles[i]), page.getTitle().toString());
            assertEquals(page.getString(texts[i]), ((TextView) page.findViewById(R.id.text)).getText().toString());
        }
    }

    @Test
    public void menuKeysOpenTheVersionDialogAndTheirPages() {
        CalculatorScreen screen = CalculatorScreen.agreed();
        screen.assertVisibility(View.VISIBLE, MENU_KEYS);
        screen.view(R.id.btnVersion).performClick();
        Dialog version = screen.assertVersionShown();
        ImageView icon = version.findViewById(R.id.icon);
        // getCreatedFromResId shows which resource the icon's drawable was built from, so the
        // check proves it is the launcher mipmap.
        assertEquals(R.mipmap.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(version).isCancelableOnTouchOutside());

        int[] keys = {R.id.btnServerAgreement, R.id.btnPrivacy};
        // btnServerAgreement is paired with FuctionNote, not userAgreement, because the pairing
        // with keys is by index.
        String[] pages = {"FuctionNote", "privacy"};
        for (int i = 0; i < keys.length; i++) {
            screen.view(keys[i]).performClick();
            screen.assertOpened(pages[i]);
        }
    }

    @Test
    public void closeKeyAndClearHideTheMenuKeys() {
        // Digits are entered first so the check below also shows that the close key puts input
        // back to "0".
        CalculatorScreen screen = CalculatorScreen.agreed().press("1 2");
        screen.view(R.id.btnESC2).performClick();
        screen.assertVisibility(View.GONE, MENU_KEYS);
        assertEquals("0", screen.input());

        // A fresh screen checks that C on its own hides the menu keys as well.
        CalculatorScreen.agreed().press("1 C").assertVisibility(View.GONE, MENU_KEYS);
    }
}
