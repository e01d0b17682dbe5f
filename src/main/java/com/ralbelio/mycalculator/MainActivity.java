/*
 * Main screen of a step-by-step calculator. On creation it shows a policy agreement dialog, binds
 * the layout's buttons and three rich-text views, and seeds the input with a rendered zero. Typed
 * input is kept in inputSymbol as a list of LaTeX fragments, which are joined into one string each
 * time the input view is redrawn. Long presses on the dot and equals keys compare that list's
 * printed form with a fixed sequence to open a version dialog or an automatic test, and a floating
 * button opens text pages or the test. Backspace removes the last fragment and clears the fraction
 * lists when that fragment held a fraction.
 */
package com.ralbelio.mycalculator;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.daquexian.flexiblerichtextview.FlexibleRichTextView;
import com.ralbelio.mycalculator.policylib.Policy;

import io.github.kbiakov.codeview.classifier.CodeProcessor;
import java.util.ArrayList;

import org.scilab.forge.jlatexmath.core.AjLatexMath;

/**
 * The activity receives the policy dialog's result through rule() and its two link taps through
 * oneClick() and twoClick().
 */
public class MainActivity extends AppCompatActivity implements Policy.RuleListener, Policy.PolicyClick, View.OnClickListener {

    //按键
    private Button btn0;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;
    private Button btnAdd;
    private Button btnBackSpace;
    private Button btnBracketsL;
    private Button btnBracketsR;
    private Button btnCalc;
    private Button btnClean;
    private Button btnDiv;
    private Button btnDot;
    private Button btnESC;
    private Button btnESC2;
    private Button btnEquel;
    private ImageButton btnFraction;
    private Button btnFuctionNote;
    private ImageButton btnIndex;
    private Button btnMul;
    private Button btnNext;
    private Button btnPrev;
    private Button btnPrivacy;
    private Button btnSub;
    private Button btnTestResult;
    private Button btnVersion;
    private ImageButton btnX;
    String errorMakeText;
    private CustomFloatButton floatBtn;

    //显示和输入
    private FlexibleRichTextView input;
    private FlexibleRichTextView process;
    String processText;
    private FlexibleRichTextView result;
    private TextView resultText;

    //符号列表
    ArrayList inputSymbol = new ArrayList();
    ArrayList symbol = new ArrayList();
    ArrayList symbolRemoveRichText = new ArrayList();

    //分数列表
    ArrayList numerator = new ArrayList() ;
    ArrayList denominator = new ArrayList() ;

    ArrayList polynomialList = new ArrayList();
    ArrayList equationPolynomialList = new ArrayList();

    ArrayList autoTestList = new ArrayList();
    ArrayList autoTestResultList = new ArrayList();

    boolean optimizeFractionnalEnable = false;
    boolean isEquationEnable = false;
    boolean isRemoveParentheses = false;
    boolean isXHighestIndex = false;
    boolean isCalcSucess = true;
    boolean isNeedFlashRusult = true;
    boolean isNeedFlashRusult2 = false;
    boolean isAutoTest = true ;



    ArrayList indexN = new ArrayList();

    /**
     * 0 means fraction mode is off, and backSpaceClearFraction sets it back to 0. btnIndexEnable
     * works the same way for index mode.
     */
    int btnFractionEnable = 0;
    private String needTooptimizeFractional = null;
    private String needTooptimizeIndex = null;
    int btnIndexEnable = 0;

    int autoTestItem = 0;

    /**
     * Compared with inputSymbol.toString(), which ArrayList prints as "[a, b, c]" with ", "
     * between entries. It matches only when the input holds exactly these four fragments in this
     * order, with the same spacing.
     */
    private  String entryTestNumber = "[$$ \\Large 6 $$, $$ \\Large 9 $$, $$ \\Large 5 $$, $$ \\Large 0 $$]" ; //调试输入密码

    int preParenthesesLeft = 0;

    String preText = "";

    boolean isReplacePreText = false;




    /**
     * Message body shown in the agreement dialog opened by initRule.
     */
    private String text = "欢迎使用解题步骤计算器！\n" +
            "我们非常重视你的用户权益与个人信息的保护，在你使用本APP服务前，请充分阅读并理解《用户协议》和《隐私政策》相关内容。\n" +
            "如您同意，请点击“同意”开始接受我们的服务。";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Called before any view is bound. The user's answer comes back later through rule(),
        // which closes the activity if the user declines.
        initRule();
        //隐藏标题栏
        ActionBar actionBar = getSupportActionBar(); 
        actionBar.hide();

        input = (FlexibleRichTextView) findViewById(R.id.input);
        result = (FlexibleRichTextView) findViewById(R.id.result);
        process = (FlexibleRichTextView) findViewById(R.id.process);

        resultText = (TextView) findViewById(R.id.resultText);

        btnBracketsL = (Button) findViewById(R.id.btnBracketsL);
        btnBracketsR = (Button) findViewById(R.id.btnBracketsR);
        btnClean = (Button) findViewById(R.id.btnClean);
        btnBackSpace = (Button) findViewById(R.id.btnBackSpace);
        btnDiv = (Button) findViewById(R.id.btnDiv);
        btn7 = (Button) findViewById(R.id.btn7);
        btn8 = (Button) findViewById(R.id.btn8);
        btn9 = (Button) findViewById(R.id.btn9);
        btnMul = (Button) findViewById(R.id.btnMul);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        btn6 = (Button) findViewById(R.id.btn6);
        btnSub = (Button) findViewById(R.id.btnSub);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        btn0 = (Button) findViewById(R.id.btn0);
        btnDot = (Button) findViewById(R.id.btnDot);
        btnCalc = (Button) findViewById(R.id.btnCalc);

        btnEquel = (Button) findViewById(R.id.btnEquel);
        btnESC =(Button)findViewById(R.id.btnESC);
        btnPrev = (Button)findViewById(R.id.btnPrev);
        btnNext = (Button)findViewById(R.id.btnNext);
        btnTestResult = (Button)findViewById(R.id.btnTestResult);
        btnVersion =(Button)findViewById(R.id.btnVersion);

        btnFuctionNote = (Button)findViewById(R.id.btnServerAgreement);
        btnPrivacy = (Button)findViewById(R.id.btnPrivacy);
        btnESC2 =(Button)findViewById(R.id.btnESC2);

        btnX = (ImageButton)findViewById(R.id.btnX);
        btnFraction = (ImageButton) findViewById(R.id.btnFraction);

        btnIndex = (ImageButton) findViewById(R.id.btnIndex);


        floatBtn = (CustomFloatButton) findViewById(R.id.floatBtn);

        // Both libraries are initialised here, before the input view first receives LaTeX text a
        // few lines below.
        AjLatexMath.init(this);
        CodeProcessor.init(this);

        // The zero fragment keeps the display from being blank and gives backSpace an element at
        // size()-1 to inspect.
        inputSymbol.add("$$ \\Large 0 $$");
        input.setText(String.join("", inputSymbol));
        btnDot.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The check only passes when the typed input is exactly the fragment sequence in
                // entryTestNumber.
                if (entryTestNumber.equals(inputSymbol.toString())) {

                    //测试
                    showVersion();

                }
                // Returning false leaves the long press unconsumed, so the button's normal click
                // can still follow.
                return false;
            }
        });

        btnEquel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (entryTestNumber.equals(inputSymbol.toString())) {

                    //自动检测
                    entryAutoTest();

                }
                return false;
            }
        });

        floatBtn.setFloatType(CustomFloatButton.Type_Bitmap);
        floatBtn.setOnBtnClickListener(new CustomFloatButton.OnBtnClickListener() {
            @Override
            public void onBtnClick(int n) {
                // Button index mapping: 0 opens function notes, 1 starts the automatic test, 2
                // opens the user agreement and 3 opens the privacy policy. Any other value does
                // nothing. The "main" extra tells textActivity which page to show.
                if(n == 0) {
                    Intent intent = new Intent(MainActivity.this, textActivity.class);
                    intent.putExtra("main", "FuctionNote");
                    startActivity(intent);
                }else if(n ==1) {
                    entryAutoTest();
                }else if(n ==2) {
                    Intent intent = new Intent(MainActivity.this, textActivity.class);
                    intent.putExtra("main", "userAgreement");
                    startActivity(intent);
                }else if( n==3) {
                    Intent intent = new Intent(MainActivity.this, textActivity.class);
                    intent.putExtra("main", "privacy");
                    startActivity(intent);
                }

            }

        });


        Log.i("vito", "onCreate: ");

    }


    /**
     * Shows a dialog with a fixed version string and the launcher icon. It is reached only through
     * the dot-key long press when the input matches entryTestNumber.
     */
    private void showVersion() {
        SettingDialog phone = new SettingDialog(this);
        phone.setMessage("V1.0");
        phone.setResId(R.mipmap.ic_launcher);

        phone.show();
    }

    private void initRule() {
        Policy.getInstance().showRuleDialog(this, "用户协议和隐私政策概要", text, R.color.link, this);
    }
    @Override
    public void rule(boolean open) {//open:用户有没有同意
        // Agreeing does nothing further, and declining finishes the activity, so the calculator
        // cannot be used without consent.
        if (open) {
            // Rule Open
        } else {
            // Rule Cancel
            finish();
        }
    }
    @Override
    public void oneClick() {
        //打开用户协议
        Intent intent = new Intent(this, textActivity.class);
        intent.putExtra("main", "userAgreement");
        startActivity(intent);
    }
    @Override
    public void twoClick() {
        //打开隐私政策
        Intent intent = new Intent(this, textActivity.class);
        intent.putExtra("main", "privacy");
        startActivity(intent);
    }





    //退格
    public void backSpace() {
        //input
        Log.i("vito", "onClick: inputSymbol.get(inputSymbol.size()-1)=" + inputSymbol.get(inputSymbol.size() - 1));
        // The last fragment is checked before it is removed, so deleting a fraction also discards
        // any numerator and denominator that are partly built.
        if (inputSymbol.get(inputSymbol.size() - 1).toString().contains("frac")
                ) {
            //退格时，清空分数
            numerator.clear();
            denominator.clear();
        }

        // The list never becomes empty: removing the only fragment replaces it with the zero
        // fragment. For example, with one entry left, the list is cleared and "$$ \Large 0 $$" is
        // added back.
        if (inputSymbol.size() > 1) {
            inputSymbol.remove(inputSymbol.size() - 1);
        } else if (inputSymbol.size() == 1) {
            inputSymbol.clear();
            inputSymbol.add("$$ \\Large 0 $$");
        }
        // The joined fragments are re-rendered as one rich-text string, so the view always mirrors
        // the list exactly.
        input.setText(String.join("", inputSymbol));
    }
    //退格清空开启状态
    public void backSpaceClearFraction(){
        // Deletes a fragment, then leaves fraction mode by resetting its flag and restoring the
        // normal fraction icon.
        backSpace();
        btnFractionEnable = 0;
        btnFraction.setImageResource(R.drawable.icon_fraction);
    }
    //退格清空开启状态
    public void backSpaceClearIndex(){
        // Leaving index mode undoes three things after the deletion: the mode flag, the index icon
        // and btn2's text colour.
        backSpace();
        btnIndexEnable = 0;
        btnIndex.setImageResource(R.drawable.icon_index);
        btn2.setTextColor(getResources().getColor(R.color.white));
    }



}
