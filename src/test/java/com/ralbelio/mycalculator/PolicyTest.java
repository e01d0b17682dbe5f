/*
 * Drives the consent dialog that CalculatorScreen.start() leaves up. It checks that Back leaves
 * the dialog open and that the negative button finishes the activity. It also checks that the
 * message holds exactly two link spans, each worded, coloured and routed to its own text page.
 */
package com.ralbelio.mycalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The consent dialog at start. */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest {

    @Test
    public void declineClosesTheAppAndOnlyTheButtonsAnswer() {
        CalculatorScreen screen = CalculatorScreen.start();
        AlertDialog consent = screen.consent();
        // Back must not dismiss the dialog, so only a button can answer it.
        consent.onBackPressed();
        assertTrue(consent.isShowing());

        consent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idle() runs before the check so that work queued by the click has run.
        screen.idle();
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void eachLinkOpensItsTextPage() {
        CalculatorScreen screen = CalculatorScreen.start();
        TextView message = screen.consent().findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] words = {"《用户协议》", "《隐私政策》"};
        String[] pages = {"userAgreement", "privacy"};
        int linkColor = ContextCompat.getColor(screen.activity, R.color.link);
        // The loop pairs links[i] with words[i] and pages[i], so the spans must come back in this
        // order.
        for (int i = 0; i < links.length; i++) {
            assertEquals(words[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            TextPaint paint = new TextPaint();
            // updateDrawState writes the span's styling into a fresh paint, so the link colour can
            // be read without drawing.
            links[i].updateDrawState(paint);
            assertEquals(linkColor, paint.getColor());

            links[i].onClick(message);
            screen.assertOpened(pages[i]);
        }
    }
}
