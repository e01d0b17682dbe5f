/*
 * The consent dialog shown at start: a summary of the user agreement and the privacy policy, with
 * a link to each, that the user must answer by agreeing or declining.
 */
package com.ralbelio.mycalculator.policylib;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ralbelio.mycalculator.R;

public class Policy {

    private static final Policy instance = new Policy();

    public static Policy getInstance() {
        return instance;
    }

    /**
     * Shows title and text in a dialog that only its two buttons close: 同意 calls
     * listener.rule(true), 不同意 rule(false). In the text, 《用户协议》 and 《隐私政策》 are links in
     * the colour linkColor that call the activity's PolicyClick.oneClick() and twoClick().
     */
    public void showRuleDialog(Activity activity, String title, String text, int linkColor, RuleListener listener) {
        PolicyClick policyClick = (PolicyClick) activity;
        int color = ContextCompat.getColor(activity, linkColor);
        SpannableString message = new SpannableString(text);
        addLink(message, activity.getString(R.string.policy_user_agreement_link), color, policyClick::oneClick);
        addLink(message, activity.getString(R.string.policy_privacy_link), color, policyClick::twoClick);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.policy_agree, (d, which) -> listener.rule(true))
                .setNegativeButton(R.string.policy_disagree, (d, which) -> listener.rule(false))
                .show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void addLink(SpannableString text, String link, int color, Runnable onClick) {
        int start = text.toString().indexOf(link);
        if (start < 0) {
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.run();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color);
            }
        }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public interface RuleListener {
        void rule(boolean open);
    }

    public interface PolicyClick {
        void oneClick();

        void twoClick();

        void policyCancelClick(int position);
    }
}
