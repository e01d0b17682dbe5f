/*
 * Shows the text page named by the extra "main": FuctionNote, userAgreement or privacy. Its title
 * stands in the action bar; back returns to the calculator.
 */
package com.ralbelio.mycalculator;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class textActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        String main = getIntent().getStringExtra("main");
        if ("FuctionNote".equals(main)) {
            showPage(R.string.FuctionNote_title, R.string.FuctionNote_text);
        } else if ("userAgreement".equals(main)) {
            showPage(R.string.userAgreement_title, R.string.userAgreement_text);
        } else if ("privacy".equals(main)) {
            showPage(R.string.privacy_title, R.string.privacy_text);
        }
    }

    private void showPage(int title, int text) {
        setTitle(title);
        ((TextView) findViewById(R.id.text)).setText(text);
    }
}
