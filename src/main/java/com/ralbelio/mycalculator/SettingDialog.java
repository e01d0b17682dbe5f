/*
 * The version dialog: an icon above a message. Back or a tap outside closes it.
 */
package com.ralbelio.mycalculator;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class SettingDialog extends Dialog {

    /**
     * message and resId are read only in onCreate, which builds the views once, so setMessage and
     * setResId must be called before the dialog is first shown.
     */
    private String message;
    private int resId;

    public SettingDialog(Context context) {
        super(context);
        // A tap outside the window cancels the dialog, just as back does.
        setCanceledOnTouchOutside(true);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be removed before setContentView, because window features cannot be
        // requested once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_setting);
        ((ImageView) findViewById(R.id.icon)).setImageResource(resId);
        ((TextView) findViewById(R.id.message)).setText(message);
    }
}
