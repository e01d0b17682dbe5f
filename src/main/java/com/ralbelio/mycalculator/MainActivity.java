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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.daquexian.flexiblerichtextview.FlexibleRichTextView;
import com.ralbelio.mycalculator.policylib.Policy;

import io.github.kbiakov.codeview.classifier.CodeProcessor;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.scilab.forge.jlatexmath.core.AjLatexMath;

/**
 * The calculator screen. It is its own click listener: onClick tells every key apart by its view
 * id, and the keys build a token list of LaTeX fragments that is joined into the input view and
 * drives the decision to append, replace, compute or reject each key. It also receives the policy
 * dialog's result through rule() and its two link taps through oneClick() and twoClick().
 *
 * Input handling, evaluation and solving share the fields below. symbol and symbolRemoveRichText
 * are indexed together: the entry at i in one describes the same term as the entry at i in the
 * other, so every rewrite updates both at one index. Most rewrites change the lists in place,
 * while FractionalCalc only returns a string.
 */
public class MainActivity extends AppCompatActivity implements Policy.RuleListener, Policy.PolicyClick, View.OnClickListener {

    //按键
    /**
     * Buttons are told apart only by getId() in onClick. btnESC, btnPrev, btnNext and
     * btnTestResult form the auto-test group. btnVersion, btnFuctionNote, btnPrivacy and btnESC2
     * form a menu group that btnESC2 and cleanAll hide.
     */
    private Button btn0;
    private Button btn1;
    //二次方
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;
    //btnDiv, btnMul, btnSub, btnAdd：四则运算
    private Button btnAdd;
    //回退键
    private Button btnBackSpace;
    private Button btnBracketsL;
    private Button btnBracketsR;
    private Button btnCalc;
    private Button btnClean;
    private Button btnDiv;
    private Button btnDot;
    private Button btnESC;
    private Button btnESC2;
    //等于号
    private Button btnEquel;
    //分数，在图标icon_fraction、icon_fraction_numerator、icon_fraction_denominator之间切换
    private ImageButton btnFraction;
    private Button btnFuctionNote;
    //指数，在图标icon_index和icon_index_n之间切换
    private ImageButton btnIndex;
    private Button btnMul;
    private Button btnNext;
    private Button btnPrev;
    private Button btnPrivacy;
    private Button btnSub;
    private Button btnTestResult;
    private Button btnVersion;
    //未知数x
    private ImageButton btnX;
    /**
     * The last fragment seen by CountChatIndex, CountChatNumerator or CountChatDenominator (an
     * exponent, numerator or denominator), so it reflects the final matching entry of the last list
     * scanned. checkGrammar quotes it in its bracket-mismatch messages and only reads it.
     */
    String errorMakeText;
    private CustomFloatButton floatBtn;

    //显示和输入
    /**
     * input shows the joined inputSymbol, result receives the formatted answer, and process is
     * blanked when a calculation fails.
     */
    //输入字符框
    private FlexibleRichTextView input;
    /**
     * View that shows the accumulated step log built by setProcessText.
     */
    private FlexibleRichTextView process;
    /**
     * Step log text, null until the first step and reset to null at the start of getResult; each
     * step that setProcessText records adds a new "->" line.
     */
    String processText;
    /**
     * Renders the LaTeX strings that bigToE builds from symbol. The no-solution paths set it
     * directly.
     */
    private FlexibleRichTextView result;
    /**
     * Heading above the rendered working: it receives the explanatory label while result receives
     * the rich-text value, and the no-solution paths, such as the negative-discriminant branch of
     * twoXFormulaWay, set it to a message saying the equation has no real solution.
     */
    private TextView resultText;

    //符号列表
    /**
     * Raw key tokens in entry order, each wrapped as a LaTeX string such as "$$ \Large ( $$",
     * except a decimal point, which is stored as a bare ".". Joining them with no separator gives
     * the text of the input view, and a single "$$ \Large 0 $$" entry is the empty-input
     * placeholder. onClick finds x, =, ( and - by exact string equality with these fragments, so
     * changing the wrapper format breaks those checks. getResult and inputSymbolExplain only read
     * it, so each evaluation can restart from it.
     */
    //输入的各个value的集合，形成等式的组成的集合
    /* 输入符号列表 */
    //输入字符
    ArrayList inputSymbol = new ArrayList();
    /**
     * Display form of each term, wrapped as "$$ \Large ... $$", with LaTeX \frac and exponent
     * markup and a single "-" for subtraction: an operator renders as "$$ \Large + $$" or "$$
     * \Large - $$" and a fraction as "$$ \Large \frac{a}{b} $$". It is refilled from inputSymbol on
     * each evaluation.
     *
     * Index i here describes the same term as index i in symbolRemoveRichText, so every set and
     * remove is applied to both lists at the same index, or later index-based edits hit the wrong
     * token. While parsing, the token being read sits at index symbolRemoveRichText.size() until a
     * plain entry is added for it; the final step of a solve folds everything into slot 0.
     */
    //半成品等式的组成字符集合
    //儲存原公式
    // 符号列表
    //保持原始符号
    //显示字符，带富文本，四则运算是 / ×；
    //可以编辑删除符号，但计算方法，存储和读取依赖他
    ArrayList symbol = new ArrayList();
    /**
     * 運算式;
     *
     * Plain form of each term, which the solving steps parse and rewrite. "--" is the minus
     * operator, while a "-" inside a value is a negative sign and "{-" marks a leading one, as in
     * "{-3}". "a//b" is a fraction, "n&a//b" a mixed number and "^{n}" a power appended to its
     * base, for example "2//3^{2}"; results may hold "[a,-a]" for a plus/minus pair and "sqrt{n}"
     * for a root. checkGrammar splits its entries on "^{" and "//". Every set or remove here must
     * be mirrored in symbol at the same index.
     */
    //儲存去掉RichText公式
    // 去掉所有富文本符号
    //去除富文本
    //用于处理计算的符号，去除了富文本，四则运算是 ÷ ×
    ArrayList symbolRemoveRichText = new ArrayList();

    //分数列表
    //="$$ \\frac{" + "分子" + "}{" + "分母" + "} $$"的'分子'
    /* 分子列表 */
    ArrayList numerator = new ArrayList() ;
    //="$$ \\frac{" + "分子" + "}{" + "分母" + "} $$"的'分母'
    /* 分母列表 */
    ArrayList denominator = new ArrayList() ;

    /**
     * Token list shared by both optimizePolynomial overloads and simplifyResult; each call clears
     * it first, so its content belongs to the most recent call only. While
     * optimizeFractionnalEnable is true, basicMathematicalOperation reads its operands from it with
     * the layout of symbolRemoveRichText (operator at i, operands at i-1 and i+1), and
     * modifySymbolList edits it instead of the two token lists.
     */
    ArrayList polynomialList = new ArrayList();
    /**
     * Working copy of the tokens inside one span, rebuilt from symbolRemoveRichText at the end of
     * every simplifyParentheses call. Entry i lines up with the token at leftParentheses + 1 + i;
     * entries containing +, --, × or ÷ are operators and are skipped by the arithmetic loops. While
     * tokens are read it buffers those since the most recent "(", so a closing ")" always sees only
     * the innermost group.
     */
    ArrayList equationPolynomialList = new ArrayList();

    /**
     * autoTestList and autoTestResultList are indexed together by autoTestItem, so entry i of one
     * must belong to entry i of the other.
     */
    //自动测试条目集合
    ArrayList autoTestList = new ArrayList();
    ArrayList autoTestResultList = new ArrayList();

    /**
     * True only while optimizeFractional runs, while optimizeSymbolList rewrites a power token, and
     * around the optimizePolynomial calls in twoXFormulaWay; each sets it back to false, so every
     * other call sees it false. While it is true, basicMathematicalOperation reads its operands
     * from polynomialList, modifySymbolList edits polynomialList rather than splicing the main
     * token lists, and calcSingleIndex substitutes its result inside the existing LaTeX entry
     * instead of replacing the whole entry with a new "$$ \Large ... $$" string.
     */
    boolean optimizeFractionnalEnable = false;
    /**
     * True for an equation: onClick sets it when the input holds x, an = and at least one token
     * after the =, and autoTest when any replayed token is exactly "x"; plain expressions set it
     * false before computing. It turns on the grammar check on raw tokens and sends evaluation to
     * equationCala instead of generalCala.
     */
    //标志等号右边是否有式子，有式子是实际的方程式，没有就不能解方程
    boolean isEquationEnable = false;
    /**
     * True only while removeParentheses runs; both of its exit paths set it back to false. While it
     * is true, equationSort only regroups x terms inside the span from indexOPtype to
     * indexFirstNumber; otherwise it rearranges the whole equation around "=".
     */
    //是否為刪除()後的公式,預設不是
    boolean isRemoveParentheses = false;
    //最高次数的指数
    /* x自身为最高项 判断上一项是否为指数 */
    boolean isXHighestIndex = false;
    /**
     * Turned false when the equation is reported as having no real solution, as for a negative
     * discriminant, so callers can tell a failed solve from a finished one.
     */
    //计算是否成功
    boolean isCalcSucess = true;
    /**
     * Set to false by `isDivisorEqualZero` after it has rewritten and shown the process text
     * itself.
     */
    //计算失败时是否需要刷新过程显示
    boolean isNeedFlashRusult = true;
    /**
     * Cleared at the start of every getResult. basicMathematicalOperation sets it after
     * calcSingleIndex has rewritten an operand, so that the display is refreshed once after both
     * operands are handled, and resets it after that refresh. While it is true, calcSingleIndex
     * appends the updated display list to the step log after each power it evaluates.
     */
    //是否需要刷新步骤表格数据
    boolean isNeedFlashRusult2 = false;
    /**
     * Starts true, so the auto-test keys are handled first; cleanAll sets it false.
     */
    //自动测试
    boolean isAutoTest = true ;



    //指数输入的缓存
    /* 指数内容列表 */
    ArrayList indexN = new ArrayList();

    /**
     * 0 means fraction mode is off, and backSpaceClearFraction sets it back to 0; btnIndexEnable
     * works the same way for index mode. While either is nonzero, a fraction or exponent is being
     * typed and every key takes the function-key branch, so digits go to setFractionValue or
     * setIndexValue instead of plain input.
     */
    /* 分式输入状态：0未输入，1输入分母，2输入分子 */
    int btnFractionEnable = 0;
    /**
     * Working copy of the fraction being reduced; optimizePolynomial rewrites it in place when
     * called with "Numerator" or "Denominator".
     */
    private String needTooptimizeFractional = null;
    /**
     * Scratch value that holds the rewritten entry built on the "base" and "index" paths of
     * optimizePolynomial between building it and storing it into a list.
     */
    private String needTooptimizeIndex = null;
    /* 指数输入状态：0未输入，1输入指数 */
    int btnIndexEnable = 0;

    /**
     * Chooses the case autoTest replays; it must lie between 0 and 12 for the thirteen cases added
     * by autoTestInit. Next only advances while autoTestItem < size-1 and Prev only goes back while
     * it is > 0, so for a non-empty list it stays in [0, size-1].
     */
    //自动测试条目
    int autoTestItem = 0;

    /**
     * Compared with inputSymbol.toString(), which ArrayList prints as "[a, b, c]" with ", "
     * between entries. It matches only when the input holds exactly these four fragments in this
     * order, with the same spacing.
     */
    private  String entryTestNumber = "[$$ \\Large 6 $$, $$ \\Large 9 $$, $$ \\Large 5 $$, $$ \\Large 0 $$]" ; //调试输入密码

    /**
     * Left index of the last group whose removal was rendered; zero is treated as "no earlier
     * group" in the tests below.
     */
    int preParenthesesLeft = 0;

    /**
     * Rendered text captured right after the last rendered removal. While isReplacePreText is true,
     * setProcessText replaces it inside the log instead of appending a new line.
     */
    String preText = "";

    /**
     * True only during the setProcessText call, and only when the current group starts to the
     * right of the previously recorded one.
     */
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

        input = findViewById(R.id.input);
        result = findViewById(R.id.result);
        process = findViewById(R.id.process);

        resultText = findViewById(R.id.resultText);

        btnBracketsL = findViewById(R.id.btnBracketsL);
        btnBracketsR = findViewById(R.id.btnBracketsR);
        btnClean = findViewById(R.id.btnClean);
        btnBackSpace = findViewById(R.id.btnBackSpace);
        btnDiv = findViewById(R.id.btnDiv);
        btn7 = findViewById(R.id.btn7);
        btn8 = findViewById(R.id.btn8);
        btn9 = findViewById(R.id.btn9);
        btnMul = findViewById(R.id.btnMul);
        btn4 = findViewById(R.id.btn4);
        btn5 = findViewById(R.id.btn5);
        btn6 = findViewById(R.id.btn6);
        btnSub = findViewById(R.id.btnSub);
        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        btn3 = findViewById(R.id.btn3);
        btnAdd = findViewById(R.id.btnAdd);
        btn0 = findViewById(R.id.btn0);
        btnDot = findViewById(R.id.btnDot);
        btnCalc = findViewById(R.id.btnCalc);

        btnEquel = findViewById(R.id.btnEquel);
        btnESC = findViewById(R.id.btnESC);
        btnPrev = findViewById(R.id.btnPrev);
        btnNext = findViewById(R.id.btnNext);
        btnTestResult = findViewById(R.id.btnTestResult);
        btnVersion = findViewById(R.id.btnVersion);

        btnFuctionNote = findViewById(R.id.btnServerAgreement);
        btnPrivacy = findViewById(R.id.btnPrivacy);
        btnESC2 = findViewById(R.id.btnESC2);

        btnX = findViewById(R.id.btnX);
        btnFraction = findViewById(R.id.btnFraction);

        btnIndex = findViewById(R.id.btnIndex);


        floatBtn = findViewById(R.id.floatBtn);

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




    @Override
    public void onClick(View v) {
        // Text to insert for the key; it stays empty for the fraction and index image buttons.
        String str = "";

        //自动测试：点击ESC退出测试，前后移动查看测试结果
        if (isAutoTest && (v.getId() == btnESC.getId()||
                v.getId() == btnPrev.getId()||
                v.getId() == btnNext.getId()||
                v.getId() == btnTestResult.getId())) {
            //点击切换测试条目
            if (v.getId() == btnNext.getId() && autoTestItem >= 0 && autoTestItem < autoTestList.size()-1) {
                this.autoTestItem ++;
                autoTest();
            } else if (v.getId() == btnPrev.getId() && autoTestItem >0 &&autoTestItem<=autoTestList.size()-1) {
                this.autoTestItem --;
                autoTest();
            } else if (v.getId() == btnESC.getId()) {
                this.cleanAll();//退出测试
                Log.i("vito", "onClick: "+this.btnTestResult.getVisibility());
            }
            //越界提示
            if (v.getId() == btnPrev.getId() || v.getId() == btnNext.getId()) {
                // This check runs after the move, so the toast appears on reaching either end.
                // With 3 items, Next from 1 to 2 shows it at once, and Prev pressed at 0 shows it
                // too.
                if (autoTestItem <=0 || autoTestItem >= autoTestList.size()-1) {
                    Toast.makeText(MainActivity.this, "已经是最后一条了...", Toast.LENGTH_SHORT).show();
                }
            }

        } else if (v.getId() == btnVersion.getId() || v.getId() == btnFuctionNote.getId() ||
                v.getId() == btnPrivacy.getId() || v.getId() == btnESC2.getId()
        ) {
            // The version key opens a dialog. The other two start textActivity with extra "main"
            // naming which text to show.
            if (v.getId() == btnVersion.getId()) {
                SettingDialog customDialog=new SettingDialog(this);
                customDialog.setMessage("V1.0");
                customDialog.setResId(R.mipmap.ic_launcher);
                customDialog.show();
            } else if (v.getId() == btnFuctionNote.getId()) {
                Intent intent = new Intent(this, textActivity.class);
                intent.putExtra("main", "FuctionNote");
                startActivity(intent);
            } else if (v.getId() == btnPrivacy.getId()) {
                Intent intent = new Intent(this, textActivity.class);
                intent.putExtra("main", "privacy");
                startActivity(intent);
            } else if (v.getId() == btnESC2.getId()) {
                // btnESC2 hides the menu group and resets the input to the placeholder. Unlike
                // cleanAll, it leaves the fraction and index caches and flags untouched.
                this.btnVersion.setVisibility(View.GONE);
                this.btnFuctionNote.setVisibility(View.GONE);
                this.btnPrivacy.setVisibility(View.GONE);
                this.btnESC2.setVisibility(View.GONE);
                this.inputSymbol.clear();
                this.inputSymbol.add("$$ \\Large 0 $$");
                input.setText(String.join("", this.inputSymbol));
            }
        }else {
            //输入公式
            if (v.getId() == btnFraction.getId() || v.getId() == btnIndex.getId() || v.getId() == btnX.getId()) {
                // Image buttons have no text, so only x gets a value here.
                if (v.getId() == btnX.getId()) {
                    //将btn的值在输入值中显示
                    str = "x";
                } else if (v.getId() == btnFraction.getId()) {
                    Log.i("vito", "onClick: ");
                }
            } else {
                //将btn的值在输入值中显示
                str = ((Button) v).getText().toString();
            }

            Log.i("vito", "onClick: v="+v.getId());

            //检查属于什么按钮类型-----------------------------------
            if ( v.getId() == btnClean.getId() || v.getId() == btnBackSpace.getId() ||
                    v.getId() == btnIndex.getId() || v.getId() == btnCalc.getId() ||
                    v.getId() == btnEquel.getId() || v.getId() == btnFraction.getId() ||
                    btnFractionEnable !=0 ||
                    btnIndexEnable !=0
            ) {
                //清空
                if (v.getId() == btnClean.getId()) {
                    this.cleanAll();
                } else if (v.getId() == btnBackSpace.getId() && btnFractionEnable ==0 && btnIndexEnable ==0) {
                    //删除一个输入
                    backSpace();
                } else if (v.getId() == btnCalc.getId() || v.getId() == btnEquel.getId() ) {
                    isCalcSucess = true;
                    Log.i("vito", "onClick: input.getText()="+inputSymbol.contains("$$ \\Large x $$"));
                    // With x present and no = yet, pressing = appends it as a token instead of
                    // computing, which starts the right-hand side of an equation. Without x, =
                    // computes like btnCalc.
                    if (v.getId() == btnEquel.getId() && inputSymbol.contains("$$ \\Large x $$")
                            && (!inputSymbol.contains("$$ \\Large = $$"))
                    ) {
                        inputSymbol.add("$$ \\Large "+str+" $$");
                        input.setText(String.join("", inputSymbol));
                    } else {
                        if (inputSymbol.contains("$$ \\Large x $$") &&
                                inputSymbol.contains("$$ \\Large = $$")
                        ) {
                            Log.i("vito", "onClick: ");
                            //等号右边没有式子，不能解方程
                            if ("$$ \\Large = $$".equals(inputSymbol.get(inputSymbol.size() - 1))) {
                                Toast.makeText(MainActivity.this,"方程式格式错误：等号右边没有式子，不能解方程，请重新输入...",Toast.LENGTH_LONG).show();
                                return;
                            }
                            isEquationEnable = true;
                        } else if (inputSymbol.contains("$$ \\Large x $$") &&
                                !inputSymbol.contains("$$ \\Large = $$")
                        ) {
                            Toast.makeText(MainActivity.this,"方程式格式错误：没有等号，不能解方程，请重新输入...",Toast.LENGTH_LONG).show();
                            return;
                        }else{
                            //如果不是等式数据类型，也标记一下，不能解
                            isEquationEnable = false;
                        }
                        // The flag is cleared first, and then the current key is passed to
                        // setFractionValue so a pending denominator is folded in before getResult
                        // runs.
                        if (btnFractionEnable !=0) {
                            btnFractionEnable = 0;
                            //如果有正在输入的分母，则先把分母计算了
                            setFractionValue(v);
                        }
                        //再算结果
                        if (getResult()) {
                            //计算失败时不显示结果
                            if (isCalcSucess) {
                                result.setText(bigToE(symbol));
                            }
                        } else {//计算失败的情况
                            if (isNeedFlashRusult) {
                                //清空过程显示
                                process.setText("$$ \\Large "+ " $$");
                            }
                        }
                        //清空分数和指数的缓存
                        numerator.clear();
                        denominator.clear();
                        indexN.clear();
                        //分数和指数输入标志都已复位
                        btnFractionEnable = 0;
                        btnIndexEnable = 0;
                        btnFraction.setImageResource(R.drawable.icon_fraction);
                        btnIndex.setImageResource(R.drawable.icon_index);
                    }

                    //分数
                } else if ((v.getId() == btnFraction.getId() || btnFractionEnable !=0) && btnIndexEnable ==0) {
                    // The placeholder 0 is dropped before a fraction starts, so the fraction is
                    // not shown after a 0.
                    if (inputSymbol.get(0).toString().equals("$$ \\Large 0 $$") && inputSymbol.size() == 1) {
                        inputSymbol.clear();
                    }

                    setFractionValue(v);
                    //指数
                } else if (v.getId() == btnIndex.getId() || btnIndexEnable !=0) {
                    //当前输入是+-×÷号的时候，先提示需要加底数，
                    if (inputSymbol.size() > 0 && inputSymbol.get(inputSymbol.size() - 1).toString().matches(".*(\\+|-|×|÷).*") && btnIndexEnable ==0 && !(inputSymbol.get(inputSymbol.size() -1).toString().matches(".*\\^.*"))) {
                        Toast.makeText(MainActivity.this,"请先输入底数，再按此键来输入指数...",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //提示连续指数，需要用（）把前一个指数包起来
                    if (inputSymbol.size() > 0 && inputSymbol.get(inputSymbol.size() -1).toString().matches(".*\\^.*") && btnIndexEnable ==0) {
                        Toast.makeText(MainActivity.this,"连续指数，请用()把前一个指数括起来...",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    setIndexValue(v);
                }

                //输入----------------------------------------------------------------------------
            }else{
                //只有占位的0时，忽略+×÷，其他输入替换掉0
                Log.i("vito", "onClick: inputSymbol.get(0).toString().contains(\"0\")="+inputSymbol.get(0).toString().contains("0"));
                // With only the placeholder, + × and ÷ are ignored, but - is kept so a leading
                // negative works. Any other key replaces the 0. Example: pressing - turns the list
                // into the single token "-".
                if (inputSymbol.get(0).toString().equals("$$ \\Large 0 $$") && inputSymbol.size() == 1) {
                    if (v.getId() == btnAdd.getId() || v.getId() == btnMul.getId() ||v.getId() == btnDiv.getId()) {
                        return;
                    }
                    inputSymbol.clear();
                }
                //处理运算符号的连续输入，只保留最新的一个
                if (v.getId() == btnAdd.getId() || v.getId() == btnSub.getId() ||
                        v.getId() == btnMul.getId() || v.getId() == btnDiv.getId() ||
                        v.getId() == btnEquel.getId()
                ) {
                    // An operator typed after another operator replaces it, so only the newest one
                    // is kept. Tokens containing frac or ^ can include those characters, so they
                    // are excluded from the test.
                    if (inputSymbol.size() == 0) {
                        inputSymbol.add("$$ \\Large "+str+" $$");
                    } else if (inputSymbol.get(inputSymbol.size() -1).toString().matches(".*(\\+|-|×|÷).*")
                            && !(inputSymbol.get(inputSymbol.size() -1).toString().contains("frac"))
                            && !(inputSymbol.get(inputSymbol.size() -1).toString().contains("^"))
                    ) {
                        /*特别情况：开头的负号、(后的负号、=后的负号*/
                        if (
                                (inputSymbol.size() == 1 && "$$ \\Large - $$".equals(inputSymbol.get(0)))||
                                        (inputSymbol.size() >1 && "$$ \\Large ( $$".equals(inputSymbol.get(inputSymbol.size() -2)))||
                                        (inputSymbol.size() >1 && "$$ \\Large = $$".equals(inputSymbol.get(inputSymbol.size() -2)) && "$$ \\Large - $$".equals(inputSymbol.get(inputSymbol.size() -1)))
                        ) {
                            //现在如果输入的新的运算符则过滤掉  减号可以接受
                            if (v.getId() == btnAdd.getId() || v.getId() == btnMul.getId() ||v.getId() == btnDiv.getId() || v.getId() == btnEquel.getId() ) {
                                return;
                            }
                            inputSymbol.set(inputSymbol.size() -1, "$$ \\Large "+str+" $$");
                        } else {
                            inputSymbol.set(inputSymbol.size() -1, "$$ \\Large "+str+" $$");
                        }

                    } else {
                        /*特别情况：(和=后面只能接负号*/
                        if ("$$ \\Large ( $$".equals(inputSymbol.get(inputSymbol.size() -1)) ||
                                "$$ \\Large = $$".equals(inputSymbol.get(inputSymbol.size() -1))) {
                            //现在如果输入的新的运算符则过滤掉  减号可以接受
                            if (v.getId() == btnAdd.getId() || v.getId() == btnMul.getId() ||v.getId() == btnDiv.getId() || v.getId() == btnEquel.getId() ) {
                                return;
                            }
                            inputSymbol.add("$$ \\Large "+str+" $$");

                        } else {
                            inputSymbol.add("$$ \\Large "+str+" $$");
                        }
                    }
                } else if (v.getId() == btnX.getId()) {
                    inputSymbol.add("$$ \\Large "+str+" $$");
                } else {
                    // The decimal point is stored unwrapped. If the list is empty, for example
                    // after the placeholder was cleared, a 0 token is added first so "." becomes
                    // "0.".
                    if (".".equals(str)) {
                        //小数点前没有数字时补0
                        if (inputSymbol.size() ==0) {
                            inputSymbol.add("$$ \\Large 0 $$");
                        }
                        inputSymbol.add(".");
                    } else {
                        inputSymbol.add("$$ \\Large "+str+" $$");
                    }
                }
                // The input view is redrawn from the whole token list after every accepted key.
                input.setText(String.join("", inputSymbol));
            }
            //检查属于什么按钮类型-----------------------------------

        }

    }

    /**
     * 清空运算器
     */
    private void cleanAll() {
        inputSymbol.clear();
        inputSymbol.add("$$ \\Large 0 $$");
        resultText.setText("结果:");
        result.setText("$$ \\Large $$");
        process.setText("$$ \\Large  $$");
        //清空分数和指数的缓存
        numerator.clear();
        denominator.clear();
        indexN.clear();
        //分数和指数输入标志都已复位
        btnFractionEnable = 0;
        btnIndexEnable = 0;
        isXHighestIndex = false;
        btnFraction.setImageResource(R.drawable.icon_fraction);
        btnIndex.setImageResource(R.drawable.icon_index);

        input.setText(String.join("", inputSymbol));
        btn2.setTextColor(this.getResources().getColor(R.color.white));
        // From now on the auto-test keys no longer reach the first branch of onClick; nothing in
        // this class sets the flag back to true.
        isAutoTest = false;
        btnESC.setVisibility(View.GONE);
        btnPrev.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        btnTestResult.setVisibility(View.GONE);
        btnVersion.setVisibility(View.GONE);
        btnFuctionNote.setVisibility(View.GONE);
        btnPrivacy.setVisibility(View.GONE);
        btnESC2.setVisibility(View.GONE);
    }


    /**
     * Both key overrides only delegate to AppCompatActivity and add no behaviour.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

/*
 * Builds an equation from button presses, keeping each entered piece as a LaTeX string in
 * inputSymbol and rendering their concatenation into the rich-text view. setFractionValue and
 * setIndexValue are step counters driven by btnFractionEnable and btnIndexEnable: while a fraction
 * or exponent is open, clicks edit the token lists numerator, denominator or indexN, and the last
 * inputSymbol entry is rewritten from them. Closing resets the counter and button icon, then
 * clears the token lists so the next fraction or exponent starts empty. checkGrammar runs its
 * checks in a fixed order and returns true, after a Toast, at the first problem it finds.
 */
    /**
     * 为输入公式前置赋值
     *
     * @param v
     */
    protected void setFractionValue(View v) {
        //点击指数、等号、x时不处理
        if (v.getId() != btnIndex.getId() && v.getId() != btnEquel.getId() && v.getId() != btnX.getId()) {
            // While the denominator is still empty (the untouched template, or backspaced to
            // nothing) or ends in '(', the keys +, × and ÷ are ignored; minus is not listed, so a
            // leading sign can still be typed.
            if (inputSymbol.size() > 0 && "$$ \\Large \\frac{[]}{[]} $$".equals(inputSymbol.get(inputSymbol.size() - 1))
                    || inputSymbol.size() > 0 && "$$ \\Large \\frac{[]}{} $$".equals(inputSymbol.get(inputSymbol.size() - 1))
                    || denominator.size() > 0 && "(".equals(denominator.get(denominator.size() - 1))) {
                if (v.getId() == btnAdd.getId() || v.getId() == btnMul.getId() || v.getId() == btnDiv.getId()) return;
            }
            //输入分子时分子为空、仅剩占位符[]或末尾为左括号，点击 + × ÷ 无反应
            if (btnFractionEnable == 2 && (numerator.size() == 0 || (numerator.size() == 1 && "[]".equals(numerator.get(0))))
                    || btnFractionEnable == 2 && numerator.size() > 0 && "(".equals(numerator.get(numerator.size() - 1))) {
                // Same rule for the numerator while it is being edited (step 2); a lone "[]"
                // counts as empty.
                if (v.getId() == btnAdd.getId() || v.getId() == btnMul.getId() || v.getId() == btnDiv.getId()) return;
            }

            // Each fraction press advances the step: 0→1 opens the fraction and edits the
            // denominator, 1→2 switches to the numerator, 2→3 falls into the closing branch below,
            // which sets it back to 0.
            if (v.getId() == btnFraction.getId()) {
                btnFractionEnable += 1;
                //首次点击分式时，分子分母都放入占位符[]
                if ((numerator.size() == 0 && denominator.size() == 0) && btnFractionEnable == 1) {
                    numerator.add("[]");
                    denominator.add("[]");
                    inputSymbol.add("$$ \\Large \\frac{" + String.join("", numerator) + "}{" + String.join("", denominator) + "} $$");
                }
            }
            if (btnFractionEnable == 1) {
                //分数 分母未知
                btnFraction.setImageResource(R.drawable.icon_fraction_denominator);

                // Fraction and backspace presses add no text. Backspace drops the last denominator
                // token, and on an already empty denominator removes the whole fraction via
                // backSpaceClearFraction, returning before any re-render.
                if (v.getId() == btnFraction.getId() || v.getId() == btnBackSpace.getId()) {
                    if (v.getId() == btnBackSpace.getId()) {
                        if (denominator.size() > 1) {
                            denominator.remove(denominator.size() - 1);
                        } else if (denominator.size() == 1) {
                            denominator.clear();
                        } else if (denominator.size() == 0) {
                            //如果点击了回退键，分数框清除为空，则分数全部删除
                            backSpaceClearFraction();
                            return;
                        }
                    }
                } else {
                    Button button = (Button) v;
                    // The first real key replaces the placeholder, e.g. ["[]"] plus '3' gives
                    // ["3"].
                    if (denominator.size() > 0 && denominator.get(0) == "[]") {
                        denominator.clear();
                    }
                    //末尾已是运算符时，用新运算符替换
                    if (denominator.size() > 0 && denominator.get(denominator.size() - 1).toString().matches(".*(\\+|-|\u00D7|\u00F7).*")
                            && (v.getId() == btnAdd.getId() || v.getId() == btnSub.getId() || v.getId() == btnMul.getId() || v.getId() == btnDiv.getId() || v.getId() == btnEquel.getId())) {
                        // A lone leading '-' or a '-' right after '(' acts as a sign, so a
                        // following operator is ignored rather than overwriting it: ["(", "-"]
                        // plus '+' stays ["(", "-"].
                        if(denominator.size() == 1 && "-".equals(denominator.get(0))){
                            return;
                        }
                        if(denominator.size() > 1 && "(".equals(denominator.get(denominator.size() - 2)) && "-".equals(denominator.get(denominator.size() - 1))){
                            return;
                        }
                        // Otherwise the trailing operator is swapped, e.g. ["3", "+"] plus ×
                        // becomes ["3", "×"]; the regex matches any token that contains +, -, × or
                        // ÷.
                        denominator.set(denominator.size() - 1, button.getText().toString());
                    } else {
                        // Each key's label becomes one token, which lets backspace remove exactly
                        // one press.
                        denominator.add(button.getText().toString());
                    }
                }
            } else if (btnFractionEnable == 2) {
                //分数 分子未知
                btnFraction.setImageResource(R.drawable.icon_fraction_numerator);

                // Numerator editing mirrors the denominator branch, with the same backspace,
                // placeholder and operator-replacement rules.
                if (v.getId() == btnFraction.getId() || v.getId() == btnBackSpace.getId()) {
                    if (v.getId() == btnBackSpace.getId()) {
                        if (numerator.size() > 1) {
                            numerator.remove(numerator.size() - 1);
                        } else if (numerator.size() == 1) {
                            numerator.clear();
                        } else if (numerator.size() == 0) {
                            //如果点击了回退键，分数框清除为空，则分数全部删除
                            backSpaceClearFraction();
                            return;
                        }
                    }
                } else {
                    Button button = (Button) v;
                    if (numerator.size() > 0 && numerator.get(0) == "[]") {
                        numerator.clear();
                    }
                    //末尾已是运算符时，用新运算符替换
                    if (numerator.size() > 0 && numerator.get(numerator.size() - 1).toString().matches(".*(\\+|-|\u00D7|\u00F7).*")
                            && (v.getId() == btnAdd.getId() || v.getId() == btnSub.getId() || v.getId() == btnMul.getId() || v.getId() == btnDiv.getId() || v.getId() == btnEquel.getId())) {
                        if(numerator.size() == 1 && "-".equals(numerator.get(0))){
                            return;
                        }
                        if(numerator.size() > 1 && "(".equals(numerator.get(numerator.size() - 2)) && "-".equals(numerator.get(numerator.size() - 1))){
                            return;
                        }
                        numerator.set(numerator.size() - 1, button.getText().toString());
                    } else {
                        numerator.add(button.getText().toString());
                    }
                }
            } else {
                // Closing branch, reached on the third fraction press and on any press while the
                // step is already 0.
                btnFractionEnable = 0;
                btnFraction.setImageResource(R.drawable.icon_fraction);
                //只输入了分子或分母时，另一个自动填充1
                if (denominator.size() > 0 && denominator.get(0) != "[]") {
                    if (numerator.size() == 0) {
                        numerator.add("1");
                    } else if (numerator.get(0) == "[]") {
                        numerator.set(0, "1");
                    }
                } else if (numerator.size() > 0 && numerator.get(0) != "[]") {
                    if (denominator.size() == 0) {
                        denominator.add("1");
                    } else if (denominator.get(0) == "[]") {
                        denominator.set(0, "1");
                    }
                } else if (((numerator.size() == 0 && denominator.size() == 0)
                        || ((numerator.size() > 0 && denominator.size() > 0 && denominator.get(0) == "[]" && numerator.get(0) == "[]")
                        || (denominator.size() == 0 && numerator.get(0) == "[]")
                        || (numerator.size() == 0 && denominator.get(0) == "[]")))
                ) {
                    // When neither half holds real content, backSpace() is called and the method
                    // returns before the last entry is rewritten.
                    backSpace();
                    return;
                }
            }
            // Rewrites the open fraction entry, e.g. numerator ["2"] and denominator ["3", "+",
            // "1"] give "$$ \\Large \\frac{2}{3+1} $$", then re-renders the whole input.
            inputSymbol.set(inputSymbol.size() - 1, "$$ \\Large \\frac{" + String.join("", numerator) + "}{" + String.join("", denominator) + "} $$");
            input.setText(String.join("", inputSymbol));
            // Lists are cleared only after the closed fraction has been rendered, so the next
            // fraction again gets placeholders at the opening step.
            if (btnFractionEnable == 0) {
                numerator.clear();
                denominator.clear();
            }
        }
    }
    /**
     * 为输入公式前置赋值
     *
     * @param v
     */
    protected void setIndexValue(View v) {
        //点击分式、等号、x或已含两个x时不处理
        if (v.getId() != btnFraction.getId() && v.getId() != btnEquel.getId() && v.getId() != btnX.getId() && !isIncludeTwoX()) {
            // When the last entry is a bare x, or isIncludeOneX() reports one x, the exponent is
            // taken as the power of x: the 2 button turns red and isXHighestIndex is set.
            if(inputSymbol.size() > 0 && ("$$ \\Large x $$".equals(inputSymbol.get(inputSymbol.size() - 1))
                    || isIncludeOneX())){
                btn2.setTextColor(getResources().getColor(R.color.red));
                isXHighestIndex = true;
            }
            // While such an exponent is open, any key except 2 and backspace, the exponent button
            // included, only shows the range Toast and returns, keeping the equation at most
            // quadratic.
            if (btnIndexEnable > 0 && v.getId() != btn2.getId() && v.getId() != btnBackSpace.getId() &&  isXHighestIndex) {
                //超出范围
                Toast.makeText(this, "本程序最高支持为一元二次方程，所输入已超出范围，此处只能输入2，...", Toast.LENGTH_LONG).show();
                return;
            }

            //指数框为空时，点击 + × ÷ 无反应
            if ("$$ \\Large ^{[]} $$".equals(inputSymbol.get(inputSymbol.size() - 1))
                    || "$$ \\Large ^{} $$".equals(inputSymbol.get(inputSymbol.size() - 1))) {
                // An empty exponent (placeholder, or backspaced to nothing) ignores +, × and ÷.
                if (v.getId() == btnAdd.getId() || v.getId() == btnMul.getId() || v.getId() == btnDiv.getId()) return;
            }
            //指数末尾为左括号时，点击 + × ÷ 无反应
            if ((indexN.size() > 0 && "(".equals(indexN.get(indexN.size() - 1))))
            { if (v.getId() == btnAdd.getId() || v.getId() == btnMul.getId() || v.getId() == btnDiv.getId()) return; }

            // Exponent presses step 0→1 to open the exponent; the next press makes 2, which the
            // else branch below resets to 0 to close it.
            if (v.getId() == btnIndex.getId()) {
                btnIndexEnable += 1;
                // The placeholder entry is appended only for a fresh exponent, and it must remain
                // the last inputSymbol element while the exponent is open.
                if (indexN.size() == 0 && btnIndexEnable == 1) {
                    indexN.add("[]");
                    inputSymbol.add("$$ \\Large ^{" + String.join("", indexN) + "} $$");
                }
            }
            if (btnIndexEnable == 1) {
                btnIndex.setImageResource(R.drawable.icon_index_n);

                // Backspace drops the last exponent token; on an already empty exponent
                // backSpaceClearIndex removes it and the method returns without re-rendering.
                if (v.getId() == btnIndex.getId() || v.getId() == btnBackSpace.getId()) {
                    if (v.getId() == btnBackSpace.getId()) {
                        if (indexN.size() > 1) {
                            indexN.remove(indexN.size() - 1);
                        } else if (indexN.size() == 1) {
                            indexN.clear();
                        } else if (indexN.size() == 0) {
                            //如果点击了回退键，指数框清除为空，则指数全部删除
                            backSpaceClearIndex();
                            return;
                        }
                    }
                } else {
                    Button button = (Button) v;
                    if (indexN.size() > 0 && "[]".equals(indexN.get(0))) {
                        indexN.clear();
                    }
                    //末尾已是运算符时，用新运算符替换
                    if (indexN.size() > 0 && indexN.get(indexN.size() - 1).toString().matches(".*(\\+|-|\u00D7|\u00F7).*")
                            && (v.getId() == btnAdd.getId() || v.getId() == btnSub.getId() || v.getId() == btnMul.getId() || v.getId() == btnDiv.getId() || v.getId() == btnEquel.getId())) {
                        // Same sign rule as in fractions: a lone '-' or "(-" is not replaced by a
                        // following operator.
                        if(indexN.size() == 1 && "-".equals(indexN.get(0))){
                            return;
                        }
                        if(indexN.size() > 1 && "(".equals(indexN.get(indexN.size() - 2)) && "-".equals(indexN.get(indexN.size() - 1))){
                            return;
                        }
                        // The trailing operator is swapped, e.g. ["2", "+"] plus ÷ gives ["2",
                        // "÷"].
                        indexN.set(indexN.size() - 1, button.getText().toString());
                    } else {
                        indexN.add(button.getText().toString());
                    }
                }
            } else {
                // Closing branch: the step returns to 0 and the icon to its idle image.
                btnIndexEnable = 0;
                btnIndex.setImageResource(R.drawable.icon_index);
            }

            //指数只剩占位符时移除，否则刷新指数
            if (btnIndexEnable == 0 && (indexN.isEmpty() || indexN.get(0) == "[]")) {
                // A closed exponent that still holds only the placeholder is removed from
                // inputSymbol instead of being rendered as an empty power.
                inputSymbol.remove(inputSymbol.size() - 1);
            } else {
                // Rewrites the open exponent entry, e.g. indexN ["3"] gives "$$ \\Large ^{3} $$".
                inputSymbol.set(inputSymbol.size() - 1, "$$ \\Large ^{" + String.join("", indexN) + "} $$");
            }

            input.setText(String.join("", inputSymbol));
            // Tokens are cleared only after the closed exponent was rendered, so the next exponent
            // press adds a new placeholder entry.
            if (btnIndexEnable == 0) {
                indexN.clear();
            }
            // Pressing 2 as the power of x closes the exponent at once: x, then the exponent
            // button, then 2 yields x² with the 2 button back to white and all exponent state
            // reset.
            if (btnIndexEnable > 0 && v.getId() == btn2.getId() && inputSymbol.size() > 1 && isXHighestIndex) {
                //按下2恢复默认颜色
                btn2.setTextColor(getResources().getColor(R.color.white));
                //重置btnIndex按钮状态
                btnIndexEnable = 0;
                indexN.clear();
                btnIndex.setImageResource(R.drawable.icon_index);
                isXHighestIndex = false;
            }
        }
    }
    /**
     * 语法检查
     *
     */
    protected boolean checkGrammar() {
        //超过一元二次方程-->语法格式错误，不考虑其他
        // The over-quadratic check runs first and returns immediately, so no other message is
        // shown for such input.
        if (isOverTwoXEquation()) {
            Toast.makeText(this, "超过一元二次方程，本应用最高支持为一元二次方程，请重新输入...", Toast.LENGTH_SHORT).show();
            return true;
        }

        //优先判断 全局左右括号是否匹配
        if (CountChatNoIndex(inputSymbol, '(') == CountChatNoIndex(inputSymbol, ')')) {
            ;
        } else {
            // The message names which bracket is in excess; either way the stage returns true.
            if(CountChatNoIndex(inputSymbol, '(') > CountChatNoIndex(inputSymbol, ')')){
                Toast.makeText(this, "格式错误：左括号 ( 多于右括号 )，两者不匹配，请重新输入...", Toast.LENGTH_SHORT).show();
            } else if(CountChatNoIndex(inputSymbol, '(') < CountChatNoIndex(inputSymbol, ')')){
                Toast.makeText(this, "格式错误：左括号 ( 少于右括号 )，两者不匹配，请重新输入...", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        //其次判断 指数内左右括号是否匹配
        if (CountChatIndex(inputSymbol, '(') == CountChatIndex(inputSymbol, ')')) {
            ;
        } else {
            // Exponent, numerator and denominator messages quote errorMakeText to point at the
            // offending part.
            if(CountChatIndex(inputSymbol, '(') > CountChatIndex(inputSymbol, ')')){
                Toast.makeText(this, "格式错误：指数 "+"'"+errorMakeText+"'"+" 的左括号 '(' 多于右括号 ')' ，两者不匹配，请重新输入...", Toast.LENGTH_LONG).show();
            } else if(CountChatIndex(inputSymbol, '(') < CountChatIndex(inputSymbol, ')')){
                Toast.makeText(this, "格式错误：指数 "+"'"+errorMakeText+"'"+" 的左括号 '(' 少于右括号 ')' ，两者不匹配，请重新输入...", Toast.LENGTH_LONG).show();
            }
            return true;
        }
        //再次判断 分子内左右括号是否匹配
        if (CountChatNumerator(inputSymbol, '(') == CountChatNumerator(inputSymbol, ')')) {
            ;
        } else {
            if(CountChatNumerator(inputSymbol, '(') > CountChatNumerator(inputSymbol, ')')){
                Toast.makeText(this, "格式错误：分子 "+"'"+errorMakeText+"'"+" 的左括号 '(' 多于右括号 ')' ，两者不匹配，请重新输入...", Toast.LENGTH_LONG).show();
            } else if(CountChatNumerator(inputSymbol, '(') < CountChatNumerator(inputSymbol, ')')){
                Toast.makeText(this, "格式错误：分子 "+"'"+errorMakeText+"'"+" 的左括号 '(' 少于右括号 ')' ，两者不匹配，请重新输入...", Toast.LENGTH_LONG).show();
            }
            return true;
        }
        //终次判断 分母内左右括号是否匹配
        if (CountChatDenominator(inputSymbol, '(') == CountChatDenominator(inputSymbol, ')')) {
            ;
        } else {
            if(CountChatDenominator(inputSymbol, '(') > CountChatDenominator(inputSymbol, ')')){
                Toast.makeText(this, "格式错误：分母 "+"'"+errorMakeText+"'"+" 的左括号 '(' 多于右括号 ')' ，两者不匹配，请重新输入...", Toast.LENGTH_LONG).show();
            } else if (CountChatDenominator(inputSymbol, '(') < CountChatDenominator(inputSymbol, ')')) {
                Toast.makeText(this, "格式错误：分母 "+"'"+errorMakeText+"'"+" 的左括号 '(' 少于右括号 ')' ，两者不匹配，请重新输入...", Toast.LENGTH_LONG).show();
            }
            return true;
        }

        //如果最后一个字符为四则运算符 提示错误
        if (symbolRemoveRichText.size() > 0 && symbolRemoveRichText.get(symbolRemoveRichText.size() - 1).toString().matches("\\+|--|\u00D7|\u00F7")) {
            // The regex must match the whole last entry: '+', '--', '×' or '÷'; a single '-' entry
            // is not matched by this check.
            Toast.makeText(this, "格式错误：最后一位为符号 "+symbolRemoveRichText.get(symbolRemoveRichText.size() - 1).toString()+"，应去掉此符号.", Toast.LENGTH_LONG).show();
            return true;
        }
        //判断是否含有指数
        if (String.join("", symbolRemoveRichText).contains("^")) {
            // For each entry containing '^', the text between the first "^{" and the next '}' is
            // the exponent, e.g. "x^{2+}" gives "2+", whose trailing '+' triggers the error.
            for (int i = 0; i < symbolRemoveRichText.size(); i++) {
                if (symbolRemoveRichText.get(i).toString().contains("^")) {
                    String indexNum = symbolRemoveRichText.get(i).toString().split("\\^\\{")[1].split("\\}")[0];
                    if (Character.toString(indexNum.charAt(indexNum.length() - 1)).matches(".*(\\+|-|\u00D7|\u00F7).*")) {
                        Toast.makeText(this, "格式错误：指数 "+indexNum+"最后一位为符号 "+indexNum.charAt(indexNum.length() - 1)+"，应去掉此符号.", Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
            }
        }
        //判断是否含有分式
        if (String.join("", symbolRemoveRichText).contains("//")) {
            // Entries with "//" are split into the part before it (numerator) and after it
            // (denominator), e.g. "1//4-" passes the numerator "1" and fails on the denominator
            // "4-".
            for (int i = 0; i < symbolRemoveRichText.size(); i++) {
                if (symbolRemoveRichText.get(i).toString().contains("//")) {
                    String numerator = symbolRemoveRichText.get(i).toString().split("//")[0];
                    if (Character.toString(numerator.charAt(numerator.length() - 1)).matches(".*(\\+|-|\u00D7|\u00F7).*")) {
                        Toast.makeText(this, "格式错误：分子 "+numerator+"最后一位为符号 "+numerator.charAt(numerator.length() - 1)+"，应去掉此符号.", Toast.LENGTH_LONG).show();
                        return true;
                    }
                    String denominator = symbolRemoveRichText.get(i).toString().split("//")[1];
                    if (Character.toString(denominator.charAt(denominator.length() - 1)).matches(".*(\\+|-|\u00D7|\u00F7).*")) {
                        Toast.makeText(this, "格式错误：分母 "+denominator+"最后一位为符号 "+denominator.charAt(denominator.length() - 1)+"，应去掉此符号.", Toast.LENGTH_LONG).show();
                        return true;
                    }
                }
            }
        }

        //除式不为0
        // The zero-divisor check runs last, and its result is returned as is.
        if(isDivisorEqualZero()){
            return true;
        }

        // false is returned only when every check above has passed.
        return false;
    }

/*
 * Parses and evaluates a calculator entry that arrives as a list of rich-text tokens, each wrapped
 * as "$$ \Large … $$". getResult copies inputSymbol into symbol, then inputSymbolExplain builds
 * symbolRemoveRichText, a parallel list of plain tokens, by merging digit fragments, powers, x
 * terms and fractions so that symbol[i] always renders symbolRemoveRichText[i]. Equation mode
 * checks grammar before parsing, both modes check it after, and the plain list is then reduced by
 * generalCala for arithmetic or by equationCala, which rewrites the equation and picks a solver by
 * its degree. All steps share these lists and flags as instance state, so they rely on the call
 * order that getResult sets.
 */
    /**
     * Walks the raw tokens once, appending to symbolRemoveRichText or merging into its last entry,
     * and removes from symbol every token whose text was merged so both lists stay index-aligned.
     * After the walk, numeric coefficients are multiplied into the x terms that follow them.
     */
    protected void inputSymbolExplain(ArrayList inputSymbol){
        ArrayList variableString=new ArrayList<String>();//存放一個完整數字的各個片段（ex:12,23,33）
        variableString.clear();
        // One-based position of the number now being typed; an operator moves it past itself so
        // the next digit opens a new entry. For "1","2","+","3": "1" is appended, "2" rewrites
        // index 0 to "12", "+" sets it to 3, and "3" is appended at index 2 because size 2 is
        // below 3.
        int lastSymboleIndex=1;
        for(Object s :inputSymbol){
            Log.i("vito","getResult: s="+s);
            // Power tokens never reach the regex scan further down, so an exponent is always
            // attached to whatever precedes it.
            if(s.toString().contains("^")){
                //當程式執行到這邊時，代表有次方算式
                String n=s.toString().replace("$$ \\Large ","").replace(" $$","");//將富文本字串轉換成正常字串
                Log.i("vito","getResult: n = "+n);
                // Because && binds tighter than ||, this reads: the list is empty, or the last
                // entry is neither a number nor a fraction and has no x.
                if(symbolRemoveRichText.size()<1||!(isNumeric(String.valueOf(symbolRemoveRichText.get(symbolRemoveRichText.size()-1))) || String.valueOf(symbolRemoveRichText.get(symbolRemoveRichText.size()-1)).contains("//")) && !symbolRemoveRichText.get(symbolRemoveRichText.size()-1).toString().contains("x")){
                    //當數列中的最後一項不是數字、分數或含x的項時，會執行此判斷式
                    //判斷式中會判斷次方算式的左邊有沒有小括號
                    if(symbolRemoveRichText.size()<1||!")".equals(String.valueOf(symbolRemoveRichText.get(symbolRemoveRichText.size()-1)))){
                        //次方算式左邊不是小括號時，直接加入次方
                        if(n.contains("-")){
                            // Minus signs inside the exponent take the doubled form used for
                            // binary minus, so "^{-2}" is stored as "^{--2}".
                            symbolRemoveRichText.add(n.replace("-","--"));
                        }else{
                            symbolRemoveRichText.add(n);
                        }

                    }else{
                        //當次方算式左邊為小括號時，會將整個小括號與次方合併
                        int startIndex=symbolRemoveRichText.lastIndexOf("(");//找出小括號開始的位置
                        int endIndex=symbolRemoveRichText.lastIndexOf(")");//找出小括號結束的位置
                        ArrayList indexValue=new ArrayList<String>();//保存內容
                        ArrayList tempSymbol=new ArrayList<String>();//保存對應的$$...$$
                        Log.i("vito","getResult: text ="+symbolRemoveRichText.subList(startIndex,endIndex));
                        // Both counts cover only the entries strictly between the last "(" and the
                        // last ")"; while closing parentheses outnumber opening ones, the loop
                        // below walks left to earlier "(" entries to reach the group the final ")"
                        // closes.
                        int countRightParentheses=this.CountChat(symbolRemoveRichText.subList(startIndex+1,endIndex).toString(),')');//計算小括號內的右小括號有幾個
                        int countLeftParentheses=this.CountChat(symbolRemoveRichText.subList(startIndex+1,endIndex).toString(),'(');//計算小括號內的左小括號有幾個
                        while (countRightParentheses-countLeftParentheses > 0){
                            for(int i=startIndex-1;i>=0;i--){
                                //從startIndex往前找，若找到左小括號，startIndex將被設定為i
                                if("(".equals(symbolRemoveRichText.get(i))){
                                    countRightParentheses--;
                                    startIndex=i;
                                    if(countRightParentheses==0)
                                        break;
                                }else if(")".equals(symbolRemoveRichText.get(i))){
                                    countRightParentheses++;
                                }
                            }
                        }
                        for(int i=startIndex;i<=endIndex;i++){//將小括號內的所有文字放進indexValue、$$..$$放進tempSymbol
                            indexValue.add(symbolRemoveRichText.get(i));
                            tempSymbol.add(symbol.get(i).toString().replace("$$ \\Large ","").replace(" $$",""));
                        }
                        String valueString=String.join("",indexValue);//將indexValue內的字做合併
                        Log.i("vito","getResult: indexValue="+valueString+",tempSymbol="+String.join("",tempSymbol));
                        // Every entry of the group is unwrapped and the whole group is rewrapped
                        // once with the exponent, so "(1+2)" with "^{2}" renders as one token.
                        symbol.set(startIndex,"$$ \\Large "+String.join("",tempSymbol)+n+" $$");//$$...$$
                        // A group holding "(--" is rewritten in brace form, with every ")"
                        // becoming "}", e.g. "(--3)" gives "{-3}", before the exponent is
                        // appended.
                        if(valueString.contains("(--")){
                            String temp=valueString.replace("(--","{-").replace(")","}");
                            if(n.contains("-")){
                                symbolRemoveRichText.set(startIndex,temp+n.replace("-","--"));
                            }else{
                                symbolRemoveRichText.set(startIndex,temp+n);
                            }
                        }else{
                            if(n.contains("-")){
                                symbolRemoveRichText.set(startIndex,valueString+n.replace("-","--"));
                            }else{
                                symbolRemoveRichText.set(startIndex,valueString+n);
                            }
                        }
                        // No plain entry was added for the power token, so it still sits at index
                        // symbolRemoveRichText.size() in symbol and is removed there to keep the
                        // lists aligned.
                        symbol.remove(symbolRemoveRichText.size());//刪除多餘步驟
                        // Deleting from endIndex downward keeps the lower indices valid;
                        // startIndex stays because it now holds the merged group.
                        for(;endIndex>startIndex;endIndex--){//刪除小括號內的文字(內容已合併到startIndex)
                            symbol.remove(endIndex);
                            symbolRemoveRichText.remove(endIndex);
                        }
                    }
                }else{
                    //當數列中的最後一項是數字、分數或含x的項時，將次方直接接在後面
                    symbol.set(symbolRemoveRichText.size()-1,"$$ \\Large "+symbol.get(symbolRemoveRichText.size()-1).toString().replace("$$ \\Large ","").replace(" $$","")+n+" $$");//$$...$$
                    symbol.remove(symbolRemoveRichText.size());//刪除多餘的步驟
                    if(n.contains("-")){
                        n=n.replace("-","--");
                    }
                    symbolRemoveRichText.set(symbolRemoveRichText.size()-1,symbolRemoveRichText.get(symbolRemoveRichText.size()-1) +n);
                }
            }else{
                // Only a bare x token takes this path; the regex scan that follows finds nothing
                // in this token, so x is never split into pieces.
                if("$$ \\Large x $$".equals(s.toString())){
                    //當程式執行到這邊時，代表輸入的是x
                    String n=s.toString().replace("$$ \\Large ","").replace(" $$","");
                    Log.i("vito","getResult: n = "+n);
                    if(symbolRemoveRichText.size()>=1&&(symbolRemoveRichText.get(symbolRemoveRichText.size()-1).toString().contains("^") || symbolRemoveRichText.get(symbolRemoveRichText.size()-1).toString().contains("//") || isNumeric(String.valueOf(symbolRemoveRichText.get(symbolRemoveRichText.size()-1))) || symbolRemoveRichText.get(symbolRemoveRichText.size()-1).toString().contains("."))){
                        //當數列中的最後一項是數字、分數、小數或次方算式時，將x接在後面當係數
                        if(symbolRemoveRichText.get(symbolRemoveRichText.size()-1).toString().contains("-")){
                            // A previous entry containing a minus is wrapped in parentheses before
                            // x is appended, keeping the sign with the coefficient.
                            symbolRemoveRichText.set(symbolRemoveRichText.size()-1,"("+symbolRemoveRichText.get(symbolRemoveRichText.size()-1)+")" +n);
                        }else{
                            symbolRemoveRichText.set(symbolRemoveRichText.size()-1,symbolRemoveRichText.get(symbolRemoveRichText.size()-1) +n);

                        }
                        // Here the existing rendering is kept and a separately wrapped x is
                        // appended to it, instead of rebuilding from plain text.
                        symbol.set(symbolRemoveRichText.size()-1,symbol.get(symbolRemoveRichText.size()-1)+"$$ \\Large "+n+" $$");//$$...$$
                        symbol.remove(symbolRemoveRichText.size());//刪除多餘步驟
                    }else if(symbolRemoveRichText.size()>=1&&")".equals(String.valueOf(symbolRemoveRichText.get(symbolRemoveRichText.size()-1)))&&!String.join("",symbolRemoveRichText.subList(symbolRemoveRichText.lastIndexOf("("),symbolRemoveRichText.size())).contains("x")){
                        //當x左邊為不含x的小括號時，會將整個小括號與x合併
                        int startIndex=symbolRemoveRichText.lastIndexOf("(");//找出小括號開始的位置
                        int endIndex=symbolRemoveRichText.lastIndexOf(")");//找出小括號結束的位置
                        ArrayList indexValue=new ArrayList<String>();//保存內容
                        ArrayList tempSymbol=new ArrayList<String>();//保存對應的$$...$$
                        Log.i("vito","getResult: text ="+symbolRemoveRichText.subList(startIndex,endIndex));
                        int countRightParentheses=this.CountChat(symbolRemoveRichText.subList(startIndex+1,endIndex).toString(),')');//計算小括號內的右小括號有幾個
                        int countLeftParentheses=this.CountChat(symbolRemoveRichText.subList(startIndex+1,endIndex).toString(),'(');//計算小括號內的左小括號有幾個
                        while (countRightParentheses-countLeftParentheses > 0){
                            for(int i=startIndex-1;i>=0;i--){
                                //從startIndex往前找，若找到左小括號，startIndex將被設定為i
                                if("(".equals(symbolRemoveRichText.get(i))){
                                    countRightParentheses--;
                                    startIndex=i;
                                    if(countRightParentheses==0)
                                        break;
                                }else if(")".equals(symbolRemoveRichText.get(i))){
                                    countRightParentheses++;
                                }
                            }
                        }
                        for(int i=startIndex;i<=endIndex;i++){//將小括號內的所有文字放進indexValue、$$..$$放進tempSymbol
                            indexValue.add(symbolRemoveRichText.get(i));
                            tempSymbol.add(symbol.get(i).toString().replace("$$ \\Large ","").replace(" $$",""));
                        }
                        String valueString=String.join("",indexValue);//將indexValue內的字做合併
                        Log.i("vito","getResult: indexValue="+valueString+",tempSymbol="+String.join("",tempSymbol));
                        symbol.set(startIndex,"$$ \\Large "+String.join("",tempSymbol)+n+" $$");//$$...$$
                        if(valueString.contains("(--")){
                            String temp=valueString.replace("(--","{-").replace(")","}");
                            symbolRemoveRichText.set(startIndex,temp+n);
                        }else{
                            symbolRemoveRichText.set(startIndex,valueString+n);
                        }
                        symbol.remove(symbolRemoveRichText.size());//刪除多餘步驟
                        for(;endIndex>startIndex;endIndex--){//刪除小括號內的文字(內容已合併到startIndex)
                            symbol.remove(endIndex);
                            symbolRemoveRichText.remove(endIndex);
                        }
                    }else if(symbolRemoveRichText.size() >=1&&symbolRemoveRichText.get(symbolRemoveRichText.size()-1).toString().matches("x|\\d+x|-\\d+x")){
                        //前一項為x、2x、-3x時，再乘上x會變成x^{2}
                        String n2=symbolRemoveRichText.get(symbolRemoveRichText.size()-1).toString().replace("x","x^{2}");
                        symbolRemoveRichText.set(symbolRemoveRichText.size()-1,n2);
                        symbol.set(symbolRemoveRichText.size()-1,"$$ \\Large "+n2+" $$");
                        symbol.remove(symbolRemoveRichText.size());
                    }else{
                        // After an operator, or at the start, x opens a new entry and its symbol
                        // token stays where it is.
                        symbolRemoveRichText.add(n);
                    }
                }

                // Each match is one piece of the token: an operator, a decimal point, a whole
                // \frac{…}{…} block taken greedily, or a run of digits; the wrapper text matches
                // nothing.
                Pattern pattern = Pattern.compile("\\+|-|×|÷|=|\\.|\\(|\\)|frac\\{.*\\}\\{.*\\}|[0-9]+");
                Matcher matcher = pattern.matcher(s.toString());
                while (matcher.find()){
                    Log.i("vito","getResult: index="+matcher.start()+",value="+matcher.group(0));
                    if(matcher.group(0).contains("frac")){
                        //將分數轉換成 分子//分母 的形式
                        String n=matcher.group(0).replace("frac{","").replace("}{","//").replace("}","");
                        String[] temp=n.split("//");
                        if(temp[0].matches(".*(\\+|-|×|÷).*")){
                            n="(" + n.replace("//",")//");
                        }
                        if(temp[1].matches(".*(\\+|-|×|÷).*")){
                            n=n.replace("//","//(") + ")";
                        }
                        Log.i("vito","getResult: frac = "+n);
                        // A fraction directly after a whole number becomes a mixed number, e.g.
                        // "2" then one third gives "2&1//3", and the two rendered tokens are
                        // joined into one.
                        if(symbolRemoveRichText.size()>=1&&isNumeric(String.valueOf(symbolRemoveRichText.get(symbolRemoveRichText.size()-1))) ){
                            //前一項為整數時，組成帶分數(整數&分數)
                            symbol.set(symbolRemoveRichText.size()-1,""+symbol.get(symbolRemoveRichText.size()-1)+symbol.get(symbolRemoveRichText.size()));
                            symbol.remove(symbolRemoveRichText.size());
                            symbolRemoveRichText.set(symbolRemoveRichText.size()-1,symbolRemoveRichText.get(symbolRemoveRichText.size()-1) +"&"+ n);
                        }else if(n.contains("-")){
                            // Every minus except a leading one or one right after "/" or "(" is
                            // doubled, so "(3-1)//2" becomes "(3--1)//2" while "-1//2" keeps its sign.
                            String temp1="";
                            for(int i=0;i<n.length();i++){
                                if("-".equals(String.valueOf(n.charAt(i))) && !(i==0) && !"/".equals(String.valueOf(n.charAt(i-1))) && !"(".equals(String.valueOf(n.charAt(i-1)))){
                                    temp1=temp1+"--";
                                }else{
                                    temp1=temp1+String.valueOf(n.charAt(i));
                                }
                            }
                            symbolRemoveRichText.add(temp1);
                        }else{
                            symbolRemoveRichText.add(n);
                        }
                    }else{
                        if("+".equals(matcher.group(0))||"-".equals(matcher.group(0))||"×".equals(matcher.group(0))||"÷".equals(matcher.group(0)) || "(".equals(matcher.group(0)) ||")".equals(matcher.group(0)) ||"=".equals(matcher.group(0))){
                            if("-".equals(matcher.group(0))){
                                //開頭或左括號後的負號記為{-，其餘記為--
                                if(symbolRemoveRichText.size()==0||"(".equals(symbolRemoveRichText.get(symbolRemoveRichText.size()-1))){
                                    symbolRemoveRichText.add("{-");

                                }else {
                                    symbolRemoveRichText.add("--");

                                }
                            }else{
                                symbolRemoveRichText.add(matcher.group(0));
                            }
                            // Moving lastSymboleIndex past the operator and emptying
                            // variableString makes the next digit start a new number instead of
                            // extending the previous one.
                            lastSymboleIndex=symbolRemoveRichText.size()+1;
                            variableString.clear();
                        }else{
                            // A digit after an x term opens a new entry rather than joining the
                            // coefficient, so "x" then "2" gives "x" and "2".
                            if(symbolRemoveRichText.size()>0 && symbolRemoveRichText.get(symbolRemoveRichText.size()-1).toString().contains("x")){
                                variableString.clear();
                                variableString.add(matcher.group(0));

                                symbolRemoveRichText.add(matcher.group(0));
                                lastSymboleIndex=symbolRemoveRichText.size();
                            }else{
                                //將連續的數字片段合併成一個數字
                                variableString.add(matcher.group(0));
                                // The decimal point also reaches this branch, so "3", ".", "14"
                                // build "3." and then "3.14" in one entry; the token just read is
                                // removed from symbol because its text now lives in the merged
                                // entry.
                                if(!(symbolRemoveRichText.size()==0) && symbolRemoveRichText.size()>=lastSymboleIndex){
                                    symbolRemoveRichText.set(lastSymboleIndex-1,String.join("",variableString));
                                    symbol.set(lastSymboleIndex-1,"$$ \\Large "+String.join("",variableString)+" $$");
                                    symbol.remove(lastSymboleIndex);

                                }else{
                                    symbolRemoveRichText.add(String.join("",variableString));

                                }
                            }
                        }
                    }
                }
            }
        }
        //將x前面的數字係數與x相乘合併
        for(int i=0;i<symbolRemoveRichText.size();i++){
            // The scan starts at index 2, so an x term at index 1 is left as is; a numeric entry
            // before an x term, with or without a leading minus, is combined with it through
            // equationOperation using "×" and entry i is dropped from both lists.
            if(i>1 && symbolRemoveRichText.get(i).toString().contains("x")){
                Log.i("vito","inputSymbolExplain: "+isNumeric(symbolRemoveRichText.get(i-1).toString())+", 2="+isNumeric(symbolRemoveRichText.get(i-1).toString().replaceFirst("-","")));
                if(i-1 >=0 && (isNumeric(symbolRemoveRichText.get(i-1).toString()) || isNumeric(symbolRemoveRichText.get(i-1).toString().replaceFirst("-","")))){
                    String temp=equationOperation(symbolRemoveRichText.get(i-1).toString(),symbolRemoveRichText.get(i).toString(),"×");
                    symbolRemoveRichText.set(i-1,temp);
                    symbolRemoveRichText.remove(i);
                    // The rendered form turns the stored "--" back into a single minus.
                    symbol.set(i-1,"$$ \\Large "+temp.replace("--","-")+" $$");
                    symbol.remove(i);
                }
            }
        }
    }
    /**
     * Rebuilds all parse state from inputSymbol on each call. Returns false whenever checkGrammar
     * returns true, which this code treats as a rejected entry, and true once evaluation has run.
     */
    protected boolean getResult(){
        isNeedFlashRusult2=false;


        // symbol must be refilled because a previous parse shrank it as tokens merged.
        symbol.clear();
        for(Object s:inputSymbol){
            symbol.add(s);

        }
        processText=null;
        // The unparsed entry is recorded as the first process step.
        setProcessText(String.join("",symbol));
        symbolRemoveRichText.clear();
        // Only equation mode checks the raw tokens; both modes check the parsed list after
        // inputSymbolExplain.
        if(isEquationEnable && checkGrammar()){

            return false;
        }
        //處理次方的問題，並將算式拆成正確的區塊
        inputSymbolExplain(inputSymbol);


        if(checkGrammar()){//再次檢查算式
            return false;
        }

        // Runs only on a parsed list that has passed the second grammar check.
        optimizeSymbolList();

        //開始計算算式
        if(isEquationEnable){//如果是方程式模式，會執行此區塊
            equationCala();
        }else{
            generalCala();
        }
        return true;
    }
    /**
     * Reduces symbolRemoveRichText to a final value, handling one innermost parenthesised group
     * per pass before the remaining flat expression.
     */
    private void generalCala(){
        // The only exits are one token left or the two-token case below, so each pass must shrink
        // symbolRemoveRichText.
        while(symbolRemoveRichText.size()>1){
            Log.i("vito","generalCala: test = "+symbolRemoveRichText.contains("("));
            if(symbolRemoveRichText.contains("(")){//執行括號內的運算
                //確認哪些物件在區間內
                ArrayList tempSymbol=new ArrayList<String>();
                int leftSymboleIndex=0;
                // Each "(" resets the collected tokens and the scan stops at the first ")", so the
                // innermost group is taken: in "(1+(2×3))" it collects 2, ×, 3 with
                // leftSymboleIndex 3.
                for(int i=0 ;i<symbolRemoveRichText.size();i++){
                    if("(".equals(symbolRemoveRichText.get(i))){
                        //如果在座標i找到左括號，會重置tempSymbol(確保可以找到最內層的括號)
                        tempSymbol.clear();
                        leftSymboleIndex=i;
                    }else if(")".equals(symbolRemoveRichText.get(i))){
                        break;
                    }else{
                        tempSymbol.add(symbolRemoveRichText.get(i));
                    }
                }
                //把括號內的算式依照解題順序運算
                Log.i("vito","generalCala: ()="+String.join("",tempSymbol));
                // leftSymboleIndex+1 is the list index of the group's first token.
                MathematicalOperation(tempSymbol,leftSymboleIndex+1);
            }else{
                //執行解題順序運算
                MathematicalOperation(symbolRemoveRichText,0);
            }
            // The loop stops once two entries remain; if the second holds a power, e.g. "5" and
            // "^{2}", it is joined into "5^{2}" in both lists and worked out below.
            if(symbolRemoveRichText.size()==2){
                if(symbolRemoveRichText.get(1).toString().contains("^")){//若最後可以再次執行指數運算，則執行此區塊
                    symbolRemoveRichText.set(0,symbolRemoveRichText.get(0).toString()+symbolRemoveRichText.get(1));
                    symbol.set(0,symbol.get(0).toString()+symbol.get(1));
                    symbolRemoveRichText.remove(1);
                    symbol.remove(1);
                }
                break;
            }else{//還有括號或多餘的算式，執行此區塊
                // Each unfinished pass records the current rendered list, through bigToE, as one
                // more process step.
                setProcessText(bigToE(symbol));
            }

        }
        // A power left as the only token, such as "2^{3}", is handed to calcSingleIndex and its
        // value shown as the last step.
        if(symbolRemoveRichText.size()==1 && symbolRemoveRichText.get(0).toString().contains("^")){
            calcSingleIndex(symbolRemoveRichText.get(0).toString(),0);
            setProcessText(bigToE(symbol));
        }
    }
    /**
     * Rewrites the equation only when it can neither be solved by taking a square root nor is
     * already in simplest quadratic form, then picks a solver from the powers of x in the joined
     * plain list.
     */
    private void equationCala(){
        //判斷是否可以開平方，或是否已是最簡的二次方程式
        if(!canOpenSquare() && !isSimplestTwoXEquation()){
            // Reached only when canOpenSquare and isSimplestTwoXEquation both return false.
            if(isTwoXEquation()){
                //處理有兩種x的方程式

                preOptimize();

                // Matches a product or quotient of two parenthesised x groups, e.g. "(x+1)(x--2)";
                // the matcher runs over a string built once, so removeTwoParentheses is called
                // once per match found in that snapshot.
                Pattern pattern2 = Pattern.compile("\\(.*x.*\\)\\(.*x.*\\)|\\(.*x.*\\)×\\(.*x.*\\)|\\(.*x.*\\)÷\\(.*x.*\\)");
                Matcher matcher2 = pattern2.matcher(String.join("", symbolRemoveRichText));
                while (matcher2.find()){
                    removeTwoParentheses();

                    Log.i("vito", "equationOptimize: " + matcher2.group(0));
                }

                // Matches squared binomials such as "(2x+3)^{2}" or "({-x--1)^{2}": an optionally
                // signed first term, then "+" or "--", then a term with x or a number.
                pattern2=Pattern.compile("\\((x|\\d+x|-x|-\\d+x|\\{-x|\\{-\\d+x|\\d+)(\\+|--)(x|\\d+x|\\d+)\\)\\^\\{2\\}");
                matcher2 = pattern2.matcher(String.join("", symbolRemoveRichText));
                while (matcher2.find()){//處理(ax+b)^{2}形式的平方項
                    int matchSymbal=-1;
                    // Only the first entry containing the squared term is used.
                    for(int i=0;i<symbolRemoveRichText.size();i++){
                        //找出含有此平方項的物件
                        if(symbolRemoveRichText.get(i).toString().contains(matcher2.group(0))){
                            matchSymbal=i;
                            break;
                        }
                    }
                    if(matchSymbal!=-1){
                        if(matcher2.group(0).equals(symbolRemoveRichText.get(matchSymbal))){
                            twoXFactorization(matchSymbal, matcher2.group(0));//展開平方項
                        }else{
                            //物件中除了平方項還有其他內容時，先將其他內容拆成獨立的物件
                            String result1=symbolRemoveRichText.get(matchSymbal).toString().replace(matcher2.group(0),"");
                            symbolRemoveRichText.add(matchSymbal,result1);
                            symbol.add(matchSymbal,"$$ \\Large "+result1.replace("{","")+" $$");
                            ++matchSymbal;

                            twoXFactorization(matchSymbal, matcher2.group(0));//展開平方項
                        }
                    }
                    Log.i("vito", "equationOptimize: " + matcher2.group(0));
                }
                equationOptimize();

            }else{
                //處理只有一種x的方程式
                equationOptimize();
            }


        }
        //判斷是幾次方的方程式，並選擇對應的解法
        if(String.join("",symbolRemoveRichText).contains("xxx") || String.join("",symbolRemoveRichText).contains("x^3")){
            // Tested before the quadratic case because "xxx" also contains "xx".
            calaThreeXEquation();
        }else if(String.join("",symbolRemoveRichText).contains("xx")|| String.join("",symbolRemoveRichText).contains("x^{2}")|| canOpenSquare()){
            calaTwoXEquation();
        }else if(String.join("",symbolRemoveRichText).contains("x")){
            // Reached only with no cubic or quadratic marker; if the list holds no x at all, no
            // solver runs.
            calaOneXEquation();
        }
    }

/*
 * Simplifies a tokenized expression held in two parallel lists: symbolRemoveRichText holds plain
 * tokens, and symbol holds the same tokens wrapped as LaTeX for display. optimizeTwoXEquation
 * works in three passes: parenthesized groups without x first, then × and ÷, then + and the "--"
 * minus token. Each pass rewrites both lists in place and refreshes the shown text through
 * setProcessText(bigToE(symbol)). Terms containing x are merged by equationOperation, which
 * returns "NG" when it cannot merge them.
 */
    /**
     * 先除乘後加減
     */
    private void optimizeTwoXEquation() {
        int x = 0;
        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            if ("(".equals(symbolRemoveRichText.get(i))) {
                equationPolynomialList.clear();
                // Remembers the latest "(" so that x + 1 is the index of the group's first token
                // when it is evaluated.
                x = i;
            } else if (")".equals(symbolRemoveRichText.get(i))) {
                String s = String.join("", equationPolynomialList);
                if (s.contains("x")) {
                    Log.i("vito", "equationOptimize: ");
                } else {
                    MathematicalOperation(equationPolynomialList, x + 1);
                    setProcessText(bigToE(symbol));
                    equationPolynomialList.clear();
                    // The group has been collapsed and the list shortened, so the scan restarts;
                    // after the loop increment i is 0. Groups containing x are skipped and the
                    // scan simply continues.
                    i = -1;
                }
            } else {
                equationPolynomialList.add(symbolRemoveRichText.get(i));
            }
        }

        Log.i("vito", "dirtOpenSquareWay: ");
        boolean b = false;
        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            if ("×".equals(symbolRemoveRichText.get(i)) ||
                    "÷".equals(symbolRemoveRichText.get(i))) {

                // Relies on an operator never being the first or last token, since both neighbours
                // are read unchecked.
                String firstNum = symbolRemoveRichText.get(i - 1).toString();
                String lastNum = symbolRemoveRichText.get(i + 1).toString();

                if (!firstNum.contains("x") && lastNum.contains("x") && "÷".equals(symbolRemoveRichText.get(i))) {
                    // a number divided by an x term is left as it is
                } else if (firstNum.contains("x") || lastNum.contains("x")) {
                    String value = equationOperation(firstNum, lastNum, symbolRemoveRichText.get(i).toString());
                    if (!"NG".equals(value)) {
                        symbolRemoveRichText.set(i - 1, value);
                        symbol.set(i - 1, "$$ \\Large " + value + " $$");
                        // The higher index is removed first so the lower one is not shifted; for
                        // [2x, ×, 3] the result goes to index 0, then indexes 2 and 1 are dropped.
                        symbolRemoveRichText.remove(i + 1);
                        symbolRemoveRichText.remove(i);
                        symbol.remove(i + 1);
                        symbol.remove(i);
                        i--;
                    }
                } else {
                    basicMathematicalOperation(symbolRemoveRichText.get(i).toString(), i);
                    // Restarts the scan from the beginning, and b records that the display needs a
                    // refresh after the loop.
                    i = -1;
                    b = true;
                }
            }
        }
        if (b) {
            setProcessText(bigToE(symbol));
        }

        b = false;
        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            if ("+".equals(symbolRemoveRichText.get(i)) || "--".equals(symbolRemoveRichText.get(i))) {
                String firstNum = symbolRemoveRichText.get(i - 1).toString();
                String lastNum = symbolRemoveRichText.get(i + 1).toString();
                String add = symbolRemoveRichText.get(i).toString();
                // after a preceding minus the sign of this operation is flipped
                if (i > 1 && "--".equals(symbolRemoveRichText.get(i - 2).toString())) {
                    if (!"--".equals(add)) {
                        if ("+".equals(add)) {
                            add = "--";
                        }
                    } else {
                        add = "+";
                    }
                }
                if (firstNum.contains("x") && lastNum.contains("x")) {
                    String value = equationOperation(firstNum, lastNum, add);
                    // Besides "NG", an empty result also leaves the tokens unchanged.
                    if (!"NG".equals(value) && !"".equals(value)) {
                        // a negative result after that minus is added instead, as "a--b+c" gives "a+2x"
                        if (value.startsWith("-") && !add.equals(symbolRemoveRichText.get(i))) {
                            symbolRemoveRichText.set(i - 2, "+");
                            symbol.set(i - 2, "$$ \\Large + $$");
                            value = value.substring(1);
                        }
                        symbolRemoveRichText.set(i - 1, value);
                        symbol.set(i - 1, "$$ \\Large " + value + " $$");
                        symbolRemoveRichText.remove(i + 1);
                        symbolRemoveRichText.remove(i);
                        symbol.remove(i + 1);
                        symbol.remove(i);
                        i--;
                    }
                } else if (firstNum.contains("x") || lastNum.contains("x")) {
                    // a number and an x term are left as they are
                } else {
                    basicMathematicalOperation(add, i);
                    i = -1;
                    b = true;
                }
            }
        }
        if (b) {
            setProcessText(bigToE(symbol));
        }
    }

/*
 * Solves a quadratic equation by taking square roots directly, and records every step for display.
 * The work happens on two parallel lists that share slot positions: 0 is the left side, 1 is "=",
 * and 2 is the right side. symbolRemoveRichText holds plain working text in its own notation:
 * "a//b" for a fraction, "[a,-a]" for a plus/minus pair, and "sqrt{n}" for a root. symbol holds
 * the matching LaTeX for each slot. After each change, bigToE and setProcessText redisplay symbol.
 * The steps run in this order: move terms so only the square stays on the left, divide by its
 * coefficient, check the sign, take the root, move the constant across, divide by the coefficient
 * of x, and then build x_1 and x_2 into slot 0 of symbol.
 */
    /**
     * 用直接开平方法解一元二次方程
     */
    private void dirtOpenSquareWay() {
        ArrayList open = new ArrayList();
        // When canOpenSquare is false, the method does nothing and leaves both lists untouched.
        if (canOpenSquare()) {
            //优化开根数据格式
            optimizeTwoXEquation();
            isRemoveParentheses = false;
            //把不含平方式的项移到右边
            while (isHaveLableOnLeft()) {
                // equationSort runs over the whole token range. Its result decides whether
                // anything changed, so the working is redisplayed only when it returns true.
                if (equationSort(0, symbolRemoveRichText.size() - 1)) {
                    //每次重新计算后重新显示过程
                    setProcessText(bigToE(symbol));
                }
                //除数为0时直接返回
                if (isDivisorEqualZero()) {
                    return;
                }
                // Normalizes again after each move so that isHaveLableOnLeft checks the rewritten
                // form. Without this the loop could keep seeing a term that is already gone.
                optimizeTwoXEquation();
            }
            //左边为平方式而右边为负数时，此方程无解，直接返回结果
            if (symbolRemoveRichText.size() == 3) {
                // Runs only for the bracketed-square form with exactly one "=" slot. isRE ends up
                // true when the left side cannot be negative but the right side is.
                if (symbolRemoveRichText.get(0).toString().matches(".*\\(.*x.*\\)\\^\\{2\\}.*") && "=".equals(symbolRemoveRichText.get(1))) {
                    boolean isRE = false;
                    if (symbolRemoveRichText.get(2).toString().contains("-")) {
                        // Inside this branch the sign of the whole left side comes from the
                        // coefficient. For "3x^{2}" the text left after removing x^{2} is "3",
                        // which has no minus sign, so the left side is non-negative.
                        if (symbolRemoveRichText.get(0).toString().matches(".*x\\^\\{2\\}.*")) {
                            //不带括号的形式，看x^{2}前系数的符号
                            if (symbolRemoveRichText.get(0).toString().replace("x^{2}", "").contains("-")) {
                                //系数为负数，两边同号，所以isRE是false
                                isRE = false;
                            } else {
                                //系数非负，左边非负而右边为负数，所以isRE是true
                                isRE = true;
                            }
                        } else {
                            //带括号的形式如-(x+5)^{2}，看括号前系数的符号
                            if (symbolRemoveRichText.get(0).toString().matches(".*\\(.*x.*\\)\\^\\{2\\}.*")
                                    && symbolRemoveRichText.get(0).toString().replaceAll("\\([^)]*x.*\\)\\^\\{2\\}", "").contains("-")) {
                                //系数为负数，两边同号，所以isRE是false
                                isRE = false;
                            } else {
                                //系数为非负数，所以isRE是true
                                isRE = true;
                            }
                        }
                        // A right side still holding a power is evaluated first, because a minus
                        // sign inside "^" text does not prove the value is negative. If the result
                        // has no minus sign, the no-solution flag is cleared.
                        if (symbolRemoveRichText.get(2).toString().contains("^")) {
                            String newSymbolTwo = calcSingleIndex(symbolRemoveRichText.get(2).toString());
                            //算出幂后右边不再是负数
                            if (!newSymbolTwo.contains("-")) {
                                isRE = false;
                            }
                            symbolRemoveRichText.set(2, newSymbolTwo);
                            // Both lists are updated together so that slot 2 keeps the same value
                            // in plain and LaTeX form.
                            symbol.set(2, "$$ \\Large " + newSymbolTwo + " $$");
                            //每次重新计算后重新显示过程
                            setProcessText(bigToE(symbol));
                        }
                        if (isRE) {
                            // The joined tokens are split on "=" to get the left-side text for the
                            // message. The message then reports that there is no solution.
                            Toast t = Toast.makeText(MainActivity.this, String.join("", symbolRemoveRichText).split("=")[0]
                                    + "为负数" + symbolRemoveRichText.get(2) + "，所以此方程无解...", Toast.LENGTH_LONG);
                            t.show();
                            resultText.setText("结果:负数不能开方, 此方程无解:");
                            result.setText(bigToE(symbol));
                            isCalcSucess = false;
                            return;
                        }
                    }
                }
            }
            //左边是 a(x+b)^{2} 或 ax^{2} 时，两边同除以系数a
            String canOpenSquareEquation_value0 = "";
            // Normalized coefficient used as the divisor, such as "-2", "-1" or "1".
            String canOpenSquareEquation_term = ""; //2或者-3
            if (symbolRemoveRichText.get(0).toString().contains("x") && symbolRemoveRichText.get(0).toString().contains("^{2}")) {
                boolean isCanOpenSquareEquation = true;
                // Unbracketed form. For "(-2)x^{2}", removing x^{2} leaves "(-2)", which becomes
                // the term "-2" once the brackets are stripped.
                if (symbolRemoveRichText.get(0).toString().matches(".*x\\^\\{2\\}.*")) {
                    //不带括号的形式，取x^{2}前的系数
                    String temp = symbolRemoveRichText.get(0).toString().replace("x^{2}", "");
                    // An empty remainder means the coefficient is 1, so no division step is shown.
                    if ("".equals(temp)) {
                        //系数为1，不需要除
                        canOpenSquareEquation_term = "1";
                        isCanOpenSquareEquation = false;
                    } else {
                        // These spellings are all treated as a coefficient of -1.
                        if ("-".equals(temp) || "{-".equals(temp) || "(-1)".equals(temp) || "--1".equals(temp) || "(--1)".equals(temp)) {
                            canOpenSquareEquation_term = "-1";
                        } else {
                            canOpenSquareEquation_term = temp.replace("(", "").replace(")", "").replace("{", "");
                        }
                    }
                    canOpenSquareEquation_value0 = temp;
                } else {
                    //带括号的形式如-(x+5)^{2}，取括号前的系数
                    if (symbolRemoveRichText.get(0).toString().matches(".*\\(.*x.*\\)\\^\\{2\\}.*")) {
                        // Bracketed form. For "2(x-1)^{2}" the regex removes "(x-1)^{2}", and the
                        // remainder "2" becomes the coefficient.
                        String temp = symbolRemoveRichText.get(0).toString().replaceAll("\\([^)]*x.*\\)\\^\\{2\\}", "");
                        if ("".equals(temp)) {
                            //系数为1，不需要除
                            canOpenSquareEquation_term = "1";
                            isCanOpenSquareEquation = false;
                        } else {
                            if ("-".equals(temp) || "{-".equals(temp) || "(-1)".equals(temp) || "--1".equals(temp) || "(--1)".equals(temp)) {
                                canOpenSquareEquation_term = "-1";
                            } else {
                                canOpenSquareEquation_term = temp.replace("(", "").replace(")", "").replace("{", "");
                            }
                        }
                        canOpenSquareEquation_value0 = temp;
                    }
                }
                // The flag is false only when the coefficient was found to be 1.
                if (isCanOpenSquareEquation) {
                    // Both sides are divided by the coefficient; -1 only flips the sign of the right side.
                    if (isNumeric(canOpenSquareEquation_term.replace("-", "").replaceFirst("\\.|//", ""))) {
                        symbolRemoveRichText.set(0, symbolRemoveRichText.get(0).toString().replaceFirst(Pattern.quote(canOpenSquareEquation_value0), ""));
                        // The "÷" operation keeps an exact fraction. Its "n//d" result is shown as
                        // \frac{n}{d}. For example, if 8 ÷ 3 returns "8//3", the display becomes
                        // \frac{8}{3}.
                        String rightValue = FractionalCalc(symbolRemoveRichText.get(2).toString().replace("{", "").replace("}", ""), canOpenSquareEquation_term, "÷");
                        symbolRemoveRichText.set(2, rightValue);
                        symbol.set(0, "$$ \\Large " + symbolRemoveRichText.get(0).toString().replace("--", "-") + " $$");
                        //结果是分数时用\\frac显示
                        if (rightValue.contains("//")) {
                            symbol.set(2, "$$ \\Large \\frac{"+rightValue.split("//")[0]+"}{"+rightValue.split("//")[1]+"} $$");
                        }else{
                            symbol.set(2, "$$ \\Large " + rightValue + " $$");
                        }
                        setProcessText(bigToE(symbol));
                    }
                }
            }
            //左边只有含x的一项而右边为0时，解为x=0，直接返回结果
            if (symbolRemoveRichText.size() == 3) {
                if (!symbolRemoveRichText.get(0).toString().matches(".*(\\+|--).*") && symbolRemoveRichText.get(0).toString().contains("x")) {
                    if ("=".equals(symbolRemoveRichText.get(1)) && "0".equals(symbolRemoveRichText.get(2))) {
                        symbol.set(0, "$$ \\Large x  = 0 $$");
                        // Slot 2 is removed before slot 1 so that index 1 still points at "=" when
                        // it is removed. The plain list follows, so that calaTwoXEquation does not
                        // hand the solved equation to twoXFormulaWay.
                        symbol.remove(2);
                        symbol.remove(1);
                        symbolRemoveRichText.set(0, "x=0");
                        symbolRemoveRichText.remove(2);
                        symbolRemoveRichText.remove(1);
                        setProcessText(bigToE(symbol));
                        return;
                    }
                }
            }
            //=右边的数字如果是负数则无解
            String rightNumber = String.join("", symbolRemoveRichText).split("=")[1];
            //右边分数开方后的分子和分母
            String numerator = "";
            String denominator2 = "";
            // Any minus sign here means the square equals a negative number, so the solve stops
            // with no real solution.
            if (rightNumber.contains("-")) {
                Toast t = Toast.makeText(MainActivity.this, String.join("", symbolRemoveRichText).split("=")[0]
                        + "为负数" + rightNumber + "，所以此方程无解...", Toast.LENGTH_LONG);
                t.show();
                resultText.setText("结果:负数不能开方, 此方程无解:");
                result.setText(bigToE(symbol));
                isCalcSucess = false;
                return;
            } else {
                //1.右边是数字时，直接开方
                String sqrtNumber;
                String waitString = "";
                // Integers and decimals are rooted directly with BigDecimal. A fraction "n//d" is
                // handled by the later branch.
                if (isNumeric(rightNumber) || rightNumber.contains(".")) {
                    sqrtNumber = rightNumber;
                    waitString = bigDecimalSqrt(new BigDecimal(sqrtNumber));
                    //如果开方结果是一个整数
                    if (isNumeric(waitString)) {
                        // Removes the square and its outer brackets from the left, so "(x+5)^{2}"
                        // becomes "x+5". Only the first "(" and the last ")" are removed, so inner
                        // brackets stay.
                        String leftValue = symbolRemoveRichText.get(0).toString().replace("^{2}", "").replaceFirst("\\(", "");
                        leftValue = replaceLast(leftValue,"\\)","");
                        symbolRemoveRichText.set(0, leftValue);
                        // A root of 0 gives one value, so the "[0,-0]" pair is not built.
                        if ("0".equals(waitString)) {
                            //右边是0，取消 [0,-0]这种格式
                            symbolRemoveRichText.set(2, "0");
                        } else {
                            //正负平方根
                            symbolRemoveRichText.set(2, "[" + waitString + ",-" + waitString + "]");
                        }
                        leftValue = symbol.get(0).toString().replace("^{2}", "").replaceFirst("\\(", "");
                        leftValue = replaceLast(leftValue,"\\)","");
                        symbol.set(0, leftValue);
                        if ("0".equals(waitString)) {
                            //右边是0，取消 [0,-0]这种格式
                            symbol.set(2, "$$ \\Large 0 $$");
                        } else {
                            symbol.set(2, "$$ \\Large \\pm" + waitString + " $$");
                        }
                        //每次重新计算后重新显示过程
                        setProcessText(bigToE(symbol));
                    } else if (waitString.contains(".")) {
                        //2.开不尽时保留根号
                        String leftValue = symbolRemoveRichText.get(0).toString().replace("^{2}", "").replaceFirst("\\(", "");
                        leftValue = replaceLast(leftValue,"\\)","");
                        symbolRemoveRichText.set(0, leftValue);
                        //正负平方根
                        symbolRemoveRichText.set(2, "[sqrt{" + rightNumber + "}]");
                        leftValue = symbol.get(0).toString().replace("^{2}", "").replaceFirst("\\(", "");
                        leftValue = replaceLast(leftValue,"\\)","");
                        symbol.set(0, leftValue);
                        //正负平方根
                        symbol.set(2, "$$ \\Large \\pm\\sqrt{" + rightNumber + "} $$");
                        //每次重新计算后重新显示过程
                        setProcessText(bigToE(symbol));
                    }
                } else if (rightNumber.contains("//")) {
                    //3.右边是分数时，分子、分母分别开方
                    String numeratorValue = rightNumber.split("//")[0];
                    String denominatorValue = rightNumber.split("//")[1];
                    numerator = bigDecimalSqrt(new BigDecimal(numeratorValue));
                    // An irrational root is rewritten in a\sqrt{b} form using the coefficient and
                    // radicand pair that sqrtN returns. A coefficient of 1 is not written.
                    if (numerator.contains(".")) {
                        //开不尽时化为 a\sqrt{b} 的形式
                        String coefficient = sqrtN(new BigDecimal(numeratorValue)).get(0).toString();
                        String radicand = sqrtN(new BigDecimal(numeratorValue)).get(1).toString();
                        if (!"1".equals(coefficient)) {
                            numerator = coefficient + "\\sqrt{" + radicand + "}";
                        } else {
                            numerator = "\\sqrt{" + radicand + "}";
                        }
                    }
                    denominator2 = bigDecimalSqrt(new BigDecimal(denominatorValue));
                    if (denominator2.contains(".")) {
                        //开不尽时化为 a\sqrt{b} 的形式
                        String coefficient = sqrtN(new BigDecimal(denominatorValue)).get(0).toString();
                        String radicand = sqrtN(new BigDecimal(denominatorValue)).get(1).toString();
                        if (!"1".equals(coefficient)) {
                            denominator2 = coefficient + "\\sqrt{" + radicand + "}";
                        } else {
                            denominator2 = "\\sqrt{" + radicand + "}";
                        }
                    }
                    String leftValue = symbolRemoveRichText.get(0).toString().replace("^{2}", "").replaceFirst("\\(", "");
                    leftValue = replaceLast(leftValue,"\\)","");
                    symbolRemoveRichText.set(0, leftValue);
                    leftValue = symbol.get(0).toString().replace("^{2}", "").replaceFirst("\\(", "");
                    leftValue = replaceLast(leftValue,"\\)","");
                    symbol.set(0, leftValue);
                    //正负平方根
                    symbolRemoveRichText.set(2, "[" + numerator + "//" + denominator2 + ",-" + numerator + "//" + denominator2 + "]");
                    symbol.set(2, "$$ \\Large \\pm\\frac{" + numerator + "}{" + denominator2 + "} $$");
                    //每次重新计算后重新显示过程
                    setProcessText(bigToE(symbol));
                    // Rationalizes the denominator. Multiplying c\sqrt{r} by \sqrt{r} gives c×r,
                    // so the new denominator is coefficient × radicand. The numerator is
                    // multiplied by \sqrt{r} as well.
                    if (denominator2.contains("sqrt")) {
                        //分母有根号时，分子分母同乘以分母的根号部分
                        String denominatorCoefficient = sqrtN(new BigDecimal(denominatorValue)).get(0).toString();
                        String denominatorRadicand = sqrtN(new BigDecimal(denominatorValue)).get(1).toString();
                        denominator2 = basicMathematicalOperation(denominatorCoefficient, denominatorRadicand, "×");
                        // An irrational numerator takes the extra factor inside its own root, so
                        // its radicand is multiplied by r. A whole numerator just has \sqrt{r}
                        // appended.
                        if (numerator.contains("sqrt")) {
                            String numeratorCoefficient = sqrtN(new BigDecimal(numeratorValue)).get(0).toString();
                            String numeratorRadicand = basicMathematicalOperation(denominatorRadicand,
                                    sqrtN(new BigDecimal(numeratorValue)).get(1).toString(), "×");
                            if (!"1".equals(numeratorCoefficient)) {
                                numerator = numeratorCoefficient + "\\sqrt{" + numeratorRadicand + "}";
                            } else {
                                numerator = "\\sqrt{" + numeratorRadicand + "}";
                            }
                        } else {
                            numerator = numerator + "\\sqrt{" + denominatorRadicand + "}";
                        }
                        symbolRemoveRichText.set(2, "[" + numerator + "//" + denominator2 + ",-" + numerator + "//" + denominator2 + "]");
                        symbol.set(2, "$$ \\Large \\pm\\frac{" + numerator + "}{" + denominator2 + "} $$");
                        //每次重新计算后重新显示过程
                        setProcessText(bigToE(symbol));
                    }
                }
            }
            
            Log.i("vito", "dirtOpenSquareWay: ");
            //把左边的常数项移到右边
            String leftMold = symbolRemoveRichText.get(0).toString();
            String plusIndex = null;
            //逐字符拆分左边各项
            for (int i = 0; i < leftMold.length(); i++) {
                // At a "+" that follows the x-term, the term after the "+" is taken. For a left of
                // "x+3" and a right of "[2,-2]", the right becomes "[2,-2]-3" and the left becomes
                // "x".
                if (leftMold.charAt(i) == '+') {
                    //+号在x后面时，取+号后的项
                    if (plusIndex.contains("x")) {
                        plusIndex = leftMold.split("\\+")[1];
                    }
                    //移项后变号
                    if (plusIndex.contains("-")) {
                        // When the right side is exactly 0, the moved term replaces it, so the
                        // result is "-3" rather than "0-3".
                        if ("0".equals(symbolRemoveRichText.get(2))) {
                            symbolRemoveRichText.set(2, plusIndex.replace("-", ""));
                            symbol.set(2, "$$ \\Large " + plusIndex.replace("-", "") + " $$");
                        } else {
                            symbolRemoveRichText.set(2, symbolRemoveRichText.get(2) + "+" + plusIndex.replace("-", ""));
                            symbol.set(2, symbol.get(2) + "$$ \\Large +" + plusIndex.replace("-", "") + " $$");
                        }
                    } else {
                        if ("0".equals(symbolRemoveRichText.get(2))) {
                            symbolRemoveRichText.set(2, "-" + plusIndex);
                            symbol.set(2, "$$ \\Large -" + plusIndex + " $$");
                        } else {
                            symbolRemoveRichText.set(2, symbolRemoveRichText.get(2) + "-" + plusIndex);
                            symbol.set(2, symbol.get(2) + "$$ \\Large -" + plusIndex + " $$");
                        }
                    }
                    //从左边去掉该项
                    leftMold = leftMold.replace("+" + plusIndex, "").replace(plusIndex + "+", "");
                    symbolRemoveRichText.set(0, leftMold);
                    String symbolLeft = symbol.get(0).toString().replace("+" + plusIndex, "").replace(plusIndex + "+", "");
                    symbol.set(0, symbolLeft);
                    // Resetting to null marks that no term is being collected. The next "-" then
                    // starts a new negative term.
                    plusIndex = null;
                    //每次重新计算后重新显示过程
                    setProcessText(bigToE(symbol));
                } else if (leftMold.charAt(i) == '-') {
                    // A "-" that starts a term, or that follows "{", opens a new negative term
                    // instead of closing one.
                    if ((plusIndex == null) || ("{".equals(plusIndex))) {
                        plusIndex = "-";
                    } else {
                        // After the x-term, "--" means subtracting a negative value. The part
                        // after "--" is moved to the right as a positive term, and the last
                        // occurrence is removed from the left.
                        if (plusIndex.contains("x")) {
                            //x后面出现连续-号时，取--后的项
                            plusIndex = leftMold.split("--")[1];
                            if (plusIndex.contains("-")) {
                                symbolRemoveRichText.set(2, symbolRemoveRichText.get(2) + "+" + plusIndex.replace("-", ""));
                                symbol.set(2, symbol.get(2) + "$$ \\Large +" + plusIndex.replace("-", "") + " $$");
                            } else {
                                symbolRemoveRichText.set(2, symbolRemoveRichText.get(2) + "+" + plusIndex);
                                symbol.set(2, symbol.get(2) + "$$ \\Large +" + plusIndex + " $$");
                            }
                            leftMold = replaceLast(leftMold, plusIndex, "").replace("--", "");
                            symbolRemoveRichText.set(0, leftMold);
                            String symbolLeft = replaceLast(replaceLast(symbol.get(0).toString(), plusIndex, ""), "-", "");
                            symbol.set(0, symbolLeft);
                        } else {
                            //x前面的项
                            if (plusIndex.contains("-")) {
                                symbolRemoveRichText.set(2, symbolRemoveRichText.get(2) + "+" + plusIndex.replace("-", ""));
                                symbol.set(2, symbol.get(2) + "$$ \\Large +" + plusIndex.replace("-", "") + " $$");
                            } else {
                                symbolRemoveRichText.set(2, symbolRemoveRichText.get(2) + "-" + plusIndex);
                                symbol.set(2, symbol.get(2) + "$$ \\Large -" + plusIndex + " $$");
                            }
                            leftMold = leftMold.replaceFirst(plusIndex, "").replace("--", "-");
                            symbolRemoveRichText.set(0, leftMold);
                            String symbolLeft = symbol.get(0).toString().replaceFirst(plusIndex, "");
                            symbol.set(0, symbolLeft);
                        }
                        plusIndex = null;
                        //每次重新计算后重新显示过程
                        setProcessText(bigToE(symbol));
                    }
                } else {
                    //累积当前项的字符
                    if (plusIndex == null) {
                        plusIndex = String.valueOf(leftMold.charAt(i));
                    } else {
                        plusIndex = plusIndex + leftMold.charAt(i);
                    }
                }
            }
            Log.i("vito", "dirtOpenSquareWay: ");
            //左边不是单独的x时，两边同除以x的系数
            while (!"x".equals(symbolRemoveRichText.get(0).toString().replace("{", ""))) {
                String d = symbolRemoveRichText.get(0).toString().replace("{", "").replace("-x", "-1x").replace("x", "").replace("(", "").replace(")", "");
                symbolRemoveRichText.set(2, symbolRemoveRichText.get(2) + "//" + d);
                symbolRemoveRichText.set(0, "x");
                // The existing right-side LaTeX is stripped of its "$" signs and \Large so it can
                // go inside \frac as plain content.
                String formula1 = symbol.get(2).toString().replaceAll("\\$", "").replaceAll("\\\\Large", "");
                symbol.set(2, "$$ \\Large \\frac{" + formula1 + "}{" + d + "} $$");
                symbol.set(0, "$$ \\Large x $$");
                //每次重新计算后重新显示过程
                setProcessText(bigToE(symbol));
            }
            
            Log.i("vito", "dirtOpenSquareWay: ");
            // Set by branches that rewrite the answer without redisplaying it, or that need one
            // last redisplay. The check at the end of the method uses it.
            boolean isNeedShowMore = false;
            //整理方程的解x1, x2
            String rightValueStr = symbolRemoveRichText.get(2).toString();
            // A "//" means a division by the coefficient of x is still pending, or the root came
            // from a fraction.
            if (rightValueStr.contains("//")) {
                // This case is "[a,-a]b//d", with integer roots and no fractional right side. For
                // "[3,-3]+1//2": nnn is "3,-3", addValStr is "+1" and div is "2".
                if (!rightValueStr.contains("sqrt") && !rightNumber.contains("//")) {
                    //正负a
                    String nnn = rightValueStr.substring(rightValueStr.indexOf("[") + 1, rightValueStr.indexOf("]"));
                    //加的数
                    String addValStr = rightValueStr.substring(rightValueStr.indexOf("]") + 1, rightValueStr.indexOf("//"));
                    //除数
                    String div = rightValueStr.split("//")[1];
                    //分子
                    String newX1 = nnn.split(",")[0] + addValStr;
                    String newX2 = nnn.split(",")[1] + addValStr;
                    symbol.set(0, "$$ \\Large x_1=\\frac{" + newX1 + "}{" + div + "} , x_2=\\frac{" + newX2 + "}{" + div + "} $$");
                    symbol.remove(2);
                    symbol.remove(1);
                    //每次重新计算后重新显示过程
                    setProcessText(bigToE(symbol));
                    //没有加的数且右边为0时，解为x=0
                    if ("".equals(addValStr) && "0".equals(rightNumber)) {
                        symbol.set(0, "$$ \\Large x=0 $$");
                        //每次重新计算后重新显示过程
                        setProcessText(bigToE(symbol));
                        return;
                    }
                    // The "+" is removed before the value is parsed. A "-" stays, so the
                    // BigDecimal sum subtracts correctly.
                    if (addValStr.contains("+")) {
                        addValStr = addValStr.replace("+", "");
                    }
                    //算出分子
                    if (!"".equals(addValStr)) {
                        
                        // For the example above, 3+1 gives 4 and -3+1 gives -2, so the roots show
                        // as \frac{4}{2} and \frac{-2}{2}.
                        newX1 = new BigDecimal(nnn.split(",")[0]).add(new BigDecimal(addValStr)).stripTrailingZeros().toPlainString();
                        newX2 = new BigDecimal(nnn.split(",")[1]).add(new BigDecimal(addValStr)).stripTrailingZeros().toPlainString();
                        //加减操作后重新显示
                        symbol.set(0, "$$ \\Large x_1=\\frac{" + newX1 + "}{" + div + "} , x_2=\\frac{" + newX2 + "}{" + div + "} $$");
                        //每次重新计算后重新显示过程
                        setProcessText(bigToE(symbol));
                    } else {
                        
                        newX1 = new BigDecimal(nnn.split(",")[0]).stripTrailingZeros().toPlainString();
                        newX2 = new BigDecimal(nnn.split(",")[1]).stripTrailingZeros().toPlainString();
                        //加减操作后重新显示
                        symbol.set(0, "$$ \\Large x_1=\\frac{" + newX1 + "}{" + div + "} , x_2=\\frac{" + newX2 + "}{" + div + "} $$");
                        //每次重新计算后重新显示过程
                        setProcessText(bigToE(symbol));
                    }
                    
                    //能算出结果的解直接显示结果，否则保留分数
                    if (isNumeric(divide(newX1, div)) || divide(newX1, div).contains("-")) {
                        if (isNumeric(divide(newX2, div)) || divide(newX2, div).contains("-")) {
                            symbol.set(0, "$$ \\Large x_1=" + divide(newX1, div) + " , x_2=" + divide(newX2, div) + " $$");
                            isNeedShowMore = true;
                        } else {
                            symbol.set(0, "$$ \\Large x_1=" + divide(newX1, div) + " , x_2=\\frac{" + newX2 + "}{" + div + "} $$");
                            isNeedShowMore = true;
                        }
                    } else {
                        if (isNumeric(divide(newX2, div)) || divide(newX2, div).contains("-")) {
                            symbol.set(0, "$$ \\Large x_1=\\frac{" + newX1 + "}{" + div + "} , x_2=" + divide(newX2, div) + " $$");
                            isNeedShowMore = true;
                        }
                    }
                } else {
                    // The default sign for the added term. It is reassigned only in the
                    // sqrt-with-fraction branch.
                    String plusOrMinus = "-";
                    //[sqrt,-sqrt]加了常数项
                    if (rightValueStr.contains("sqrt") && !rightNumber.contains("//")) {
                        isNeedShowMore = true;
                        //正负sqrt
                        String denominator = rightValueStr.substring(rightValueStr.indexOf("[") + 1, rightValueStr.indexOf("]"));
                        //加的数
                        String addValStr = rightValueStr.substring(rightValueStr.indexOf("]") + 1, rightValueStr.indexOf("//"));
                        //除数
                        String div = rightValueStr.split("//")[1];
                        //分子
                        String newX1 = "\\" + denominator + addValStr;
                        String newX2 = "-\\" + denominator + addValStr;
                        symbol.set(0, "$$ \\Large x_1=\\frac{" + newX1 + "}{" + div + "} , x_2=\\frac{" + newX2 + "}{" + div + "} $$");
                        symbol.remove(2);
                        symbol.remove(1);
                    }
                    //右边是分数开方得到的结果
                    else if (rightNumber.contains("//")) {
                        // Nothing was added or divided after the root. The text after "\pm" in the
                        // LaTeX is reused as it is, and the +3 skips those three characters.
                        if (rightValueStr.matches("\\[.*\\]")) {
                            //取symbol第3项\\pm后到最后的$$前的部分
                            String haveFraction = symbol.get(2).toString();
                            String rightNumber2 = haveFraction.substring(haveFraction.indexOf("\\pm") + 3, haveFraction.lastIndexOf("$$"));
                            //直接输出正负结果
                            symbol.set(0, "$$ \\Large x_1=" + rightNumber2 + ", x_2=-" + rightNumber2 + " $$");
                            symbol.remove(2);
                            symbol.remove(1);
                            //每次重新计算后重新显示过程
                            setProcessText(bigToE(symbol));
                        }
                        else if (!rightValueStr.contains("sqrt")) {
                            //正负a
                            String denominator = rightValueStr.substring(rightValueStr.indexOf("[") + 1, rightValueStr.indexOf("]"));
                            //加的数
                            String addValStr = rightValueStr.substring(rightValueStr.indexOf("]") + 1);
                            //除数, 1 when x had no coefficient to divide by
                            String div = "1";
                            if (addValStr.contains("//")) {
                                addValStr = rightValueStr.substring(rightValueStr.indexOf("]") + 1, rightValueStr.lastIndexOf("//"));
                                div = rightValueStr.substring(rightValueStr.lastIndexOf("//") + 2);
                            }

                            //取symbol第3项从\\frac到最后的$$前的部分，把\\pm拆成正负两个解
                            String haveFraction = symbol.get(2).toString();
                            String haveFraction2 = haveFraction.substring(haveFraction.indexOf("\\frac"), haveFraction.lastIndexOf("$$"));
                            String newX1 = haveFraction2.replace("\\pm", "");
                            String newX2 = haveFraction2.replace("\\pm", "-");

                            symbol.set(0, "$$ \\Large x_1=" + newX1 + ", x_2=" + newX2 + " $$");
                            symbol.remove(2);
                            symbol.remove(1);
                            //每次重新计算后重新显示过程
                            setProcessText(bigToE(symbol));

                            if (addValStr.contains("+")) {
                                addValStr = addValStr.replace("+", "");
                            }

                            //算加常数后的分数
                            String sumX1 = FractionalCalc(denominator.split(",")[0], addValStr, "+");
                            String sumX2 = FractionalCalc(denominator.split(",")[1], addValStr, "+");
                            newX1 = "\\frac{"+sumX1.split("//")[0]+"}{"+sumX1.split("//")[1]+"}";
                            newX2 = "\\frac{"+sumX2.split("//")[0]+"}{"+sumX2.split("//")[1]+"}";

                            //加常数后所得的分数替换展示
                            symbol.set(0, "$$ \\Large x_1=\\frac{" + newX1 + "}{" + div + "} , x_2=\\frac{" + newX2 + "}{" + div + "} $$");
                            //每次重新计算后重新显示过程
                            setProcessText(bigToE(symbol));

                            //再除以除数,最后展示
                            newX1 = FractionalCalc(sumX1, div, "÷");
                            newX2 = FractionalCalc(sumX2, div, "÷");
                            newX1 = "\\frac{"+newX1.split("//")[0]+"}{"+newX1.split("//")[1]+"}";
                            newX2 = "\\frac{"+newX2.split("//")[0]+"}{"+newX2.split("//")[1]+"}";
                            symbol.set(0, "$$ \\Large x_1="+newX1+", x_2="+newX2+" $$");
                            //每次重新计算后重新显示过程
                            setProcessText(bigToE(symbol));
                        } else {
                            //[sqrt,-sqrt]+b的情况
                            String denominator = rightValueStr.substring(rightValueStr.indexOf("[") + 1, rightValueStr.indexOf("]"));
                            //加的数
                            String addValStr;
                            //除数
                            String div = "";
                            // The constant may or may not have a divisor after it. Without "//"
                            // after "]", everything after the bracket is the added term and div
                            // stays empty.
                            if (rightValueStr.split("]")[1].contains("//")) {
                                addValStr = rightValueStr.substring(rightValueStr.indexOf("]") + 1, rightValueStr.lastIndexOf("//"));
                                div = rightValueStr.substring(rightValueStr.lastIndexOf("//") + 2);
                            } else {
                                addValStr = rightValueStr.substring(rightValueStr.indexOf("]") + 1);
                            }
                            //把symbol第3项的\\pm拆成正负两个解
                            String haveFraction = symbol.get(2).toString();
                            String haveFraction2 = "$$ \\Large x_1= $$" + haveFraction.replace("\\pm", "");
                            String showX2 = "$$ \\Large x_2= $$" + haveFraction.replace("\\pm", "-");

                            symbol.set(0, haveFraction2 + showX2);
                            symbol.remove(2);
                            symbol.remove(1);
                            //每次重新计算后重新显示过程
                            setProcessText(bigToE(symbol));

                            // The sign is recorded and removed from the constant. With neither "+"
                            // nor "-", plusOrMinus becomes empty, so no operator is written into
                            // the numerator.
                            if (addValStr.contains("+")) {
                                addValStr = addValStr.replace("+", "");
                                plusOrMinus = "+";
                            } else if (addValStr.contains("-")) {
                                addValStr = addValStr.replace("-", "");
                            } else {
                                plusOrMinus = "";//没有加减项
                            }
                            String aaa = denominator.split(",")[0];
                            //带根号时，先化简根号部分
                            if (aaa.contains("sqrt")) {
                                // numerator and denominator2 still hold the strings left by the
                                // fraction-root step. They choose how the first root entry aaa is
                                // rewritten before the constant is added.
                                if (numerator.contains(".") && denominator2.contains(".")) {
                                    aaa = "sqrt{" + basicMathematicalOperation(aaa.split("//")[0].replace("sqrt{", ""), aaa.split("//")[1].replace("}", ""), "×") + "}//" + aaa.split("//")[1].replace("}", "");
                                } else if (!numerator.contains(".") && denominator2.contains(".")) {
                                    String xxbs = aaa.split("//")[1].replace("sqrt{", "").replace("}", "");
                                    if ("1".equals(aaa.split("//")[0])) {
                                        aaa = aaa.split("//")[1] + "//" + xxbs;
                                    } else {
                                        aaa = aaa.split("//")[0] + aaa.split("//")[1] + "//" + xxbs;
                                    }
                                }
                            }
                            // Adds b to num/f over a common denominator: (num ± b·f)/f. For aaa
                            // "sqrt{6}//3" plus "+1", bbb becomes "sqrt{6}+3//3" if the
                            // multiplication returns "3".
                            String bbb = basicMathematicalOperation(addValStr, aaa.split("//")[1], "×"); //b*f
                            bbb = aaa.split("//")[0] + plusOrMinus + bbb + "//" + aaa.split("//")[1];

                            String newX1,newX2;
                            if (denominator2.contains(".")) {
                                // The plain "sqrt" text is turned into LaTeX \sqrt only on this
                                // path.
                                bbb = bbb.replace("sqrt", "\\sqrt");
                                newX1 = "\\frac{" + bbb.split("//")[0] + "}{" + bbb.split("//")[1] + "}";
                                //在分子前面拼接-号
                                newX2 = "\\frac{" + "-" + bbb.split("//")[0] + "}{" + bbb.split("//")[1] + "}";
                            }else{
                                newX1 = "\\frac{" + bbb.split("//")[0] + "}{" + bbb.split("//")[1] + "}";
                                //在分子前面拼接-号
                                newX2 = "\\frac{" + "-" + bbb.split("//")[0] + "}{" + bbb.split("//")[1] + "}";
                            }
                            // An empty div means there was no coefficient division, so the
                            // combined fraction is already the answer.
                            if ("".equals(div)) {
                                //没有除数，直接显示
                                symbol.set(0, "$$ \\Large x_1=" + newX1 + ", x_2=" + newX2 + " $$");
                                //每次重新计算后重新显示过程
                                setProcessText(bigToE(symbol));
                            } else {
                                symbol.set(0, "$$ \\Large x_1=\\frac{" + newX1 + "}{" + div + "} , x_2=\\frac{" + newX2 + "}{" + div + "} $$");
                                //每次重新计算后重新显示过程
                                setProcessText(bigToE(symbol));
                                //两层分母相乘
                                String commonDiv = basicMathematicalOperation(div, bbb.split("//")[1], "×");
                                if (denominator2.contains(".")) {
                                    newX1 = "\\frac{" + bbb.split("//")[0] + "}{" + commonDiv + "}";
                                    //在分子前面拼接-号
                                    newX2 = "\\frac{" + "-" + bbb.split("//")[0] + "}{" + commonDiv + "}";
                                    symbol.set(0, "$$ \\Large x_1=" + newX1 + " , x_2=" + newX2 + " $$");
                                }else{
                                    newX1 = "\\frac{" + bbb.split("//")[0] + "}{" + commonDiv + "}";
                                    //在分子前面拼接-号
                                    newX2 = "\\frac{" + "-" + bbb.split("//")[0] + "}{" + commonDiv + "}";
                                    symbol.set(0, "$$ \\Large x_1=" + newX1 + " , x_2=" + newX2 + " $$");
                                }
                                //每次重新计算后重新显示过程
                                setProcessText(bigToE(symbol));
                            }
                        }
                    }
                }
                
            } else {
                // No pending division. A plain number on the right is already the final x, so the
                // method returns without the final redisplay.
                if (!rightValueStr.contains("sqrt")) {
                    if (isNumeric(rightValueStr) || isNumeric(rightValueStr.replace("-", ""))) {
                        return;
                    }else{
                        // This case is "[a,-a]b". For "[2,-2]-3", the roots become 2+(-3) = -1 and
                        // -2+(-3) = -5. With nothing added, the pair is already final and the
                        // method returns.
                        if(rightValueStr.contains("]")){
                            String nnn = rightValueStr.substring(rightValueStr.indexOf("[")+1,rightValueStr.indexOf("]"));
                            String addValStr = rightValueStr.substring(rightValueStr.indexOf("]")+1);
                            String newX1 = nnn.split(",")[0]+addValStr;
                            String newX2 = nnn.split(",")[1]+addValStr;
                            symbol.set(0, "$$ \\Large x_1="+newX1+ ", x_2="+newX2+" $$");
                            symbol.remove(2);
                            symbol.remove(1);
                            //每次重新计算后重新显示过程
                            setProcessText(bigToE(symbol));
                            if("".equals(addValStr)){
                                return;
                            }
                            if (addValStr.contains("+")) {
                                addValStr = addValStr.replace("+", "");
                            }
                            //算出加上常数项后的值
                            newX1 = new BigDecimal(nnn.split(",")[0]).add(new BigDecimal(addValStr)).stripTrailingZeros().toPlainString();
                            newX2 = new BigDecimal(nnn.split(",")[1]).add(new BigDecimal(addValStr)).stripTrailingZeros().toPlainString();
                            //加减操作后重新显示
                            symbol.set(0, "$$ \\Large x_1="+newX1+ ", x_2="+newX2+" $$");
                            //每次重新计算后重新显示过程
                            setProcessText(bigToE(symbol));
                        }
                    }
                } else {
                    //正负sqrt
                    String nnn = rightValueStr.substring(rightValueStr.indexOf("[") + 1, rightValueStr.indexOf("]"))
                            + rightValueStr.substring(rightValueStr.indexOf("]") + 1);
                    nnn = nnn.replace("sqrt", "\\sqrt");
                    String newX1 = nnn;
                    String newX2 = "-" + nnn;
                    symbol.set(0, "$$ \\Large x_1=" + newX1 + ", x_2=" + newX2 + " $$");
                    symbol.remove(2);
                    symbol.remove(1);
                    //每次重新计算后重新显示过程
                    setProcessText(bigToE(symbol));
                }
            }
            
            //只有结果又被改写过，才再显示一次
            if(isNeedShowMore){
                //每次重新计算后重新显示过程
                setProcessText(bigToE(symbol));
            }
            
            
        }
    }

/*
 * Solves equations in x whose terms are held as token lists, rewriting them step by step and
 * showing every step. symbolRemoveRichText holds plain tokens such as "3x^{2}", "+", "=" or "0".
 * symbol holds LaTeX display strings at the same positions, and equationPolynomialList is a
 * scratch buffer for the tokens inside one pair of parentheses. equationOptimize collapses
 * parentheses and integer products first, calaOneXEquation solves a reduced "kx = c" form, and
 * calaTwoXEquation handles the squared case. After each rewrite, bigToE(symbol) goes to
 * setProcessText, so every intermediate form is displayed.
 */
    /**
     * Reads coefficients a, b and c from the tokens, then walks the quadratic formula: general
     * fraction, fraction with the discriminant, the case chosen by the discriminant's sign, and a
     * reduced result. Each stage overwrites symbol and is shown before the next one starts.
     */
    private void twoXFormulaWay() {
        ArrayList cala = new ArrayList();

        //提取二次项系数a、一次项系数b、常数项c
        String a = "";
        String b = "";
        // c starts as "0", so an equation with no constant term gets c = 0.
        String c = "0";
        for (int i=0;i<symbolRemoveRichText.size();i++){
            // The x^{2} term gives a, with a bare "x^{2}" meaning 1; "3x^{2}" gives "3".
            if (symbolRemoveRichText.get(i).toString().contains("x^{2}")){
                if ("x^{2}".equals(symbolRemoveRichText.get(i))) {
                    a="1";
                }else if (symbolRemoveRichText.get(i).toString().matches("\\{?-x\\^\\{2\\}")) {
                    a="-1";
                }else {
                    a = symbolRemoveRichText.get(i).toString().replace("x^{2}", "");
                }
                if (i > 0 && "--".equals(symbolRemoveRichText.get(i - 1)) && !(a.contains("-"))) {
                    a = "-" + a;
                }
            }else if (symbolRemoveRichText.get(i).toString().contains("x")){
                if ("x".equals(symbolRemoveRichText.get(i))){
                    b="1";
                }else if (symbolRemoveRichText.get(i).toString().matches("\\{?-x")){
                    b="-1";
                }else {
                    b=symbolRemoveRichText.get(i).toString().replace("x","").replace("{","");
                }
                if (i > 0) {
                    // A preceding "--" token marks subtraction, so the sign moves into the
                    // coefficient: "--" followed by "5x" makes b "-5".
                    if ("--".equals(symbolRemoveRichText.get(i - 1)) && !(b.contains("-"))) {
                        b = "-" + b;
                    }
                }

            }else if (!(symbolRemoveRichText.get(i).toString().matches("\\(|\\+|-|--|×|÷|\\)|\\{|\\}|=|0"))){
                c=symbolRemoveRichText.get(i).toString();
                if (i > 0) {
                    if ("--".equals(symbolRemoveRichText.get(i - 1)) && !(c.contains("-"))) {
                        c = "-" + c;
                    }
                }
            }
        }
        // Negative coefficients are wrapped in parentheses, so that concatenation yields
        // "(-5)^{2}" and "×(-2)" rather than sign runs.
        if (a.contains("-"))a="("+a.replace("{","")+")";
        if (b.contains("-"))b="("+b+")";
        if (c.contains("-"))c="("+c+")";

        optimizeFractionnalEnable=true;
        cala.clear();
        // With a=1, b=(-5) and c=6, the string passed on is calcSingleIndex("(-5)^{2}") followed
        // by "-4×1×6". deltaStr must parse as a BigDecimal for the comparisons below.
        cala.add(calcSingleIndex(b + "^{2}") + "-4×" + a + "×" + c);
        String deltaStr = optimizePolynomial((String) cala.get(0));

        optimizeFractionnalEnable=false;

        symbol.set(0,"$$ \\Large x $$");
        symbol.set(1,"$$ \\Large = $$");


        String function = "-" + b + "\\pm\\sqrt{" + b + "^{2}-4×" + a + "×" + c + "}";
        String dem = "2×" + a;
        symbol.set(1, "$$ \\Large = $$");
        symbol.set(2, "$$ \\Large \\frac{" + function + "}{" + dem + "} $$");
        int size = symbol.size();
        // Slots past the fraction are removed from the end backward, so the indices still to be
        // removed stay valid.
        for (int i = size - 1; i >= 3; i--) {
            symbol.remove(i);
        }
        setProcessText(bigToE(symbol));

        String fun0 = "";
        // For a wrapped negative b such as "(-5)", the text between "-" and ")" is -b, giving
        // "5\\pm\\sqrt{...}". A positive "3" gives "-3\\pm...".
        if (b.contains("-")) {
            fun0 = b.substring(b.indexOf("-") + 1, b.indexOf(")"));
            fun0 = fun0 + "\\pm\\sqrt{" + deltaStr + "}";
        } else {
            fun0 = "-" + b + "\\pm\\sqrt{" + deltaStr + "}";
        }
        String dem0 = basicMathematicalOperation("2", a, "×");

        //化简根号部分
        symbol.set(2, "$$ \\Large \\frac{" + fun0 + "}{" + dem0 + "} $$");
        setProcessText(bigToE(symbol));

        //单根/双根/无解
        if (new BigDecimal(deltaStr.split("//")[0]).compareTo(BigDecimal.ZERO) == 0) {
            //单根
            String fun1 = fun0.replace("\\sqrt{" + deltaStr + "}", "{0}");
            symbol.set(2, "$$ \\Large \\frac{" + fun1 + "}{" + dem0 + "} $$");
            setProcessText(bigToE(symbol));


            String numResult1 = fun1.replace("\\pm{0}", "");
            numResult1 = numResult1.replace("{", "");
            String resultTem = "x_1=x_2=\\frac{" + numResult1 + "}{" + dem0 + "}";
            symbol.set(0, "$$ \\Large " + resultTem + ", $$");
            // Index 2 is removed before index 1 so that the second removal still targets the "="
            // slot.
            symbol.remove(2);
            symbol.remove(1);
            setProcessText(bigToE(symbol));

            String op = basicMathematicalOperation(numResult1, dem0, "÷");
            // A "//" in the quotient separates numerator and denominator and is rendered as a
            // \\frac.
            if (op.contains("//")) {
                resultTem = "x_1=x_2=\\frac{" + op.split("//")[0] + "}{" + op.split("//")[1] + "}";
            } else {
                resultTem = "x_1=x_2=" + op;
            }
            symbol.set(0, "$$ \\Large " + resultTem + " $$");
            setProcessText(bigToE(symbol));
        } else if (new BigDecimal(deltaStr.split("//")[0]).compareTo(BigDecimal.ZERO) > 0) {
            //两根
            cala.clear();
            // The two entries are used as the factor outside the root and the radicand left
            // inside. A remaining radicand of "1" means the discriminant is a perfect square.
            String sqrt = "1";
            String num = deltaStr;
            if (isNumeric(deltaStr)) {
                sqrt = sqrtN(new BigDecimal(deltaStr)).get(0).toString();
                num = sqrtN(new BigDecimal(deltaStr)).get(1).toString();
            } else {
                // sqrtN factors whole numbers only, so a decimal or fraction such as 2.25 or 1//9 is
                // rooted part by part, and one with no exact root such as 4.25 stays under the root.
                String[] part = (deltaStr + "//1").split("//");
                String rootN = bigDecimalSqrt(new BigDecimal(part[0]));
                String rootD = bigDecimalSqrt(new BigDecimal(part[1]));
                if (new BigDecimal(rootN).pow(2).compareTo(new BigDecimal(part[0])) == 0 && new BigDecimal(rootD).pow(2).compareTo(new BigDecimal(part[1])) == 0) {
                    sqrt = divide(rootN, rootD);
                    num = "1";
                }
            }
            if ("1".equals(num)) {
                //无根号，正整数
                String fun1 = fun0.replace("\\sqrt{" + deltaStr + "}", sqrt);
                symbol.set(2, "$$ \\Large \\frac{" + fun1 + "}{" + dem0 + "} $$");
                setProcessText(bigToE(symbol));
                String resultTem = "x_1=\\frac{" + fun1.replace("\\pm", "+") + "}{" + dem0 + "}";
                String resultTem2 = "x_2=\\frac{" + fun1.replace("\\pm", "-") + "}{" + dem0 + "}";
                symbol.set(0, "$$ \\Large " + resultTem + "," + resultTem2 + " $$");
                symbol.remove(2);
                symbol.remove(1);
                setProcessText(bigToE(symbol));

                optimizeFractionnalEnable=true;
                String op = optimizePolynomial(fun1.replace("\\pm", "+"));
                String op2 = optimizePolynomial(fun1.replace("\\pm", "-"));
                resultTem = "x_1=\\frac{" + op + "}{" + dem0 + "}";
                resultTem2 = "x_2=\\frac{" + op2 + "}{" + dem0 + "}";

                optimizeFractionnalEnable=false;
                symbol.set(0, "$$ \\Large " + resultTem + "," + resultTem2 + " $$");
                setProcessText(bigToE(symbol));


                op = basicMathematicalOperation(op, dem0, "÷");
                op2 = basicMathematicalOperation(op2, dem0, "÷");
                if (op.contains("//")) {
                    resultTem = "x_1=\\frac{" + op.split("//")[0] + "}{" + op.split("//")[1] + "}";
                } else {
                    resultTem = "x_1=" + op;
                }

                if (op2.contains("//")) {
                    resultTem2 = "x_2=\\frac{" + op2.split("//")[0] + "}{" + op2.split("//")[1] + "}";
                } else {
                    resultTem2 = "x_2=" + op2;
                }

                symbol.set(0, "$$ \\Large " + resultTem + "," + resultTem2 + " $$");
                setProcessText(bigToE(symbol));
            } else {
                //有根号，非平方
                if (!("1".equals(sqrt))) {
                    fun0 = fun0.replace("\\sqrt{" + deltaStr + "}", sqrt + "\\sqrt{" + num + "}");
                    symbol.set(2, "$$ \\Large \\frac{" + fun0 + "}{" + dem0 + "} $$");
                    setProcessText(bigToE(symbol));
                }
                String resultTem1 = "x_1=\\frac{" + fun0.replace("\\pm", "+") + "}{" + dem0 + "}";
                String resultTem2 = "x_2=\\frac{" + fun0.replace("\\pm", "-") + "}{" + dem0 + "}";
                symbol.set(0, "$$ \\Large " + resultTem1 + "," + resultTem2 + " $$");
                symbol.remove(2);
                symbol.remove(1);
                setProcessText(bigToE(symbol));

                // The literal "\\pm" needs four backslashes as a regex. t1 is the -b part and t2
                // is the signed radical part.
                String t1 = fun0.split("\\\\pm")[0];
                String t2 = fun0.split("\\\\pm")[1];

                // The terms are reduced only when -b, the outer factor and 2a are all integers.
                // For example, t1 "4", outer factor "2" and dem0 "2" share 2, which gives x = 2 ±
                // \\sqrt{num}.
                boolean isAllBigMath=isInteger(t1)&&isInteger(sqrt)&&isInteger(dem0);
                if (isAllBigMath){
                    String gcd3=maxGcd3(new BigInteger(t1),new BigInteger(sqrt),new BigInteger(dem0));
                    if (!("1".equals(gcd3))){

                        String t1Final = divide(t1,gcd3);
                        String t2Final ;
                        // A reduced outer factor of ±1 is stripped from t2 by replaceFirst,
                        // leaving the bare radical.
                        if (("1".equals(divide(sqrt,gcd3)))||"-1".equals(divide(sqrt,gcd3))){
                            t2Final =t2.replaceFirst(sqrt,"");
                        }else {
                            t2Final =t2.replaceFirst(sqrt,divide(sqrt,gcd3));
                        }
                        if ("1".equals(divide(dem0,gcd3))){
                            resultTem1="x_1="+t1Final+"\\pm"+t2Final;
                            resultTem2="x_2="+t1Final+"\\pm"+t2Final;

                            resultTem1=resultTem1.replace("\\pm","+");
                            resultTem2=resultTem2.replace("\\pm","-");
                        }else if ("-1".equals(divide(dem0,gcd3))){
                            String temp;
                            if (t1Final.contains("-")){
                                temp=t1Final.replace("-","");
                                resultTem1="x_1="+temp+"\\pm"+t2Final;
                                resultTem2="x_2="+temp+"\\pm"+t2Final;
                            }else {
                                resultTem1="x_1=-"+t1Final+"\\pm"+t2Final;
                                resultTem2="x_2=-"+t1Final+"\\pm"+t2Final;
                            }
                            resultTem1=resultTem1.replace("\\pm","+");
                            resultTem2=resultTem2.replace("\\pm","-");
                        }else {
                            // Any other reduced denominator keeps the fraction form over the
                            // divided denominator.
                            resultTem1 = "x_1=\\frac{" + (t1Final + "\\pm" + t2Final).replace("\\pm","+") + "}{" + dem0.replace(dem0, divide(dem0, gcd3)) + "}";
                            resultTem2 = "x_2=\\frac{" + (t1Final + "\\pm" + t2Final).replace("\\pm","-") + "}{" + dem0.replace(dem0, divide(dem0, gcd3)) + "}";
                        }

                        symbol.set(0, "$$ \\Large " + resultTem1 + "," + resultTem2 + " $$");
                        setProcessText(bigToE(symbol));
                    }
                }
            }
        } else if (new BigDecimal(deltaStr.split("//")[0]).compareTo(BigDecimal.ZERO) < 0) {
            //无解
            symbol.set(0, "$$ \\Large 此方程无解 $$");
            symbol.remove(2);
            symbol.remove(1);
            setProcessText(bigToE(symbol));
            resultText.setText("结果：由于b^2-4ac为负数,所以此方程无解:");
            result.setText("$$ \\Large (" + deltaStr + ") $$");
            isCalcSucess=false;
            Log.i("vito", "twoXFormulaWay: ");
        }
    }

    /**
     * The two checks are independent, so when both hold, both solving paths write to the display
     * one after the other.
     */
    private void calaTwoXEquation() {
        if (canOpenSquare()) {
            dirtOpenSquareWay();
        }
        if (isSimplestTwoXEquation()) {
            twoXFormulaWay();
        }
    }

    /**
     * Solves only an exact three-token form "kx", "=", c where the first token is not a bare "x".
     * It divides c by k and writes x and the quotient back into both lists.
     */
    private void calaOneXEquation() {
        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            Object X = symbolRemoveRichText.get(i);
            if (!(X.toString().contains("x"))) {
                X.toString().contains("=");
            }
        }
        if (symbolRemoveRichText.size() == 3) {
            boolean isxEQ3 = symbolRemoveRichText.get(0).toString().contains("x");
            if (isxEQ3 && ("=".equals(symbolRemoveRichText.get(1))) && !("x".equals(symbolRemoveRichText.get(0)))) {

                String xTem = symbolRemoveRichText.get(0).toString();
                String xTem2=null;
                // "-x" or the parser's "{-x" or "{-x}" gives coefficient -1. Otherwise x is removed,
                // so "4x" gives "4".
                if (xTem.matches("\\{?-x\\}?")){
                    xTem2="-1";
                }else {
                    //获得x的系数
                    if(xTem.contains("x//")){
                        // A fractional coefficient such as "x//3" has x as its numerator, so x
                        // becomes "1" and gives "1//3" instead of an empty numerator.
                        if("x".equals(xTem.split("//")[0])){
                            xTem2 =xTem.replace("x","1");
                        }else {
                            xTem2=xTem.replace("x", "");
                        }
                    }else {
                        xTem2=xTem.replace("x", "");
                    }
                }

                //右侧常数除以x的系数
                String XTem3 = symbolRemoveRichText.get(2).toString();
                // With "4x" and "6", this divides "6" by "4". A result containing "//" is rendered
                // as a fraction.
                XTem3 = basicMathematicalOperation(XTem3, xTem2, "÷");
                symbolRemoveRichText.set(0, "x");
                symbolRemoveRichText.set(2, XTem3);
                symbol.set(0, "$$ \\Large x $$");
                if (XTem3.contains("//")) {
                    symbol.set(2, "$$ \\Large \\frac{" + XTem3.split("//")[0] + "}{" + XTem3.split("//")[1] + "} $$");
                } else {
                    symbol.set(2, "$$ \\Large " + XTem3 + " $$");
                }
                setProcessText(bigToE(symbol));
            }
        }
    }

    /**
     * Collapses parentheses that hold no x, and integer × or ÷ pairs, restarting the scan after
     * each rewrite because the lists have changed. The loop ends on a full pass with no rewrite.
     */
    private void preOptimize() {
        int left0 = 0;
        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            // Each "(" clears the buffer, so at the matching ")" the buffer holds only the
            // innermost group.
            if ("(".equals(symbolRemoveRichText.get(i))) {
                equationPolynomialList.clear();
                left0 = i;
            } else if (")".equals(symbolRemoveRichText.get(i)) && !(")".equals(symbolRemoveRichText.get(i - 1)))) {
                // A group containing x is left in place. The scan goes on without restarting, and
                // its tokens are dropped from the buffer.
                if (String.join("", equationPolynomialList).contains("x")) {
                    //含x的括号留待后续处理，不重新扫描
                    Log.i("vito", "preOptimize: ");
                    equationPolynomialList.clear();
                    continue;
                }
                // The group is evaluated in place, starting at the first token after "(".
                MathematicalOperation(equationPolynomialList, left0 + 1);
                setProcessText(bigToE(symbol));
                equationPolynomialList.clear();
                i = -1;
            } else {
                // The product or quotient is computed only when both neighbours are integers. The
                // operator's index tells basicMathematicalOperation where to rewrite.
                if (("×".equals(symbolRemoveRichText.get(i))) || "÷".equals(symbolRemoveRichText.get(i))) {
                    if (isInteger(symbolRemoveRichText.get(i - 1).toString()) && isInteger(symbolRemoveRichText.get(i + 1).toString())) {
                        basicMathematicalOperation(symbolRemoveRichText.get(i).toString(), i);
                        setProcessText(bigToE(symbol));
                        i = -1;
                        continue;
                    }
                }
                equationPolynomialList.add(symbolRemoveRichText.get(i));
            }
        }
        Log.i("vito", "generalCala: ()=" + String.join("", equationPolynomialList));
    }


    /**
     * Runs preOptimize, then keeps removing parentheses until none are left: groups with x are
     * expanded by removeParentheses and the rest are evaluated. Finally the whole token list is
     * handed to simplifyParentheses.
     */
    private void equationOptimize() {
        preOptimize();

        // The loop repeats while any "(" token remains, so each pass has to remove at least one
        // pair.
        while (symbolRemoveRichText.contains("(")) {
            int left = 0;
            for (int i = 0; i < symbolRemoveRichText.size(); i++) {
                if ("(".equals(symbolRemoveRichText.get(i))) {
                    equationPolynomialList.clear();
                    left = i;
                } else if (")".equals(symbolRemoveRichText.get(i))) {
                    if (String.join("", equationPolynomialList).contains("x")) {
                        Log.i("vito", "equationOptimize: ");
                        removeParentheses(left, i);
                    } else {
                        MathematicalOperation(equationPolynomialList, left + 1);
                        setProcessText(bigToE(symbol));
                    }
                    equationPolynomialList.clear();
                    // Restarting at -1 makes the next iteration begin at index 0 on the rewritten
                    // list.
                    i = -1;
                } else {
                    equationPolynomialList.add(symbolRemoveRichText.get(i));
                }
            }
            Log.i("vito", "generalCala: ()=" + String.join("", equationPolynomialList));
        }
        equationPolynomialList.clear();
        // After the loop the buffer is rebuilt as a copy of the full token list, so
        // simplifyParentheses can work over its whole range.
        for (Object X : symbolRemoveRichText) {
            equationPolynomialList.add(X);
        }
        simplifyParentheses(0, equationPolynomialList.size() - 1);
    }

/*
 * Rearranges an equation held as tokens so that unknown terms gather on the left of "=" and
 * constants move to the right, or, for some x^{2} equations, so that every term sits on the left
 * ordered as x^{2} terms, x terms, then constants, followed by "= 0". Two lists travel together:
 * one holds the plain tokens used for matching ("+", "--" for subtraction, "=", "÷", "×", and
 * terms such as "3" or "{-2x}"), and the other holds the display string for the same position.
 * Every insert, remove, swap or set on one list is mirrored on the other at the same index, so the
 * two lists must be equal in length and aligned before and after each call. The
 * isRemoveParentheses flag chooses between regrouping a bracketed span and rearranging the whole
 * equation.
 */
    // Reorders the terms of the equation (x terms and constants) in both symbolRemoveRichText and symbol.
    // Returns true when something was moved.
    private boolean equationSort(int indexOPtype, int indexFirstNumber) {
        // Both lists are changed in place. In span mode indexOPtype and indexFirstNumber bound the
        // examined tokens inclusively; in whole-equation mode indexFirstNumber is never read and
        // indexOPtype serves as a working insertion point. nextIndex is where the next moved x
        // term and its operator will land.
        int nextIndex = indexOPtype;
        boolean hasChanged = false;
        if (isRemoveParentheses) {
            // The span is joined into one string only to test for a squared x; if one is present
            // and isSimplestTwoXEquation accepts the span, nothing moves and false is returned.
            String sub = String.join("", symbolRemoveRichText.subList(indexOPtype, indexFirstNumber + 1));
            if (sub.matches(".*x\\^\\{2\\}.*|.*x\\)\\^\\{2\\}.*") && isSimplestTwoXEquation(symbolRemoveRichText.subList(indexOPtype, indexFirstNumber + 1))) {
                return false;
            }

            // Each x term after the span's first token is pulled forward together with the
            // operator before it. remove(i) takes the term, and inserting it at a lower index
            // pushes the operator back onto index i, so the second remove(i) takes the operator
            // and puts it ahead of the term.
            for (int i = indexOPtype; i <= indexFirstNumber; i++) {
                if (symbolRemoveRichText.get(i).toString().contains("x") && i != indexOPtype) {
                    int step;
                    // If the token at nextIndex is already an x term, the pair goes right after it
                    // and nextIndex advances past both tokens.
                    if (symbolRemoveRichText.get(nextIndex).toString().contains("x")) {
                        symbolRemoveRichText.add(nextIndex + 1, symbolRemoveRichText.remove(i));
                        symbolRemoveRichText.add(nextIndex + 1, symbolRemoveRichText.remove(i));
                        symbol.add(nextIndex + 1, symbol.remove(i));
                        symbol.add(nextIndex + 1, symbol.remove(i));
                        step = 2;
                    } else {
                        // Otherwise the pair goes in front of the non-x token at nextIndex, e.g.
                        // [3, +, 2x] with nextIndex 0 and i 2 becomes [+, 2x, 3].
                        symbolRemoveRichText.add(nextIndex, symbolRemoveRichText.remove(i));
                        symbolRemoveRichText.add(nextIndex, symbolRemoveRichText.remove(i));
                        symbol.add(nextIndex, symbol.remove(i));
                        symbol.add(nextIndex, symbol.remove(i));

                        // A pair placed at the very start of the span has nothing to its left, so
                        // its operator is folded into the term: "--" becomes a "{-...}" wrapper,
                        // with the minus display prefixed to the term's display, while "+" is
                        // dropped. Only one token then precedes the old nextIndex, hence step 1.
                        if (nextIndex == indexOPtype && symbolRemoveRichText.get(indexOPtype).toString().contains("-")) {
                            symbolRemoveRichText.remove(nextIndex);
                            symbolRemoveRichText.set(nextIndex, "{-" + symbolRemoveRichText.get(indexOPtype) + "}");
                            symbol.set(nextIndex + 1, symbol.get(nextIndex).toString() + symbol.get(nextIndex + 1));
                            symbol.remove(nextIndex);
                            step = 1;
                        } else if (nextIndex == indexOPtype && symbolRemoveRichText.get(indexOPtype).toString().contains("+")) {
                            symbolRemoveRichText.remove(nextIndex);
                            symbol.remove(nextIndex);
                            step = 1;
                        } else {
                            step = 2;
                        }

                        //這邊要補符號 例如括號前是負號開括號後第一個數沒有符號要補上
                        if (nextIndex == indexOPtype) {
                            if (symbolRemoveRichText.get(nextIndex + 1).toString().contains("{-")) {
                                symbolRemoveRichText.add(nextIndex + 1, "--");
                                symbolRemoveRichText.set(nextIndex + 2, symbolRemoveRichText.get(nextIndex + 2).toString().replace("-", "").replace("{", "").replace("}", ""));
                                symbol.add(nextIndex + 1, "$$ \\Large - $$");
                                symbol.set(nextIndex + 2, symbol.get(nextIndex + 2).toString().replace("$$ \\Large - $$", ""));
                            } else {
                                symbolRemoveRichText.add(nextIndex + 1, "+");
                                symbol.add(nextIndex + 1, "$$ \\Large + $$");
                            }
                        }
                    }
                    nextIndex += step;
                    hasChanged = true;
                }
            }
        } else {
            // Squared equations that canOpenSquare rejects are brought to the form "... = 0": the
            // right side is negated and joined onto the left, then the terms are ordered by power.
            if (String.join("", symbolRemoveRichText).contains("x^{2}") && !canOpenSquare()) {
                int index = symbolRemoveRichText.indexOf("=");
                for (int i = index; i < symbolRemoveRichText.size(); i++) {
                    //如果又是減號 要變成放在x^{2}前面
                    if (i == index && symbolRemoveRichText.get(index + 1).toString().contains("-")) {
                        symbolRemoveRichText.set(index, "+");
                        symbolRemoveRichText.set(index + 1, symbolRemoveRichText.get(index + 1).toString().replace("-", ""));
                        symbol.set(index, "$$ \\Large + $$");
                        symbol.set(index + 1, symbol.get(index + 1).toString().replace("-", ""));
                        continue;
                    }

                    if (i == index) {
                        //x^2 將負號放到 = 的位置
                        symbolRemoveRichText.set(index, "--");
                        symbol.set(index, "$$ \\Large - $$");
                    } else if ("+".equals(symbolRemoveRichText.get(i))) {
                        symbolRemoveRichText.set(i, "--");
                        symbol.set(i, "$$ \\Large - $$");
                    } else if ("--".equals(symbolRemoveRichText.get(i))) {
                        symbolRemoveRichText.set(i, "+");
                        symbol.set(i, "$$ \\Large + $$");
                    }

                }

                //右邊將0補上去
                symbolRemoveRichText.add("=");
                symbolRemoveRichText.add("0");
                symbol.add("$$ \\Large = $$");
                symbol.add("$$ \\Large 0 $$");

                //依據符號排序 排序符號變成 ＋, -(實型數) / x
                for (int i = 0; i < (symbolRemoveRichText.size()); i++) {
                    // j starts at 1: a leading "--", as left by -(...), has no term before it; it
                    // moves with the j - 2 swap and is folded into the first term below.
                    for (int j = 1; j < symbolRemoveRichText.size() - i; j++) {
                        if ("+".equals(symbolRemoveRichText.get(j)) || "--".equals(symbolRemoveRichText.get(j))) {
                            String op1 = symbolRemoveRichText.get(j - 1).toString();
                            String op2 = symbolRemoveRichText.get(j + 1).toString();
                            //將平方符號與數字交換
                            if ((!op1.contains("x^{2}") && op2.contains("x^{2}")) || (!op1.contains("x") && op2.contains("x"))) {
                                // At j == 1 the first term has no operator before it, so its sign
                                // lives inside the token and has to move with the swap: "-3 -- x"
                                // becomes "{-x -- 3", "3 -- x" becomes "{-x + 3", "-3 + x" becomes
                                // "x -- 3", and "3 + x" is a plain swap.
                                if (j == 1) {
                                    if ("--".equals(symbolRemoveRichText.get(1)) && symbolRemoveRichText.get(0).toString().contains("-")) {
                                        symbolRemoveRichText.set(0, symbolRemoveRichText.get(0).toString().replace("-", ""));
                                        symbolRemoveRichText.set(2, "{-" + symbolRemoveRichText.get(2));
                                        Collections.swap(symbolRemoveRichText, 0, 2);
                                        symbol.set(0, symbol.get(0).toString().replace("$$ \\Large - $$", ""));
                                        symbol.set(2, "$$ \\Large - $$" + symbol.get(2));
                                        Collections.swap(symbol, 0, 2);

                                    } else if ("--".equals(symbolRemoveRichText.get(1)) && !symbolRemoveRichText.get(0).toString().contains("-")) {
                                        symbolRemoveRichText.set(1, "+");
                                        symbolRemoveRichText.set(2, "{-" + symbolRemoveRichText.get(2));
                                        Collections.swap(symbolRemoveRichText, 0, 2);
                                        symbol.set(1, "$$ \\Large + $$");
                                        symbol.set(2, "$$ \\Large - $$" + symbol.get(2));
                                        Collections.swap(symbol, 0, 2);
                                    } else if ("+".equals(symbolRemoveRichText.get(1)) && symbolRemoveRichText.get(0).toString().contains("-")) {
                                        symbolRemoveRichText.set(0, symbolRemoveRichText.get(0).toString().replace("-", ""));
                                        symbolRemoveRichText.set(1, "--");
                                        Collections.swap(symbolRemoveRichText, 0, 2);
                                        symbol.set(0, symbol.get(0).toString().replace("$$ \\Large - $$", ""));
                                        symbol.set(1, "$$ \\Large - $$");
                                        Collections.swap(symbol, 0, 2);
                                    } else {
                                        Collections.swap(symbolRemoveRichText, j - 1, j + 1);
                                        Collections.swap(symbol, j - 1, j + 1);
                                    }
                                } else {
                                    // Further in, the two terms swap and then their operators at
                                    // j-2 and j swap too, so each term keeps its own sign: "a + b
                                    // -- x" becomes "a -- x + b".
                                    Collections.swap(symbolRemoveRichText, j - 1, j + 1);
                                    Collections.swap(symbolRemoveRichText, j - 2, j);
                                    Collections.swap(symbol, j - 1, j + 1);
                                    Collections.swap(symbol, j - 2, j);
                                }
                            }
                        }
                    }
                }
                // This path always reports a change, because "=" has been rewritten and "= 0"
                // appended even if the terms were already in order.
                hasChanged = true;
            } else {
                // Linear path. After every move i is reset to -1 so the scan restarts on the
                // reshaped list, and the position of "=" is looked up again on each step for the
                // same reason.
                for (int i = 0; i < (symbolRemoveRichText.size()); i++) {
                    int index = symbolRemoveRichText.indexOf("=");
                    // indexOPtype is reused as the slot of the last x term seen left of "=". Until
                    // one is seen it still holds the value passed in, and terms moved over from
                    // the right are inserted just after it.
                    if (symbolRemoveRichText.get(i).toString().contains("x") && i < index) {
                        //表示不用變號, 記下左邊x項的位置
                        indexOPtype = i;
                    } else if (symbolRemoveRichText.get(i).toString().contains("x") && i > index) {
                        // An x term on the right of "=" changes side, so its operator flips
                        // between "+" and "--". A term directly after "=" has no operator, so a
                        // "--" is inserted before it and i steps back onto the term.
                        if ("+".equals(symbolRemoveRichText.get(i - 1).toString())) {
                            symbolRemoveRichText.set(i - 1, "--"); //這邊直接添加負號就好或是等級一起整理時在弄
                            symbol.set(i - 1, symbol.get(i - 1).toString().replace("+", "-"));
                        } else if ("--".equals(symbolRemoveRichText.get(i - 1).toString())) {
                            symbolRemoveRichText.set(i - 1, "+"); //這邊直接添加負號就好或是等級一起整理時在弄
                            symbol.set(i - 1, symbol.get(i - 1).toString().replace("-", "+"));
                        } else if ("=".equals(symbolRemoveRichText.get(i - 1).toString())) {
                            //表示前面不是運算符號
                            //那符號要變成負號
                            symbolRemoveRichText.add(i, "--");
                            symbol.add(i, "$$ \\Large - $$");
                            i++;
                        }
                        //轉負號的項目要放在 = 前面 最後再看要不要移到 = 後面
                        symbolRemoveRichText.add(indexOPtype + 1, symbolRemoveRichText.remove(i));
                        symbolRemoveRichText.add(indexOPtype + 1, symbolRemoveRichText.remove(i));
                        symbol.add(indexOPtype + 1, symbol.remove(i));
                        symbol.add(indexOPtype + 1, symbol.remove(i));
                        indexOPtype += 2;
                        hasChanged = true;
                        i = -1; //索引移項後重新從頭判斷
                    } else if (i < index) {
                        // Only tokens left of "=" that look like constants are moved: numeric per
                        // isNumeric, or containing ".", "//", "^", or a single "-" that marks a
                        // negative term rather than the "--" operator.
                        if ((isNumeric(symbolRemoveRichText.get(i).toString()) || symbolRemoveRichText.get(i).toString().contains(".") || symbolRemoveRichText.get(i).toString().contains("//") || symbolRemoveRichText.get(i).toString().contains("^") || (symbolRemoveRichText.get(i).toString().contains("-") && !symbolRemoveRichText.get(i).toString().contains("--")))) {
                            Log.i("vito", "equationSort: " + "=" + isNumeric(symbolRemoveRichText.get(i).toString()));
                            // A constant at index 0 has its sign inside the token, so how it moves
                            // depends on that sign and on the token after it.
                            if (i == 0) { //i = 0 的情況可能符號為加 減
                                if (symbolRemoveRichText.get(i).toString().contains("-")) {
                                    // When isHavePlusAndSub reports no "+" or "--" and the next
                                    // token is "×" or not an operator, the negative coefficient
                                    // becomes a divisor of the right side, with its display
                                    // wrapped in parentheses. list.size() - 1 is evaluated before
                                    // remove(i) shrinks the list, so that index equals the new
                                    // size and the coefficient is appended after the new "÷".
                                    if (symbolRemoveRichText.size() > 1 && (!symbolRemoveRichText.get(1).toString().matches(".*(\\+|--|×|÷).*") || "×".equals(symbolRemoveRichText.get(1))) && !isHavePlusAndSub()) {
                                        symbolRemoveRichText.add(symbolRemoveRichText.size(), "÷");
                                        symbolRemoveRichText.set(i, symbolRemoveRichText.get(i).toString().replace("{", ""));
                                        symbolRemoveRichText.add(symbolRemoveRichText.size() - 1, symbolRemoveRichText.remove(i));
                                        symbol.add(symbol.size(), "$$ \\Large ÷ $$");
                                        symbol.set(i, "$$ \\Large (" + (symbol.get(i)).toString().replaceAll("\\$", "").replaceAll("\\\\Large", "") + ") $$");
                                        symbol.add(symbol.size() - 1, symbol.remove(i));
                                        // A "×" that joined the coefficient to x goes with it.
                                        if ("×".equals(symbolRemoveRichText.get(0))) {
                                            symbolRemoveRichText.remove(0);
                                            symbol.remove(0);
                                        }
                                        hasChanged = true;
                                        i = -1;
                                    } else if (symbolRemoveRichText.size() > 1 && "÷".equals(symbolRemoveRichText.get(1)) && !isHavePlusAndSub()) {
                                        symbolRemoveRichText.add(symbolRemoveRichText.size() - 2, symbolRemoveRichText.remove(i));
                                        symbolRemoveRichText.add(symbolRemoveRichText.size() - 2, symbolRemoveRichText.remove(i));
                                        symbol.set(i, "$$ \\Large (" + (symbol.get(i)).toString().replaceAll("\\$", "").replaceAll("\\\\Large", "") + ") $$");
                                        symbol.add(symbolRemoveRichText.size() - 2, symbol.remove(i));
                                        symbol.add(symbolRemoveRichText.size() - 2, symbol.remove(i));

                                        //第二個數也要補括號
                                        if (symbolRemoveRichText.get(symbolRemoveRichText.size() - 1).toString().contains("-")) {
                                            symbol.set(symbolRemoveRichText.size() - 1, "$$ \\Large (" + (symbol.get(symbolRemoveRichText.size() - 1)).toString().replaceAll("\\$", "").replaceAll("\\\\Large", "") + ") $$");
                                        }
                                        hasChanged = true;
                                        i = -1;
                                    } else {
                                        // Negative constant followed by "--": it leaves for the
                                        // right side without its sign and behind a "+", so "-3 --
                                        // x = 5" ends as "-x = 5 + 3" once the leading "--" is
                                        // folded in below.
                                        if (symbolRemoveRichText.size() > 1 && "--".equals(symbolRemoveRichText.get(1))) {
                                            symbolRemoveRichText.add("+");
                                            symbol.add("$$ \\Large + $$");
                                            String positive = symbolRemoveRichText.get(i).toString().replace("-", "").replace("{", "").replace("}", "");
                                            symbolRemoveRichText.set(i, positive);
                                            symbolRemoveRichText.add(symbolRemoveRichText.size() - 1, symbolRemoveRichText.remove(i));
                                            symbol.set(i, "$$ \\Large " + positive + "$$");
                                            symbol.add(symbol.size() - 1, symbol.remove(i));
                                            hasChanged = true;
                                            i = -1;
                                        } else if (symbolRemoveRichText.size() > 1 && "+".equals(symbolRemoveRichText.get(1))) {
                                            symbolRemoveRichText.add(symbolRemoveRichText.size(), "+");
                                            symbolRemoveRichText.add(symbolRemoveRichText.size(), symbolRemoveRichText.get(i).toString().replace("-", "").replace("{", "").replace("}", ""));
                                            symbolRemoveRichText.remove(i);
                                            symbol.add(symbol.size(), "$$ \\Large + $$");
                                            symbol.add(symbol.size(), symbol.get(i).toString().replace("-", ""));
                                            symbol.remove(i);
                                            hasChanged = true;
                                            i = -1;

                                        }
                                    }
                                } else {
                                    Log.i("vito", "equationSort: " + !symbolRemoveRichText.get(1).toString().matches(".*(\\+|--|×|÷).*") + ", x=" + symbolRemoveRichText.get(1).toString());

                                    // Positive coefficient with no "+" or "--" left: the token at
                                    // index 1 is dropped and the coefficient becomes a divisor, so
                                    // "2 × x = 6" becomes "x = 6 ÷ 2".
                                    if (symbolRemoveRichText.size() > 1 && (!symbolRemoveRichText.get(1).toString().matches(".*(\\+|--|×|÷).*") || "×".equals(symbolRemoveRichText.get(1))) && !isHavePlusAndSub()) {
                                        //這邊是常數與未知數相乘且只剩兩個項目的情況 要變成除法  e.g. 2x
                                        symbolRemoveRichText.add(symbolRemoveRichText.size(), "÷");
                                        symbolRemoveRichText.remove(1);
                                        symbolRemoveRichText.add(symbolRemoveRichText.size() - 1, symbolRemoveRichText.remove(i));
                                        symbol.add(symbol.size(), "$$ \\Large ÷ $$");
                                        symbol.remove(1);
                                        symbol.add(symbol.size() - 1, symbol.remove(i));
                                        hasChanged = true;
                                        i = -1;
                                    } else if (symbolRemoveRichText.size() > 1 && "÷".equals(symbolRemoveRichText.get(1)) && !isHavePlusAndSub()) {
                                        symbolRemoveRichText.add(symbolRemoveRichText.size() - 2, symbolRemoveRichText.remove(i));
                                        symbolRemoveRichText.add(symbolRemoveRichText.size() - 2, symbolRemoveRichText.remove(i));
                                        symbol.add(symbolRemoveRichText.size() - 2, symbol.remove(i));
                                        symbol.add(symbolRemoveRichText.size() - 2, symbol.remove(i));
                                        hasChanged = true;
                                        i = -1;

                                    } else if (symbolRemoveRichText.size() > 1 && "--".equals(symbolRemoveRichText.get(1))) {
                                        symbolRemoveRichText.add("--");
                                        symbol.add("$$ \\Large - $$");
                                        symbolRemoveRichText.add(symbolRemoveRichText.size() - 1, symbolRemoveRichText.remove(i));
                                        symbol.add(symbol.size() - 1, symbol.remove(i));
                                        hasChanged = true;
                                        i = -1;
                                    } else if (symbolRemoveRichText.size() > 1 && "+".equals(symbolRemoveRichText.get(1))) {
                                        //add "-"
                                        symbolRemoveRichText.add(symbolRemoveRichText.size(), "--");
                                        symbolRemoveRichText.add(symbolRemoveRichText.size() - 1, symbolRemoveRichText.remove(i));
                                        symbol.add(symbol.size(), "$$ \\Large - $$");
                                        symbol.add(symbol.size() - 1, symbol.remove(i));
                                        hasChanged = true;
                                        i = -1;
                                    }
                                }
                            } else {
                                //i>0
                                if ("+".equals(symbolRemoveRichText.get(i - 1).toString())) {
                                    symbolRemoveRichText.set(i - 1, "--"); //這邊直接添加負號就好或是等級一起整理時在弄
                                    symbol.set(i - 1, symbol.get(i - 1).toString().replace("+", "-"));

                                } else if ("--".equals(symbolRemoveRichText.get(i - 1).toString())) {
                                    symbolRemoveRichText.set(i - 1, "+"); //這邊直接添加負號就好或是等級一起整理時在弄
                                    symbol.set(i - 1, symbol.get(i - 1).toString().replace("-", "+"));

                                }
                                symbolRemoveRichText.add(symbolRemoveRichText.size() - 1, symbolRemoveRichText.remove(i - 1));
                                symbolRemoveRichText.add(symbolRemoveRichText.size() - 1, symbolRemoveRichText.remove(i - 1));
                                symbol.add(symbol.size() - 1, symbol.remove(i - 1));
                                symbol.add(symbol.size() - 1, symbol.remove(i - 1));
                                hasChanged = true;
                                i = -1;
                            }
                        }
                    }
                }
            }

            //如果開始是加號就拿掉
            if ("+".equals(symbolRemoveRichText.get(0))) {
                symbolRemoveRichText.remove(0);
                symbol.remove(0);
            }
            if ("--".equals(symbolRemoveRichText.get(0))) {
                symbolRemoveRichText.set(1, "-" + symbolRemoveRichText.get(1));
                symbolRemoveRichText.remove(0);
                symbol.set(1, symbol.get(0).toString() + symbol.get(1));
                symbol.remove(0);
            }
            // "=" is located again because the removals above may have shifted it.
            int index = symbolRemoveRichText.indexOf("=");
            if ("+".equals(symbolRemoveRichText.get(index + 1))) {
                symbolRemoveRichText.remove(index + 1);
                symbol.remove(index + 1);
            }
            if ("--".equals(symbolRemoveRichText.get(index + 1))) {
                symbolRemoveRichText.set(index + 2, "-" + symbolRemoveRichText.get(index + 2));
                symbolRemoveRichText.remove(index + 1);
                symbol.set(index + 2, symbol.get(index + 1).toString() + symbol.get(index + 2));
                symbol.remove(index + 1);
            }

            // If the first term has no x but the second does, the two are merged through
            // equationOperation with "×". The result replaces both tokens in each list, and its
            // display is rebuilt from the plain text with "--" shown as "-".
            if (!symbolRemoveRichText.get(0).toString().contains("x")) {
                if (symbolRemoveRichText.get(1).toString().contains("x")) {
                    String equal = equationOperation(symbolRemoveRichText.get(0).toString(), symbolRemoveRichText.get(1).toString(), "×");
                    symbolRemoveRichText.set(0, equal);
                    symbolRemoveRichText.remove(1);
                    symbol.set(0, "$$ \\Large " + equal.replace("--", "-") + " $$");
                    symbol.remove(1);
                }
            }
        }
        return hasChanged;
    }

/*
 * Simplifies an equation held as parallel token lists, one level of the expression at a time.
 * symbolRemoveRichText holds the plain tokens, symbol holds the same tokens wrapped as LaTeX for
 * display, and equationPolynomialList holds a working copy of the span being simplified.
 * simplifyParentheses first folds every × and ÷, then sorts the span, then merges + and -- pairs
 * of like terms. Each fold replaces the left operand with the result and removes the operator and
 * right operand, so all lists must stay index-aligned.
 */
    /**
     * 該方法用於多項式化簡
     *
     * @param start 起始位置
     * @param end   結束位置
     */
    private void simplifyParentheses(int start, int end) {
        //判斷是否有 × ÷的情況
        Pattern patternMAndD = Pattern.compile("×|÷");
        // Set once any fold happens, so the display is refreshed through setProcessText.
        boolean isX = false;
        String mathematical = "";
        int index = 0;
        // The loop ends only when every × and ÷ has been folded away, because each pass removes
        // one operator.
        while (equationPolynomialList.contains("×") || equationPolynomialList.contains("÷")) {
            Matcher matcher = patternMAndD.matcher(String.join("", equationPolynomialList));
            if (matcher.find()) {
                if ("×".equals(matcher.group(0))) {
                    index = equationPolynomialList.indexOf("×");
                    mathematical = "×";
                } else if ("÷".equals(matcher.group(0))) {
                    index = equationPolynomialList.indexOf("÷");
                    mathematical = "÷";
                }
                //index 為在 equationPolynomialList 中的位置, textIndex 為在 symbolRemoveRichText 中的位置
                int textIndex;
                if (isRemoveParentheses) {
                    isX = true;
                    // The working list starts just after the token at start, so list position 0
                    // maps to start + 1 in symbolRemoveRichText; for example, with start 2, index
                    // 1 maps to textIndex 4.
                    textIndex = index + start + 1;
                } else {
                    isX = true;
                    textIndex = index;
                }
                String xGroup2 = symbolRemoveRichText.get(textIndex - 1).toString();
                String xGroup4 = symbolRemoveRichText.get(textIndex + 1).toString();
                // Two plain numbers are evaluated by basicMathematicalOperation, while a pair
                // holding x is combined symbolically through equationOperation.
                if (!xGroup2.contains("x") && !xGroup4.contains("x")) {
                    basicMathematicalOperation(mathematical, textIndex);
                    equationPolynomialList.set(index - 1, symbolRemoveRichText.get(textIndex - 1));
                    equationPolynomialList.remove(((index) + 1));//移除第三個
                    equationPolynomialList.remove(((index)));//移除第二個
                } else {//捕捉到有x的情況
                    String result = equationOperation(xGroup2, xGroup4, mathematical);
                    symbolRemoveRichText.set((textIndex - 1), result);
                    symbol.set((textIndex - 1), "$$ \\Large " + result + " $$");
                    equationPolynomialList.set(index - 1, result);
                    // The higher index is removed first so that the lower index still points at
                    // the operator.
                    symbolRemoveRichText.remove((textIndex + 1));//移除第三個
                    symbolRemoveRichText.remove((textIndex));//移除第二個
                    symbol.remove((textIndex + 1));//移除第三個
                    symbol.remove((textIndex));//移除第二個
                    equationPolynomialList.remove(((index) + 1));//移除第三個
                    equationPolynomialList.remove(((index)));//移除第二個
                }
                // Three tokens collapsed into one, so the span end moves left by two.
                end = end - 2;
            }

        }
        if (isX) {
            setProcessText(bigToE(symbol));
        }
        if (isRemoveParentheses) {
            // The span is sorted only when it holds more than a single operation between its
            // bounds.
            if (end - start > 4) {
                if (equationSort(start + 1, end - 1)) {
                    Log.i("vito", "simplifyParentheses: ");
                }
            }
        } else {
            if (equationSort(start, end)) {
                setProcessText(bigToE(symbol));
            }
            // Without parentheses, the whole equation is the span.
            end = symbolRemoveRichText.size();
        }

        int index1 = 0;
        //這個後面加起來是為了整理過後更方便計算
        for (int i = start + 1; i < end; i++) {
            // Addition and subtraction are scanned after all multiplication and division are gone,
            // and "--" is the token used for minus.
            Pattern patternPAndM = Pattern.compile("\\+|--");
            Matcher matcher;
            if (isRemoveParentheses) {
                // A new matcher is built on every pass because the lists shrink after each merge,
                // which makes earlier match positions stale.
                matcher = patternPAndM.matcher(String.join("", symbolRemoveRichText.subList(start + 1, end)));
            } else {
                matcher = patternPAndM.matcher(String.join("", symbolRemoveRichText));
            }
            //下一次查找運算符的起始位置
            int searchFrom = 0;
            while (matcher.find()) {
                Log.i("vito", "MathematicalOperation: i=" + matcher.start());
                if ("+".equals(matcher.group(0))) {
                    if (isRemoveParentheses) {
                        // findElement returns a position inside the sublist, so start + 1 is added
                        // to turn it back into an index in symbolRemoveRichText.
                        index1 = findElement(symbolRemoveRichText.subList(start + 1, end), "+", searchFrom) + start + 1;
                    } else {
                        index1 = findElement(symbolRemoveRichText, "+", searchFrom);
                    }
                    mathematical = "+";
                } else if ("--".equals(matcher.group(0))) {
                    if (isRemoveParentheses) {
                        index1 = findElement(symbolRemoveRichText.subList(start + 1, end), "--", searchFrom) + start + 1;
                    } else {
                        index1 = findElement(symbolRemoveRichText, "--", searchFrom);
                    }
                    mathematical = "--";
                }
                String xGroup2 = symbolRemoveRichText.get(index1 - 1).toString();
                searchFrom = index1 + 1;
                String xGroup4 = symbolRemoveRichText.get(index1 + 1).toString();
                // When the left operand is itself subtracted, the operation is flipped: for
                // a -- b + c, b and c are combined as b -- c, because a - b + c equals a - (b - c).
                // A leading negative term carries its own sign, which the operands are read with.
                if (index1 > 1 && "--".equals(symbolRemoveRichText.get((index1 - 2)).toString())) {
                    if ("--".equals(mathematical)) {
                        mathematical = "+";
                    } else if ("+".equals(mathematical)) {
                        mathematical = "--";
                    }
                }
                // Two squared terms are merged as like terms.
                if (xGroup2.contains("x^{2}") && xGroup4.contains("x^{2}")) {
                    String result = equationOperation(xGroup2, xGroup4, mathematical);
                    symbolRemoveRichText.set(index1 - 1, result);
                    // A result containing "//" is shown as a fraction; for example, "3//4" becomes
                    // "3}{4" and is displayed as \frac{3}{4}.
                    if (result.contains("//")) {
                        String fraction = result.replace("//", "}{");
                        if (fraction.contains("(")) {
                            String bracedFraction = fraction.replace("(", "{").replace(")", "}");
                            symbol.set((index1 - 1), "$$ \\Large \\frac" + bracedFraction + " $$");
                        } else {
                            symbol.set((index1 - 1), "$$ \\Large \\frac{" + fraction + "} $$");
                        }
                    } else {
                        symbol.set((index1 - 1), "$$ \\Large " + result + " $$");
                    }
                    symbolRemoveRichText.remove((index1 + 1));//移除第三個
                    symbolRemoveRichText.remove((index1));//移除第二個
                    symbol.remove((index1 + 1));//移除第三個
                    symbol.remove((index1));//移除第二個
                } else if (xGroup2.contains("x") && xGroup4.contains("x")
                        && !xGroup2.matches(".*(x|\\(x\\)|\\(.*x.*\\))\\^\\{2\\}.*") && !xGroup4.matches(".*(x|\\(x\\)|\\(.*x.*\\))\\^\\{2\\}.*")) {
                    String result = equationOperation(xGroup2, xGroup4, mathematical);
                    if (result.contains("//")) {
                        String fraction = result.replace("//", "}{");
                        if (fraction.contains("(")) {
                            String bracedFraction = fraction.replace("(", "{").replace(")", "}");
                            symbol.set((index1 - 1), "$$ \\Large \\frac" + bracedFraction + " $$");
                        } else {
                            symbol.set((index1 - 1), "$$ \\Large \\frac{" + fraction + "} $$");
                        }
                    } else {
                        symbol.set((index1 - 1), "$$ \\Large " + result + " $$");
                    }
                    // A negative result after a minus becomes a positive term after a plus, so a
                    // -- (-2x) is shown as a + 2x. Every "-" in the result is removed.
                    if (index1 > 1 && result.contains("-") && "--".equals(symbolRemoveRichText.get((index1 - 2)))) {
                        symbolRemoveRichText.set((index1 - 2), "+");
                        symbolRemoveRichText.set((index1 - 1), result.replace("-", ""));
                        symbol.set((index1 - 2), "$$ \\Large + $$");
                        symbol.set((index1 - 1), symbol.get(index1 - 1).toString().replace("-", ""));
                    } else if (index1 > 1 && result.contains("-") && "+".equals(symbolRemoveRichText.get((index1 - 2)))) {
                        symbolRemoveRichText.set((index1 - 2), "--");
                        symbolRemoveRichText.set((index1 - 1), result.replace("-", ""));
                        symbol.set((index1 - 2), "$$ \\Large - $$");
                        symbol.set((index1 - 1), symbol.get(index1 - 1).toString().replace("-", ""));
                    } else {
                        symbolRemoveRichText.set((index1 - 1), result);
                    }
                    symbolRemoveRichText.remove((index1 + 1));//移除第三個
                    symbolRemoveRichText.remove((index1));//移除第二個
                    symbol.remove((index1 + 1));//移除第三個
                    symbol.remove((index1));//移除第二個
                } else if ((xGroup2.contains("x") && !xGroup4.contains("x")) || (!xGroup2.contains("x") && xGroup4.contains("x"))
                        || (xGroup2.contains("x^{2}") && !xGroup4.contains("x^{2}")) || (!xGroup2.contains("x^{2}") && xGroup4.contains("x^{2}"))) {
                    //無法合併,繼續查找下一個運算符
                    if (isRemoveParentheses) {
                        // The search position is relative to the sublist here, unlike the absolute
                        // index1 + 1 set above.
                        searchFrom = index1 - start + 1;
                    }
                    continue;
                } else if (!xGroup2.contains("x") && !xGroup4.contains("x") && !xGroup2.contains("x^{2}") && !xGroup4.contains("x^{2}")) {//不是X,沒有X^{2}
                    // Both operands are plain numbers, so they are evaluated directly.
                    basicMathematicalOperation(mathematical, index1);
                }
                // After any merge, the span shrinks by two and the while loop is left with break.
                // The outer loop then rescans the changed lists from the start.
                end = end - 2;
                i = start + 1;
                isX = true;
                break;
            }
        }
        if (isX) {
            //檢查特殊情況,如= -(100)刪除"(  )"
            if (symbol.size() == 3 && symbol.get(0).toString().contains("x") && symbol.get(1).toString().contains("=") && symbol.get(2).toString().contains("(-")) {
                String xGroup2 = symbol.get(2).toString().replace("(", "");
                xGroup2 = xGroup2.replace(")", "");
                symbol.set(2, xGroup2);
            }
            setProcessText(bigToE(symbol));
        }
        // Only the tokens strictly between start and the updated end are copied back, so the
        // working list reflects the simplified span.
        equationPolynomialList.clear();//清空存儲式子
        for (int j = start + 1; j < end; j++) {//遍歷
            equationPolynomialList.add(symbolRemoveRichText.get(j));
        }
    }

/*
 * Rewrites a tokenized algebraic expression by expanding parentheses, keeping two lists in step:
 * symbolRemoveRichText holds plain tokens and symbol holds the rendered "$$ \Large ... $$" form at
 * the same index, so every set, add and remove is applied to both at the same position.
 * removeParentheses expands one group: it multiplies or divides every term by a factor next to it,
 * or fixes the signs for a leading +, -- or =, then drops the parentheses and pushes the new text
 * through setProcessText(bigToE(symbol)). removeTwoParentheses finds two neighbouring groups that
 * contain x and writes a copy of the second after every term of the first, turning a product of
 * groups into single-factor groups. After each rendered removal, preParenthesesLeft and preText
 * record the group position and the shown text.
 */
    /**
     * Expands the group between the given "(" and ")" indexes into the surrounding expression. It
     * inspects the token before "(" first: a factor or operator there is applied to each term;
     * failing that, a sign there checks for a factor after ")"; with only a sign, it adjusts signs
     * and deletes the parentheses. When the token before "(" matches neither pattern, for example
     * another "(", only simplifyParentheses runs.
     */
    private void removeParentheses(int leftParentheses, int rightParentheses) {
        // Raised for the whole call so other code can tell a removal is in progress.
        isRemoveParentheses = true;
        // Parentheses that are followed by + or - can simply be dropped
        if(leftParentheses == 0 || "(".equals(symbolRemoveRichText.get(leftParentheses - 1) + "")) {
            // The shortcut applies only when the group is first or nested directly in another "("
            // and the token after ")" contains + or --. The closing index is removed before the
            // opening one so that the left index still points at "(".
            if(symbolRemoveRichText.size() > rightParentheses + 1 && symbolRemoveRichText.get(rightParentheses + 1).toString().matches(".*(\\+|--).*")) {
                symbolRemoveRichText.remove(rightParentheses);
                symbolRemoveRichText.remove(leftParentheses);

                symbol.remove(rightParentheses);
                symbol.remove(leftParentheses);

                isRemoveParentheses = false;
                // The flag is set only for this setProcessText call and cleared right after, so it
                // marks a group that lies to the right of the previous one.
                if(leftParentheses > preParenthesesLeft && preParenthesesLeft != 0) {
                    isReplacePreText = true;
                }
                setProcessText(bigToE(symbol));
                // The group position and rendered text are recorded after the render so the next
                // call can compare against them.
                preParenthesesLeft = leftParentheses;
                preText = bigToE(symbol);
                isReplacePreText = false;
                return;
            }
        }
        // A group at index 0 has nothing before it, so it is handled as if preceded by "=".
        String leftString;
        if(leftParentheses == 0) {
            leftString = "=";
        } else {
            leftString = symbolRemoveRichText.get(leftParentheses - 1) + "";
        }

        // Stays empty when ")" is the last token, so none of the right-side patterns can match.
        String rightString = "";
        if(symbolRemoveRichText.size() > rightParentheses + 1) {
            rightString = symbolRemoveRichText.get(rightParentheses + 1) + "";
        }
        // The closing index is looked up again with findElement, searching from leftParentheses,
        // after simplifyParentheses has run; only the sign-only branches below use it.
        simplifyParentheses(leftParentheses, rightParentheses);
        int theLastRightParentheses = findElement(symbolRemoveRichText, ")", leftParentheses);
        // Matches ×, ÷, a digit run or x, so a coefficient such as "3" or "2x" directly before "("
        // counts as implied multiplication.
        Pattern findMulDiv = Pattern.compile("×|÷|\\d+|x");
        Matcher findMulDivMatcher = findMulDiv.matcher(leftString);
        // A factor before the parenthesis is applied to every term inside it
        if(findMulDivMatcher.find()) {
            // For "a ÷ ( ... )" the dividend is two tokens back, with ÷ at leftParentheses - 1;
            // each term becomes dividend ÷ term.
            if("÷".equals(findMulDivMatcher.group(0))) {
                String leftDrawEquation = symbolRemoveRichText.get(leftParentheses - 2) + "";
                for(int i=0; i<equationPolynomialList.size(); i++) {
                    // Operator entries are skipped so that only values are divided; term i is the
                    // token at leftParentheses + 1 + i.
                    if(!equationPolynomialList.get(i).toString().matches(".*(\\+|--|×|÷).*")) {
                        String rightDrawEquation = symbolRemoveRichText.get(leftParentheses + 1 + i).toString();

                        String result;
                        // Operands containing x go to equationOperation; purely numeric ones go to
                        // basicMathematicalOperation.
                        if (leftDrawEquation.contains("x") || rightDrawEquation.contains("x")){
                            result = equationOperation(leftDrawEquation, rightDrawEquation, "÷");
                        } else {
                            result = basicMathematicalOperation(leftDrawEquation, rightDrawEquation, "÷");
                        }
                        symbolRemoveRichText.set(leftParentheses + 1 + i, result);

                        // A "//" result renders as a fraction: "(3//4)" becomes "{3}{4}" after the
                        // replacements, giving \frac{3}{4}. Without parentheses, outer braces are
                        // added around the same "}{" split.
                        if(result.contains("//")) {
                            result = result.replace("//", "}{");
                            if(result.contains("(")) {
                                result = result.replace("(", "{");
                                result = result.replace(")", "}");
                                symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac" + result + " $$");
                            } else {
                                symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac{" + result + "} $$");
                            }
                        }else {
                            symbol.set(leftParentheses + 1 + i, "$$ \\Large " + result + " $$");
                        }
                    }
                }
                // The ÷ and dividend are removed, higher index first so the lower one is still
                // valid. The parentheses stay in place, and no sign adjustment is made in this
                // branch.
                symbolRemoveRichText.remove(leftParentheses - 1);
                symbolRemoveRichText.remove(leftParentheses - 2);

                symbol.remove(leftParentheses - 1);
                symbol.remove(leftParentheses - 2);

            } else if ("×".equals(findMulDivMatcher.group(0))) {
                // For "a × ( ... )" the multiplier is at leftParentheses - 2; each term becomes
                // multiplier × term.
                String leftDrawEquation = symbolRemoveRichText.get(leftParentheses - 2) + "";
                for(int i = 0; i<equationPolynomialList.size(); i++) {
                    if(equationPolynomialList.get(i).toString().matches(".*(\\+|--|×|÷).*")) {
                        continue;
                    }
                    String rightDrawEquation = symbolRemoveRichText.get(leftParentheses + 1 + i).toString();

                    String result;
                    if (leftDrawEquation.contains("x") || rightDrawEquation.contains("x")){
                        result = equationOperation(leftDrawEquation, rightDrawEquation, "×");
                    } else {
                        result = basicMathematicalOperation(leftDrawEquation, rightDrawEquation, "×");
                    }


                    // Same fraction rendering as in the ÷ branch.
                    if(result.contains("//")) {
                        String fraction = result.replace("//", "}{");
                        if(fraction.contains("(")) {
                            fraction = fraction.replace("(", "{");
                            fraction = fraction.replace(")", "}");
                            symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac" + fraction + " $$");
                        } else {
                            symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac{" + fraction + "} $$");
                        }
                    } else {
                        symbol.set(leftParentheses + 1 + i, "$$ \\Large " + result + " $$");
                    }

                    // A negative result flips the sign in front of the term
                    if(result.contains("-")) {
                        // The token at leftParentheses + i is the operator before term i (for i =
                        // 0 it is "(", which neither test matches). Example: "-2 × ( 3 -- 4 )"
                        // gives -6 for the first term, stored as is; the second gives -8, so "--"
                        // becomes "+" and the value becomes 8.
                        if ("--".equals(symbolRemoveRichText.get(leftParentheses + i))) {
                            symbolRemoveRichText.set(leftParentheses + i, "+");
                            symbolRemoveRichText.set(leftParentheses + 1 + i, result.replace("-", ""));
                            symbol.set(leftParentheses + i, "$$ \\Large + $$");
                            symbol.set(leftParentheses + 1 + i, symbol.get(leftParentheses + 1 + i).toString().replace("-", ""));
                            continue;
                        }
                    }

                    // A negative product after "+" turns that operator into "--" and drops the
                    // sign from the value.
                    if(result.contains("-")) {
                        if ("+".equals(symbolRemoveRichText.get(leftParentheses + i))) {
                            symbolRemoveRichText.set(leftParentheses + i, "--");
                            symbolRemoveRichText.set(leftParentheses + 1 + i, result.replace("-", ""));
                            symbol.set(leftParentheses + i, "$$ \\Large - $$");
                            symbol.set(leftParentheses + 1 + i, symbol.get(leftParentheses + 1 + i).toString().replace("-", ""));
                            continue;
                        }
                    }

                    // Reached only when no sign was moved, so the value keeps any "-" it has.
                    symbolRemoveRichText.set(leftParentheses + 1 + i, result);
                }
                // Removes the × and then the multiplier below it. The × check always holds here,
                // so both tokens always go.
                symbolRemoveRichText.remove(leftParentheses - 1);
                symbol.remove(leftParentheses - 1);
                if("×".equals(findMulDivMatcher.group(0))) {
                    symbolRemoveRichText.remove(leftParentheses - 2);
                    symbol.remove(leftParentheses - 2);
                }
            } else {
                // A coefficient directly before "(", as in "3(x + 1)", is the factor itself at
                // leftParentheses - 1. Only that one token is removed afterwards.
                String leftDrawEquation = symbolRemoveRichText.get(leftParentheses - 1) + "";
                for(int i = 0; i<equationPolynomialList.size(); i++) {
                    String number = equationPolynomialList.get(i).toString();
                    if(number.matches(".*(\\+|--|×|÷).*")) {
                        continue;
                    }
                    String rightDrawEquation = symbolRemoveRichText.get(leftParentheses + 1 + i).toString();

                    String result;
                    if (leftDrawEquation.contains("x") || rightDrawEquation.contains("x")){
                        result = equationOperation(leftDrawEquation, rightDrawEquation, "×");
                    } else {
                        result = basicMathematicalOperation(leftDrawEquation, rightDrawEquation, "×");
                    }

                    if(result.contains("//")) {
                        String fraction = result.replace("//", "}{");
                        if(fraction.contains("(")) {
                            fraction = fraction.replace("(", "{");
                            fraction = fraction.replace(")", "}");
                            symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac" + fraction + " $$");
                        } else {
                            symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac{" + fraction + "} $$");
                        }
                    } else {
                        symbol.set(leftParentheses + 1 + i, "$$ \\Large " + result + " $$");
                    }

                    if(result.contains("-")) {
                        if ("--".equals(symbolRemoveRichText.get(leftParentheses + i))) {
                            symbolRemoveRichText.set(leftParentheses + i, "+");
                            symbolRemoveRichText.set(leftParentheses + 1 + i, result.replace("-", ""));
                            symbol.set(leftParentheses + i, "$$ \\Large + $$");
                            symbol.set(leftParentheses + 1 + i, symbol.get(leftParentheses + 1 + i).toString().replace("-", ""));
                            continue;
                        }
                    }

                    if(result.contains("-")) {
                        if ("+".equals(symbolRemoveRichText.get(leftParentheses + i))) {
                            symbolRemoveRichText.set(leftParentheses + i, "--");
                            symbolRemoveRichText.set(leftParentheses + 1 + i, result.replace("-", ""));
                            symbol.set(leftParentheses + i, "$$ \\Large - $$");
                            symbol.set(leftParentheses + 1 + i, symbol.get(leftParentheses + 1 + i).toString().replace("-", ""));
                            continue;
                        }
                    }

                    symbolRemoveRichText.set(leftParentheses + 1 + i, result);
                }
                // Only the coefficient is dropped; the parentheses around the multiplied terms
                // remain.
                symbolRemoveRichText.remove(leftParentheses - 1);
                symbol.remove(leftParentheses - 1);
            }
        } else {
            // With no factor before the group, the token before "(" is checked for a sign or "=".
            Pattern findAddSub = Pattern.compile("\\+|--|=");
            Matcher findAddSubMatcher = findAddSub.matcher(leftString);
            if (findAddSubMatcher.find()) {
                // Logs where the sign was found in leftString.
                Log.i("CalcLog", "MathematicalOperation: i=" + findAddSubMatcher.start());

                // The token right after ")" is tested with the same factor pattern as the left
                // side.
                Matcher findMulDivRightMatcher = findMulDiv.matcher(rightString);

                // A factor after the parenthesis is applied to every term inside it
                if (symbolRemoveRichText.size() > rightParentheses + 1 && findMulDivRightMatcher.find()) {
                    if ("÷".equals(findMulDivRightMatcher.group(0))) {
                        // For "( ... ) ÷ a" the divisor is at rightParentheses + 2, and each term
                        // becomes term ÷ divisor, with the term as the left operand.
                        String rightDrawEquation = symbolRemoveRichText.get(rightParentheses + 2) + "";

                        for (int i = 0; i < equationPolynomialList.size(); i++) {
                            if(equationPolynomialList.get(i).toString().matches(".*(\\+|--|×|÷).*")) {
                                continue;
                            }
                            String leftDrawEquation = symbolRemoveRichText.get(leftParentheses + 1 + i).toString();

                            String result;
                            if (rightDrawEquation.contains("x") || leftDrawEquation.contains("x")) {
                                result = equationOperation(leftDrawEquation, rightDrawEquation, "÷");
                            } else {
                                result = basicMathematicalOperation(leftDrawEquation, rightDrawEquation, "÷");
                            }
                            symbolRemoveRichText.set(leftParentheses + 1 + i, result);
                            if (result.contains("//")) {
                                result = result.replace("//", "}{");
                                if (result.contains("(")) {
                                    result = result.replace("(", "{");
                                    result = result.replace(")", "}");
                                    symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac" + result + " $$");
                                } else {
                                    symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac{" + result + "} $$");
                                }
                            } else {
                                symbol.set(leftParentheses + 1 + i, "$$ \\Large " + result + " $$");
                            }
                        }
                        // The divisor and ÷ are removed higher index first, leaving the
                        // parentheses.
                        symbolRemoveRichText.remove(rightParentheses + 2);
                        symbolRemoveRichText.remove(rightParentheses + 1);

                        symbol.remove(rightParentheses + 2);
                        symbol.remove(rightParentheses + 1);
                    } else if ("×".equals(findMulDivRightMatcher.group(0))) {
                        // For "( ... ) × a" each term becomes term × multiplier; no sign moving is
                        // done on this side.
                        String rightDrawEquation = symbolRemoveRichText.get(rightParentheses + 2) + "";
                        for (int i = 0; i < equationPolynomialList.size(); i++) {
                            if(equationPolynomialList.get(i).toString().matches(".*(\\+|--|×|÷).*")) {
                                continue;
                            }
                            String leftDrawEquation = symbolRemoveRichText.get(leftParentheses + 1 + i).toString();

                            String result;
                            if (rightDrawEquation.contains("x") || leftDrawEquation.contains("x")) {
                                result = equationOperation(leftDrawEquation, rightDrawEquation, "×");
                            } else {
                                result = basicMathematicalOperation(leftDrawEquation, rightDrawEquation, "×");
                            }
                            symbolRemoveRichText.set(leftParentheses + 1 + i, result);

                            if (result.contains("//")) {
                                result = result.replace("//", "}{");
                                if (result.contains("(")) {
                                    result = result.replace("(", "{");
                                    result = result.replace(")", "}");
                                    symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac" + result + " $$");
                                } else {
                                    symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac{" + result + "} $$");
                                }
                            } else {
                                symbol.set(leftParentheses + 1 + i, "$$ \\Large " + result + " $$");
                            }
                        }
                        // The × test always holds here, so the multiplier and then the × are
                        // removed.
                        if ("×".equals(findMulDivRightMatcher.group(0))) {
                            symbolRemoveRichText.remove(rightParentheses + 2);
                            symbol.remove(rightParentheses + 2);
                        }
                        symbolRemoveRichText.remove(rightParentheses + 1);

                        symbol.remove(rightParentheses + 1);
                    } else {
                        // A coefficient directly after ")", as in "(x + 1)3", is used as the
                        // multiplier and is the only token removed.
                        String rightDrawEquation = symbolRemoveRichText.get(rightParentheses + 1) + "";
                        for (int i = 0; i < equationPolynomialList.size(); i++) {
                            if(equationPolynomialList.get(i).toString().matches(".*(\\+|--|×|÷).*")) {
                                continue;
                            }
                            String leftDrawEquation = symbolRemoveRichText.get(leftParentheses + 1 + i).toString();

                            String result;
                            if (rightDrawEquation.contains("x") || leftDrawEquation.contains("x")) {
                                result = equationOperation(leftDrawEquation, rightDrawEquation, "×");
                            } else {
                                result = basicMathematicalOperation(leftDrawEquation, rightDrawEquation, "×");
                            }
                            symbolRemoveRichText.set(leftParentheses + 1 + i, result);

                            if (result.contains("//")) {
                                result = result.replace("//", "}{");
                                if (result.contains("(")) {
                                    result = result.replace("(", "{");
                                    result = result.replace(")", "}");
                                    symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac" + result + " $$");
                                } else {
                                    symbol.set(leftParentheses + 1 + i, "$$ \\Large \\frac{" + result + "} $$");
                                }
                            } else {
                                symbol.set(leftParentheses + 1 + i, "$$ \\Large " + result + " $$");
                            }
                        }
                        symbolRemoveRichText.remove(rightParentheses + 1);

                        symbol.remove(rightParentheses + 1);
                    }
                } else {
                    // Only a sign before the parenthesis: adjust the signs, then drop the parentheses
                    if ("+".equals(findAddSubMatcher.group(0)) || "=".equals(findAddSubMatcher.group(0))) {
                        // Only "+" moves a sign; "=" just drops the parentheses. Example: "+ ( -3
                        // + x )" becomes "-- 3 + x": the operator turns to "--" and the first term
                        // loses its "-" and any braces, though an x^{2} keeps its own.
                        if("+".equals(findAddSubMatcher.group(0))) {
                            String equation = equationPolynomialList.get(0).toString();
                            if (equation.contains("-")) {
                                symbolRemoveRichText.set(leftParentheses - 1, "--");
                                symbol.set(leftParentheses - 1, "$$ \\Large - $$");

                                symbolRemoveRichText.set(leftParentheses + 1, symbolRemoveRichText.get(leftParentheses + 1).toString().replace("-", ""));
                                symbolRemoveRichText.set(leftParentheses + 1, symbolRemoveRichText.get(leftParentheses + 1).toString().replace("{", ""));
                                symbolRemoveRichText.set(leftParentheses + 1, symbolRemoveRichText.get(leftParentheses + 1).toString().replace("}", "").replace("x^2", "x^{2}"));
                                if(symbol.get(leftParentheses + 1).toString().contains("$$ \\Large - $$")) {
                                    symbol.set(leftParentheses + 1, symbol.get(leftParentheses + 1).toString().replace("$$ \\Large - $$", ""));
                                } else {
                                    symbol.set(leftParentheses + 1, symbol.get(leftParentheses + 1).toString().replace("-", ""));
                                }
                            }
                        }
                        // The closing parenthesis is removed before the opening one so that
                        // leftParentheses stays valid.
                        symbolRemoveRichText.remove(theLastRightParentheses);
                        symbolRemoveRichText.remove(leftParentheses);

                        symbol.remove(theLastRightParentheses);
                        symbol.remove(leftParentheses);
                    } else if("--".equals(findAddSubMatcher.group(0))) {
                        // A negative first term under "--" makes the operator "+" and loses its
                        // sign and braces, though an x^{2} keeps its own. The rendered form drops
                        // the separate minus piece if it has one, otherwise the bare "-".
                        String equation = equationPolynomialList.get(0).toString();
                        if(equation.contains("-")) {
                            symbolRemoveRichText.set(leftParentheses - 1, "+");
                            symbol.set(leftParentheses - 1, "$$ \\Large + $$");


                            symbolRemoveRichText.set(leftParentheses + 1, symbolRemoveRichText.get(leftParentheses + 1).toString().replace("-", ""));
                            symbolRemoveRichText.set(leftParentheses + 1, symbolRemoveRichText.get(leftParentheses + 1).toString().replace("{", ""));
                            symbolRemoveRichText.set(leftParentheses + 1, symbolRemoveRichText.get(leftParentheses + 1).toString().replace("}", "").replace("x^2", "x^{2}"));
                            if(symbol.get(leftParentheses + 1).toString().contains("$$ \\Large - $$")) {
                                symbol.set(leftParentheses + 1, symbol.get(leftParentheses + 1).toString().replace("$$ \\Large - $$", ""));
                            } else {
                                symbol.set(leftParentheses + 1, symbol.get(leftParentheses + 1).toString().replace("-", ""));
                            }
                        }
                        // A minus before the parenthesis flips every sign inside it
                        for (int i = 0; i < equationPolynomialList.size(); i++) {
                            // Every operator inside flips between "+" and "--". Example: "-- ( 2 +
                            // x )" with entries ["2", "+", "x"] becomes "-- 2 -- x". The loop
                            // reads the original entries, so the stripped first term is not seen
                            // again.
                            if("+".equals(equationPolynomialList.get(i).toString())){
                                symbolRemoveRichText.set(leftParentheses + 1 + i, "--");
                                symbol.set(leftParentheses + 1 + i, "$$ \\Large - $$");
                            } else if ("--".equals(equationPolynomialList.get(i).toString())){
                                symbolRemoveRichText.set(leftParentheses + 1 + i, "+");
                                symbol.set(leftParentheses + 1 + i, "$$ \\Large + $$");
                            }
                        }
                        // Removes the parentheses, closing index first.
                        symbolRemoveRichText.remove(theLastRightParentheses);
                        symbolRemoveRichText.remove(leftParentheses);

                        symbol.remove(theLastRightParentheses);
                        symbol.remove(leftParentheses);
                    }
                }
                // Rendering and the pre* bookkeeping happen here only for the sign or "=" cases,
                // not for the factor-before-group branches.
                if(leftParentheses > preParenthesesLeft && preParenthesesLeft != 0) {
                    isReplacePreText = true;
                }
                setProcessText(bigToE(symbol));
                preParenthesesLeft = leftParentheses;
                preText = bigToE(symbol);
                isReplacePreText = false;
            }
        }
        // Cleared on the normal exit as well as in the shortcut path above.
        isRemoveParentheses = false;
    }

    /**
     * Scans the plain tokens for two neighbouring groups that both contain x and merges them by
     * placing a copy of the second group after each term of the first. After each merge the scan
     * restarts from index 0, so three or more groups fold together over several passes; the text
     * is re-rendered only if at least one merge happened.
     */
    private void removeTwoParentheses() {
        boolean isRemovePara = false;
        boolean startRemove = false;
        boolean isMaybeParentheses = false;
        boolean isFirstIndex = true;
        // Number of groups collected for the current pair: 0, 1, or 2, at which point they are
        // merged.
        int paraCounter = 0;
        // Index of the last ")", × or ÷, used to test whether the next "(" directly follows it.
        int firstRightParaCounter = 0;
        int secondLeftParaIndex = 0;
        int secondRightParaIndex = 0;
        int firstLeftParaIndex = 0;
        int firstRightParaIndex = 0;
        // Tokens since the most recent "(", including that "(", used to test for x and as the copy
        // of the second group.
        ArrayList symbolParentheses = new ArrayList();
        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            if ("(".equals(symbolRemoveRichText.get(i))) {
                startRemove = true;
                // && binds tighter than ||, so isFirstIndex alone qualifies. Otherwise "(" must
                // come right after the last ")", × or ÷, and the previous group's tokens must
                // contain x.
                if(i - firstRightParaCounter == 1 && String.join("", symbolParentheses).contains("x") || isFirstIndex) {
                    if(paraCounter == 0) {
                        firstLeftParaIndex = i;
                    } else if(paraCounter == 1) {
                        secondLeftParaIndex = i;
                        startRemove = true;
                    }
                } else {
                    // A "(" that doesn't continue a pair resets all pair tracking.
                    startRemove = false;
                    paraCounter = 0;
                    secondLeftParaIndex = 0;

                    firstLeftParaIndex = 0;
                }
                // Cleared so the list holds only this group; the "(" itself is appended at the
                // bottom of the loop.
                symbolParentheses.clear();

                isFirstIndex = false;
                isMaybeParentheses = true;
            } else if (")".equals(symbolRemoveRichText.get(i)) && !")".equals(symbolRemoveRichText.get(i - 1))) {
                // A ")" counts only while a pair is in progress and its group contains x. A ")"
                // right after another ")" falls through and is only appended.
                if ((startRemove || paraCounter == 1) && String.join("", symbolParentheses).contains("x")) {
                    if (paraCounter == 0) {
                        firstRightParaIndex = i;
                    } else if (paraCounter == 1) {
                        secondRightParaIndex = i;
                    }
                    // Two neighbouring groups: drop the second one, insert its terms into the first and rescan
                    if (++paraCounter == 2) {
                        // Adding the ")" makes symbolParentheses a complete copy "( ... )" of the
                        // second group.
                        symbolParentheses.add(symbolRemoveRichText.get(i));
                        // The second group, with a × before it, is deleted from both lists from its
                        // right end down so the indexes don't shift.
                        int secondStart = "×".equals(symbolRemoveRichText.get(secondLeftParaIndex - 1)) ? secondLeftParaIndex - 1 : secondLeftParaIndex;
                        for (int j = secondRightParaIndex; j >= secondStart; j--) {
                            symbolRemoveRichText.remove(j);
                            symbol.remove(j);
                        }
                        // Walking the first group downward, the copy is inserted before each +, --
                        // or closing ")", so it ends up after every term. Example: "(x + 1)(x +
                        // 2)" becomes "(x (x + 2) + 1 (x + 2))". Going downward means insertions
                        // never move the positions still to be visited.
                        for (int j = firstRightParaIndex; j >= firstLeftParaIndex; j--) {
                            if (symbolRemoveRichText.get(j).toString().matches("\\+|--|\\)")){
                                for (int k = symbolParentheses.size() - 1; k >= 0; k--) {
                                    symbolRemoveRichText.add(j, symbolParentheses.get(k));
                                    // The copy is inserted from its last token to its first at the
                                    // same index, which leaves it in its original order.
                                    if ("--".equals(symbolParentheses.get(k))) {
                                        symbol.add(j, "$$ \\Large - $$");
                                    } else {
                                        symbol.add(j, "$$ \\Large " + symbolParentheses.get(k) + " $$");
                                    }
                                }
                            }
                        }
                        // Setting i to -1 and continuing restarts the scan at 0 and skips the
                        // append at the bottom, so the ")" is not added twice.
                        isRemovePara = true;
                        symbolParentheses.clear();
                        firstRightParaCounter = i;
                        i = -1;
                        paraCounter = 0;
                        continue;
                    }
                } else {
                    // A group without x, or outside a pair, clears the stored right index.
                    firstRightParaIndex = 0;
                }
                // Leaving a group records its ")" as the adjacency marker and marks the scan as
                // outside parentheses.
                firstRightParaCounter = i;
                isMaybeParentheses = false;
            } else if("×".equals(symbolRemoveRichText.get(i)) || "÷".equals(symbolRemoveRichText.get(i))) {
                // A × or ÷ also moves the marker, so "( ... ) × ( ... )" counts as neighbouring
                // groups as well.
                firstRightParaCounter = i;
            } else if("+".equals(symbolRemoveRichText.get(i)) || "--".equals(symbolRemoveRichText.get(i))) {
                // A + or -- outside parentheses ends any pair, and the next "(" may start a new
                // one.
                if(!isMaybeParentheses) {
                    paraCounter = 0;
                    isFirstIndex = true;
                }
            }
            // Every token not handled by a restart is collected for the x tests and the group
            // copy.
            symbolParentheses.add(symbolRemoveRichText.get(i));
        }
        // Renders only when at least one merge changed the lists.
        if(isRemovePara) {

            setProcessText(bigToE(symbol));
        }
    }

/*
 * Carries out the step-by-step arithmetic of the calculator on two parallel token lists. symbol
 * holds each token wrapped as "$$ \\Large ... $$" for display, and symbolRemoveRichText holds the
 * same token as plain text for computing. The two lists must stay index-aligned, so every
 * insertion or replacement is made in both. twoXFactorization expands a squared two-term bracket
 * in place and shows it through setProcessText(bigToE(symbol)). MathematicalOperation picks one
 * operator in a slice and hands its absolute index to basicMathematicalOperation, which writes the
 * result back through modifySymbolList. equationOperation combines two terms that may carry an x
 * factor, where "--" is the subtraction token and "//" separates numerator from denominator.
 */
    /**
     * Expects exp at index i to look like "(a+b)^{2}" or "(a--b)^{2}". It replaces that token with
     * "(" and inserts six more tokens after it, so both lists grow by six and later indices shift.
     */
    private void twoXFactorization(int i,String exp){   // 2x求解
        // Worked example with "(3+4)^{2}": the split on "^{" keeps "(3+4)", and the split on "+"
        // or "--" gives "(3" and "4)".
        String[] array=exp.split("\\^\\{");
        array=array[0].split("\\+|--");
        String shape1=array[0];
        String shape2=array[1];
        // Removing both operand texts from "(3+4)" leaves only the operator between them ("+" or
        // "--"). That operator becomes the sign of the cross term, so (a--b) yields a², minus 2ab,
        // plus b².
        String exp2=exp.split("\\^\\{")[0];
        exp2=exp2.replace(shape1,"");
        exp2=exp2.replace(shape2,"");
        // Strips the outer bracket characters, so the example gives shape1 "3" and shape2 "4".
        shape1=shape1.replace("(","");
        shape1=shape1.replace("{","").replace("}","");
        shape2=shape2.replace(")","");
        // Resulting plain layout for the example: "(", "(3)^{2}", "+", "2×3×4", "+", "(4)^{2}",
        // ")". The b² term always takes "+".
        symbolRemoveRichText.set(i ,"(");
        symbolRemoveRichText.add(i+1, "("+shape1+")^{2}");
        symbolRemoveRichText.add(i+2,exp2);
        String x_temp=null;
        // A factor containing a minus sign is bracketed so that the product reads unambiguously.
        // The four branches cover every sign combination, so x_temp is never left null.
        if (shape1.contains("-")&&shape2.contains("-")){
            x_temp="2×("+shape1+")×("+shape2+")";
        }else if (shape1.contains("-")&&!shape2.contains("-")){
            x_temp="2×("+shape1+")×"+shape2;
        }else if (!shape1.contains("-")&&shape2.contains("-")){
            x_temp="2×"+shape1+"×("+shape2+")";
        }else if (!shape1.contains("-")&&!shape2.contains("-")){
            x_temp="2×"+shape1+"×"+shape2;
        }
        symbolRemoveRichText.add(i+3,x_temp);
        symbolRemoveRichText.add(i+4,"+");
        symbolRemoveRichText.add(i+5, "("+shape2+")^{2}");
        symbolRemoveRichText.add(i+6,")");



        // Builds the same seven tokens for display at the same indices, keeping symbol aligned
        // with symbolRemoveRichText.
        symbol.set(i ,"$$ \\Large ( $$");
        symbol.add(i+1, "$$ \\Large "+"("+shape1+")^{2} $$");
        // Internally the subtraction token is "--", but the display shows a single minus.
        if (exp2.contains("--")){
            symbol.add(i+2,"$$ \\Large "+exp2.replace("--","-")+" $$");
        }else {
            symbol.add(i+2,"$$ \\Large "+exp2+" $$");
        }

        if (shape1.contains("-")&&shape2.contains("-")){
            x_temp="$$ \\Large 2×("+shape1+")×("+shape2+") $$";
        }else if (shape1.contains("-")&&!shape2.contains("-")){
            x_temp="$$ \\Large 2×("+shape1+")×"+shape2+" $$";
        }else if (!shape1.contains("-")&&shape2.contains("-")){
            x_temp="$$ \\Large 2×"+shape1+"×("+shape2+") $$";
        }else if (!shape1.contains("-")&&!shape2.contains("-")){
            x_temp="$$ \\Large 2×"+shape1+"×"+shape2+" $$";
        }
        symbol.add(i+3,x_temp);
        symbol.add(i+4,"$$ \\Large + $$");
        symbol.add(i+5, "$$ \\Large "+"("+shape2+")^{2} $$");
        symbol.add(i+6,"$$ \\Large ) $$");
        // The first refresh shows the unevaluated expansion before the terms are replaced by their
        // values.
        setProcessText(bigToE(symbol));

        String temp;
        // Evaluates the a² term. Tokens containing x go through calcSingleIndexIncludeX and plain
        // numbers go through calcSingleIndex.
        if (symbolRemoveRichText.get(i+1).toString().contains("x") ){
            temp=calcSingleIndexIncludeX(symbolRemoveRichText.get(i+1).toString());
        }else {
            temp = calcSingleIndex(symbolRemoveRichText.get(i+1).toString());
        }
        symbolRemoveRichText.set(i+1,temp);
        symbol.set(i+1, "$$ \\Large "+temp+" $$");


        // The cross term is computed as 2×(a×b) through equationOperation, so it can also carry x.
        // For the example, 3×4 gives "12" and 2×12 gives "24".
        temp=equationOperation("2",equationOperation(shape1,shape2,"×"),"×");
        // A negative product folds its sign into the operator token. A minus followed by a
        // negative value becomes "+", and "+" followed by a negative value becomes "--", for
        // example "+" with "-24" turns into "--" with "24".
        if (temp.contains("-")&&"--".equals(symbolRemoveRichText.get(i+2))){
            symbolRemoveRichText.set(i+2,"+");
            symbolRemoveRichText.set(i+3,temp.replace("-",""));
            symbol.set(i+2,"$$ \\Large + $$");
            symbol.set(i+3, "$$ \\Large "+temp.replace("-","")+" $$");
        }else if (temp.contains("-")&&"+".equals(symbolRemoveRichText.get(i+2))){
            symbolRemoveRichText.set(i+2,"--");
            symbolRemoveRichText.set(i+3,temp.replace("-",""));
            symbol.set(i+2,"$$ \\Large - $$");
            symbol.set(i+3, "$$ \\Large "+temp.replace("-","")+" $$");
        }else{
            symbolRemoveRichText.set(i+3,temp);
            symbol.set(i+3, "$$ \\Large "+temp+" $$");
        }

        // Evaluates the b² term in the same way as the a² term.
        if (symbolRemoveRichText.get(i+5).toString().contains("x") ){
            temp=calcSingleIndexIncludeX(symbolRemoveRichText.get(i+5).toString());
        }else {
            temp = calcSingleIndex(symbolRemoveRichText.get(i+5).toString());
        }
        symbolRemoveRichText.set(i+5,temp);
        symbol.set(i+5, "$$ \\Large "+temp+" $$");

        // The second refresh shows the expansion with its evaluated terms.
        setProcessText(bigToE(symbol));
    }

    // 多元高次运算
    private void MathematicalOperation(ArrayList array,int i){

        // Element 0 of array sits at absolute index i in the token lists, so indexOf(op)+i
        // addresses the operator there. × and ÷ are searched before + and --, giving
        // multiplication and division precedence. Whichever of the pair appears first in the
        // joined text wins. Each call performs only one operation.
        String regex = "×|÷";
        Matcher m = Pattern.compile(regex).matcher(String.join("", array));
        if (m.find()) {
            if ("×".equals(m.group(0))){
                basicMathematicalOperation("×",array.indexOf(("×"))+i);
            }else if ("÷".equals(m.group(0))){
                basicMathematicalOperation("÷",array.indexOf(("÷"))+i);
            }
        } else{
            // "--" is the subtraction token, so a single minus inside a negative number does not
            // match here.
            regex = "\\+|--";
            m = Pattern.compile(regex).matcher(String.join("", array));
            if (m.find()){
                // m.start() is a character offset in the joined string, not a token index.
                Log.i("vito", "MathematicalOperation: i="+m.start());
                if ("+".equals(m.group(0))){
                    basicMathematicalOperation("+",array.indexOf(("+"))+i);
                }else if ("--".equals(m.group(0))){
                    basicMathematicalOperation("--",array.indexOf(("--"))+i);
                }
            }
        }
    }

    // 基本数運算
    private void basicMathematicalOperation(String symbols,int i){
        // The operands are the tokens directly before and after operator index i, so i must be at
        // least 1 and i+1 must lie within the list.
        BigDecimal a=new BigDecimal("0");
        BigDecimal b=new BigDecimal("0");
        BigDecimal result=new BigDecimal("0");
        Log.i("vito", "basicMathematicalOperation: symbols="+symbols+",i="+i+",optimizeFractionnalEnable="+optimizeFractionnalEnable);
        String num1;
        String num2;
        if (optimizeFractionnalEnable){
            num1=(String) polynomialList.get(i-1);
            num2=(String) polynomialList.get(i+1);
        }else {
            Log.i("vito", "getResult: i="+i+",i-1="+String.valueOf(symbolRemoveRichText.get(i-1))+",i+1="+symbolRemoveRichText.get(i+1));
            num1=(String) symbolRemoveRichText.get(i-1);
            num2=(String) symbolRemoveRichText.get(i+1);
        }
        // A power in an operand is evaluated first with calcSingleIndex(num, index). The flag is
        // raised only after the call returns, and one refresh below covers the case where both
        // operands had powers.
        if (num1.contains("^")){
            isNeedFlashRusult2=false;
            num1=calcSingleIndex(num1,i-1);
            isNeedFlashRusult2=true;
        }
        if (num2.contains("^")){
            isNeedFlashRusult2=false;
            num2=calcSingleIndex(num2,i+1);
            isNeedFlashRusult2=true;
        }
        // Shows the evaluated powers before the operator itself is applied.
        if (isNeedFlashRusult2){
            setProcessText(bigToE(symbol));
            isNeedFlashRusult2=false;
        }

        // Removes brackets and braces so that BigDecimal can parse the operand, for example "(3)"
        // becomes "3" and "{-5}" becomes "-5".
        if (num1.contains("("))num1=num1.replaceAll("\\(","");
        if (num1.contains(")"))num1=num1.replaceAll("\\)","");
        if (num2.contains("("))num2=num2.replaceAll("\\(","");
        if (num2.contains(")"))num2=num2.replaceAll("\\)","");
        if (num1.contains("{"))num1=num1.replaceAll("\\{","");
        if (num1.contains("}"))num1=num1.replaceAll("\\}","");
        if (num2.contains("{"))num2=num2.replaceAll("\\{","");
        if (num2.contains("}"))num2=num2.replaceAll("\\}","");
        // An operand containing "//" is a fraction and takes the FractionalCalc path below.
        // Otherwise both operands are parsed as BigDecimal.
        if (!num1.contains("//") && !num2.contains("//")){

            if (num1.contains("{-")){
                if (num1 .contains("}")){
                    num1=num1.substring(num1.indexOf("{-")+1,num1.indexOf("}"));
                }else if (num1.contains("{-")&&!num1.contains("}")){
                    num1=num1.substring(num1.indexOf("{-")+1);
                }
                a=new BigDecimal(num1);
            }else{
                a=new BigDecimal(num1);
            }
            if (num2.contains("{-")){
                if (num1.contains("}")){
                    num2=num2.substring(num2.indexOf("{-")+1,num2.indexOf("}"));
                }else {
                    num2=num2.substring(num2.indexOf("{-")+1);
                }
                b=new BigDecimal(num2);
            }else{
                b=new BigDecimal(num2);
            }
            // The product is written with String.valueOf, which keeps the BigDecimal scale, so
            // 1.5×2 is written as "3.0". The + and -- results strip trailing zeros instead.
            if ("×".equals(symbols)){
                 result=a.multiply(b);
                modifySymbolList(i, String.valueOf(result));
            }else if ("÷".equals(symbols)){

                // Exact division is detected by the remainder's text being "0". For example, 6÷3
                // goes through divide, while 7÷2 has remainder "1" and goes to
                // FractionalReduction(7,2). A zero divisor makes remainder throw
                // ArithmeticException.
                if ("0".equals(a.remainder(b).toString())){
                    result= new BigDecimal(divide(a.toString(),b.toString()));
                    modifySymbolList(i, String.valueOf(result));

                }else{
                    if (num1.contains(".")) num1=decimalToFractional(num1);
                    if (num2.contains("."))num2=decimalToFractional(num2);
                    String fracResult =FractionalReduction(a,b);
                    Log.i("vito", "generalCala: fracResult="+fracResult);
                    modifySymbolList(i, String.valueOf(fracResult));
                }
            }else if ("+".equals(symbols)){
                // stripTrailingZeros together with toPlainString turns 0.5+0.5 into "1" and avoids
                // exponent notation. Any symbol other than ×, ÷ and + is handled by the
                // subtraction branch.
                result=a.add(b);
                modifySymbolList(i, result.stripTrailingZeros().toPlainString());
            }else{
                result=a.subtract(b);
                modifySymbolList(i, result.stripTrailingZeros().toPlainString());
            }
        }else{
            // Decimal operands are first converted with decimalToFractional, so that
            // FractionalCalc receives two fraction-style strings and the operator.
            if (num1.contains(".")) num1=decimalToFractional(num1);
            if (num2.contains("."))num2=decimalToFractional(num2);
            String fracResult =FractionalCalc(num1,num2,symbols);
            modifySymbolList(i, String.valueOf(fracResult));
        }
    }

    // 基本数運算
    private String basicMathematicalOperation(String num1, String num2,String symbols){
        // Returns the result instead of writing it into the lists. equationOperation relies on it
        // with "--" to subtract exponents. Unlike the list version, it does not evaluate powers or
        // strip braces.
        BigDecimal a=new BigDecimal("0");
        BigDecimal b=new BigDecimal("0");
        BigDecimal result = null;
        String fracResult="";

        if (num1.contains("("))num1=num1.replaceAll("\\(","");
        if (num1.contains(")"))num1=num1.replaceAll("\\)","");
        if (num2.contains("("))num2=num2.replaceAll("\\(","");
        if (num2.contains(")"))num2=num2.replaceAll("\\)","");

        if (!num1.contains("//") && !num2.contains("//")){

            // A brace-wrapped negative such as "{-5}" is cut to "-5", and an unclosed "{-5" is cut
            // to the text after the brace.
            if (num1.contains("{-") && num1 .contains("}")){
                num1=num1.substring(num1.indexOf("{-")+1,num1.indexOf("}"));
                a=new BigDecimal(num1);
            }else if (num1.contains("{-") && !num1 .contains("}")){
                num1=num1.substring(num1.indexOf("{-")+1);
                a=new BigDecimal(num1);
            }else{
                a=new BigDecimal(num1);
            }

            // num2 is cut the same way, closed or not.
            if (num2.contains("{-")){
                num2=num2.substring(num2.indexOf("{-")+1,num2.contains("}")?num2.indexOf("}"):num2.length());
                b=new BigDecimal(num2);
            }else{
                b=new BigDecimal(num2);
            }

            // Division here calls divide directly with no remainder check. The other operators
            // strip trailing zeros, so 2.50×2 gives "5".
            if ("×".equals(symbols)){
                result=a.multiply(b);
                return result.stripTrailingZeros().toPlainString();
            }else if ("÷".equals(symbols)){
                return String.valueOf(divide(a.toString(),b.toString()));

            }else if ("+".equals(symbols)){
                result=a.add(b);
                return result.stripTrailingZeros().toPlainString();
            }else{
                result=a.subtract(b);
                return result.stripTrailingZeros().toPlainString();
            }
        }else{
            // The fraction path returns the string from FractionalCalc unchanged.
            if (num1.contains(".")) num1=decimalToFractional(num1);
            if (num2.contains("."))num2=decimalToFractional(num2);
            fracResult =FractionalCalc(num1,num2,symbols);
        }
        return String.valueOf(fracResult);
    }

    // 等式運算
    private String equationOperation(String num1, String num2,String symbols){
        // 保留原始表达式，后面判断是否含 x 时使用
        String origin1=num1;
        String origin2=num2;
        BigDecimal a=new BigDecimal("0");
        BigDecimal b=new BigDecimal("0");
        BigDecimal result = new BigDecimal("0");
        String finalResult = "";

        Pattern p =null;
        Matcher m =null;
        // posX1 and posX2 hold the x part split off each operand. They stay empty when an operand
        // has no x or CountChat does not report exactly one, and then the whole operand is treated
        // as a number.
        String posX1="",posX2="";
        if (num1.contains("x")&&CountChat(num1,'x')==1){
            // The x part is chosen in priority order: a squared bracket holding x, then "x^{2}",
            // then "x". For example, "3x^{2}" gives posX1 "x^{2}" and coefficient "3".
            p=Pattern.compile("\\(.*x.*\\)\\^\\{2\\}");
            m=p.matcher(num1.toString());
            if (m.find()){
                posX1=m.group(0);
            }
            if ("".equals(posX1)){
                if (num1.contains("x^{2}")){
                    posX1="x^{2}";
                }else if (num1.contains("x")){
                    posX1="x";
                }
            }
            // A bare x part gets coefficient "1" and a negated one gets "-1", so "x" becomes "1"
            // and "{-x}" becomes "-1". Otherwise the x part is cut out, so "{-3x}" leaves "{-3}".
            if (posX1.equals(num1)){
                num1="1";
            }else if (("{-"+posX1+"}").equals(num1)||("{-"+posX1).equals(num1)||("-"+posX1).equals(num1)) {
                num1 = "-1";
            }else {
                num1=num1.replace(posX1,"");
            }
        }

        if (num2.contains("x")&&CountChat(num2,'x')==1){
            p=Pattern.compile("\\(.*x.*\\)\\^\\{2\\}");
            m=p.matcher(num2.toString());
            if (m.find()){
                posX2=m.group(0);
            }
            if ("".equals(posX2)){
                if (num2.contains("x^{2}")){
                    posX2="x^{2}";
                }else if (num2.contains("x")){
                    posX2="x";
                }
            }
            if (posX2.equals(num2)){
                num2="1";
            }else if (("{-"+posX2+"}").equals(num2)||("{-"+posX2).equals(num2)||("-"+posX2).equals(num2)) {
                num2 = "-1";
            }else {
                num2=num2.replace(posX2,"");
            }
        }

        // The remaining coefficient is reduced to a plain number string before parsing: powers are
        // evaluated and brackets removed.
        if (num1.contains("^"))num1=calcSingleIndex(num1);
        if (num2.contains("^"))num2=calcSingleIndex(num2);
        if (num1.contains("("))num1=num1.replaceAll("\\(","");
        if (num1.contains(")"))num1=num1.replaceAll("\\)","");
        if (num2.contains("("))num2=num2.replaceAll("\\(","");
        if (num2.contains(")"))num2=num2.replaceAll("\\)","");

        if (!num1.contains("//") && !num2.contains("//")){

            // Same brace handling as in the overload, so "{-3}" becomes -3.
            if (num1.contains("{-") && num1 .contains("}")){
                num1=num1.substring(num1.indexOf("{-")+1,num1.indexOf("}"));
                a=new BigDecimal(num1);
            }else if (num1.contains("{-") && !num1 .contains("}")){
                num1=num1.substring(num1.indexOf("{-")+1);
                a=new BigDecimal(num1);
            }else{
                a=new BigDecimal(num1);
            }

            if (num2.contains("{-")){
                num2=num2.substring(num2.indexOf("{-")+1,num2.contains("}")?num2.indexOf("}"):num2.length());
                b=new BigDecimal(num2);
            }else{
                b=new BigDecimal(num2);
            }

            // The product concatenates both x parts. For example, 3x × 2x gives "6xx", which the
            // final replacement turns into "6x^{2}".
            if ("×".equals(symbols)){
                result=a.multiply(b);
                finalResult = result.stripTrailingZeros().toPlainString()+posX1+posX2;

            }else if ("÷".equals(symbols)){

                BigDecimal result2;
                // With exact division, an x only in the numerator is appended after the quotient,
                // and an x only in the denominator becomes "q//x". When both operands have the
                // same x part, it cancels.
                if ("0".equals(a.remainder(b).toString())){
                    result2= new BigDecimal(divide(a.toString(),b.toString()));

                    if (posX1.contains("x") && !posX2.contains("x")) {
                        finalResult = result2 + posX1;
                    } else if (!posX1.contains("x") && posX2.contains("x")){
                        finalResult=result2 + "//" + posX2;
                    } else if (posX1.contains("x") && posX2.contains("x")){
                        // Different x parts are split into base and exponent, and the exponents
                        // are subtracted when the bases match. For example, 6x^{2} ÷ 3x gives
                        // bases "x" and "x" and exponents 2−1 = 1, so the exponent is omitted and
                        // the result is "2x".
                        if (!posX2.equals(posX1)) {
                            String pow1 = "1", pow2 = "1",number1="1",number2="1";
                            if (posX1.contains("^")){
                                number1=posX1.split("\\^")[0];
                                pow1=posX1.split("\\^")[1].replace("{","").replace("}","");
                            }else {
                                number1=posX1;
                            }
                            if (posX2.contains("^")){
                                number2=posX2.split("\\^")[0];
                                pow2=posX2.split("\\^")[1].replace("{","").replace("}","");
                            }else {
                                number2=posX2;
                            }
                            if (number1.equals(number2)){
                                String powTemp=basicMathematicalOperation(pow1,pow2,"--");
                                if (!"1".equals(powTemp)){
                                    number1=number1+"^{"+basicMathematicalOperation(pow1,pow2,"--")+"}";
                                }
                                finalResult=result2 + number1;
                            }else {
                                // When the bases differ, both parts are kept on either side of
                                // "//", for example "2(x+1)^{2}//x".
                                finalResult = result2 + posX1 + "//" + posX2;
                            }
                        }else {
                            finalResult = String.valueOf(result2);
                        }
                    }else {
                        finalResult = String.valueOf(result2);
                    }

                }else {
                    // With inexact division, the reduced fraction is split at "//". A numerator x
                    // is inserted before the "//", and a numerator part of exactly "1" is dropped,
                    // so parts "1" and "2" with x give "x//2".
                    String fracResult =FractionalReduction(a,b);
                    Log.i("vito", "generalCala: fracResult="+fracResult);

                    if (posX1.contains("x") && !posX2.contains("x")){
                        if ("1".equals(fracResult.split("//")[0])){
                            finalResult=posX1+"//"+fracResult.split("//")[1];
                        }else {
                            finalResult = fracResult.split("//")[0] + posX1 + "//" + fracResult.split("//")[1];
                        }
                    } else if (!posX1.contains("x") && posX2.contains("x")){
                        // An x only in the denominator is appended after the whole fraction
                        // string.
                        finalResult=fracResult+posX2;
                    } else if (posX1.contains("x") && posX2.contains("x")){
                        if (!posX2.equals(posX1)) {
                            String pow1 = "1", pow2 = "1",number1="1",number2="1";
                            if (posX1.contains("^")){
                                number1=posX1.split("\\^")[0];
                                pow1=posX1.split("\\^")[1].replace("{","").replace("}","");
                            }else {
                                number1=posX1;
                            }
                            if (posX2.contains("^")){
                                number2=posX2.split("\\^")[0];
                                pow2=posX2.split("\\^")[1].replace("{","").replace("}","");
                            }else {
                                number2=posX2;
                            }
                            if (number1.equals(number2)){
                                String powTemp=basicMathematicalOperation(pow1,pow2,"--");
                                if (!"1".equals(powTemp)){
                                    number1=number1+"^{"+basicMathematicalOperation(pow1,pow2,"--")+"}";
                                }
                                finalResult=fracResult.split("//")[0] + number1 + "//" + fracResult.split("//")[1];
                            }else {
                                finalResult = fracResult.split("//")[0] + posX1 + "//" + fracResult.split("//")[1]+posX2;
                            }
                        }else {
                            finalResult = String.valueOf(fracResult);
                        }
                    }else {
                        finalResult = String.valueOf(fracResult);
                    }
                }
            }else if ("+".equals(symbols)){
                // Only like terms combine under + and --. Both original operands must contain x
                // and have the same x part, so 3x + 2x gives "5x", while 3x + 2 or two plain
                // numbers give "NG".
                if (origin1.contains("x")&&origin2.contains("x")&&posX1.equals(posX2)){
                    result=a.add(b);
                    finalResult= result+posX1;
                }else {
                    finalResult ="NG";
                }

            }else{

                if (origin1.contains("x")&&origin2.contains("x") && posX1.equals(posX2)){
                    result = a.subtract(b);
                    finalResult = result + posX1;
                }else {
                    finalResult ="NG";
                }
            }
        }else{
            // When a coefficient is a fraction, FractionalCalc combines the coefficients. A
            // fractional product is bracketed before the x part is appended, for example
            // "(1//2)x".
            if (num1.contains(".")) num1=decimalToFractional(num1);
            if (num2.contains("."))num2=decimalToFractional(num2);
            String fracResult =FractionalCalc(num1,num2,symbols);

            if ("×".equals(symbols)){
                if (fracResult.contains("//")){
                    fracResult = "("+fracResult+")";
                }
                finalResult= fracResult+posX1+posX2;
            }else if ("÷".equals(symbols)){
                Log.i("vito", "generalCala: fracResult="+fracResult);

                // Only an x part equal to exactly "x" is handled here. An x^{2} part on either
                // side falls through to the plain fraction result.
                if ("x".equals(posX1) && !"x".equals(posX2)){
                    if (fracResult.contains("//")){
                        fracResult = "("+fracResult+")";
                    }
                    finalResult=fracResult+posX1;
                }else if (!"x".equals(posX1) && "x".equals(posX2)){
                    if (fracResult.contains("//")){
                        finalResult=fracResult+posX2;
                    }else {
                        finalResult=fracResult+"//"+posX2;
                    }
                }else {
                    finalResult = String.valueOf(fracResult);
                }
            }else if (("+".equals(symbols) || "--".equals(symbols))
                    && origin1.contains("x")&&origin2.contains("x")&&posX1.equals(posX2)){
                // Like terms with fractional coefficients get their shared x part appended, with
                // a fractional coefficient bracketed first, for example "(3//2)x".
                if (fracResult.contains("//")){
                    fracResult = "("+fracResult+")";
                }
                finalResult=fracResult+posX1;
            }else {
                finalResult ="NG";
            }
        }

        // Unit coefficients are dropped. "1x" becomes "x", "-1x^{2}" becomes "-x^{2}", and
        // "{-1xx}" becomes "{-xx}". Each listed string contains exactly one "1", so only the
        // coefficient is removed.
        if ("1x".equals(finalResult)||"{-1x}".equals(finalResult)||"-1x".equals(finalResult)||
                "1xx".equals(finalResult)||"{-1xx}".equals(finalResult)||"-1xx".equals(finalResult)||
                "1x^{2}".equals(finalResult)||"{-1x^{2}}".equals(finalResult)||"-1x^{2}".equals(finalResult)
        ){
            finalResult=finalResult.replace("1","");
        }
        // "xx" can only come from multiplying two x parts, and it is rewritten as "x^{2}".
        return finalResult.contains("xx")?finalResult.replace("xx","x^{2}"):finalResult;
    }

/*
 * Evaluates and rewrites a calculator expression held as two parallel token lists: plain tokens in
 * symbolRemoveRichText and matching display strings in symbol, written as "$$ \Large ... $$"
 * blocks. optimizeSymbolList normalises the plain tokens in ordered passes: it merges leading
 * signs, collapses brackets around a single value, and hands compound fraction and power tokens to
 * helpers such as optimizeFractional, optimizeIndex and calcSingleIndex. After an operation is
 * reduced, modifySymbolList writes its result over the operand-operator-operand triple in both
 * lists, or in polynomialList while optimizeFractionnalEnable is set. FractionalCalc does exact
 * rational arithmetic on BigDecimal numerators and denominators. Both token lists must stay the
 * same length, because every edit uses one index for both.
 */
    /**
     * Combines two operands exactly as numerator/denominator pairs, b1/b2 and b3/b4, and returns
     * the result as text. Whole numbers keep a denominator of 1. "×" and "÷" multiply straight or
     * crosswise. Any other optStr works over the least common multiple of the denominators: it
     * adds when optStr is "+" and subtracts otherwise.
     */
    private String FractionalCalc(String orogonal_a, String orogonal_b, String optStr)  {
        BigDecimal b1=BigDecimal.ONE;
        BigDecimal b2=BigDecimal.ONE;
        BigDecimal b3=BigDecimal.ONE;
        BigDecimal b4=BigDecimal.ONE;
        // b5 and b6 receive the result's numerator and denominator; b7 is a constant 1 used only
        // to negate values.
        BigDecimal b5=BigDecimal.ZERO;
        BigDecimal b6=BigDecimal.ZERO;
        BigDecimal b7=BigDecimal.ONE;
        // Decimal operands are first turned into fraction text by decimalToFractional, so the
        // parsing below deals only with integers and "//".
        if(orogonal_a.contains(".")){
            orogonal_a=decimalToFractional(orogonal_a);
        }
        if(orogonal_b.contains(".")){
            orogonal_b=decimalToFractional(orogonal_b);
        }
        if(orogonal_a.contains("//")) {//第一操作数是分数
            if (orogonal_a.contains("&")) {//第一操作数是带分数
                // A mixed number becomes an improper fraction first, so the split on "//" below
                // yields exactly a numerator and a denominator.
                orogonal_a = properToImproperFractional(orogonal_a);

            }
            String a="";
            // A negative operand is wrapped as "{-...}", or left unclosed as "{-..."; the substring
            // starts one past "{" so the minus is kept, e.g. "{-3//4}" gives "-3//4" and numerator -3.
            if(orogonal_a.contains("{-")) {
                a = orogonal_a.substring(orogonal_a.indexOf("{-") + 1, orogonal_a.contains("}")?orogonal_a.indexOf("}"):orogonal_a.length());
            }
            else
            {
                a=orogonal_a;
            }
            String[] fractionsPart = a.split("//");
            b1 =  new BigDecimal(fractionsPart[0]);//分子
            b2 =  new BigDecimal(fractionsPart[1]);//分母
        }else if(orogonal_a.contains("{-")){//是负数
            String a = orogonal_a.substring(orogonal_a.indexOf("{-")+1, orogonal_a.contains("}")?orogonal_a.indexOf("}"):orogonal_a.length());//取出花括号内带负号的数
            b1 =  new BigDecimal(a);//分子
        }
        else
        {
            // A plain number keeps b2 = 1, so it behaves as n/1 in every branch below.
            b1 =  new BigDecimal(orogonal_a);//分子
        }
        if(orogonal_b.contains("//")){//第二操作数是分数
            if (orogonal_b.contains("&")) {//第二操作数是带分数
                orogonal_b = properToImproperFractional(orogonal_b);

            }
            String b="";
            if(orogonal_b.contains("{-")) {
                b = orogonal_b.substring(orogonal_b.indexOf("{-") + 1, orogonal_b.contains("}")?orogonal_b.indexOf("}"):orogonal_b.length());
            }
            else
            {
                b=orogonal_b;
            }
            String[] fractionsPart = b.split("//");
            b3 =  new BigDecimal(fractionsPart[0]);//分子
            b4 =  new BigDecimal(fractionsPart[1]);//分母
        }
        else if(orogonal_b.contains("{-")){//是负数
            String b = orogonal_b.substring(orogonal_b.indexOf("{-")+1, orogonal_b.contains("}")?orogonal_b.indexOf("}"):orogonal_b.length());//取出花括号内带负号的数
            b3 =  new BigDecimal(b);//分子
        }
        else
        {
            b3 =  new BigDecimal(orogonal_b);//分子
        }

        // Multiplication: (b1/b2)×(b3/b4) = (b1·b3)/(b2·b4). For example, 2//3 × 3//4 gives 6 over
        // 12 before reduction.
        if("×".equals(optStr)){
                b5=b1.multiply(b3);
                b6=b2.multiply(b4);
        }else if("÷".equals(optStr)){
                // Division multiplies by the reciprocal. A zero second operand makes b6 zero, and
                // the remainder call below then throws ArithmeticException.
                b5=b1.multiply(b4);
                b6=b2.multiply(b3);
        }else{
                // A negative denominator is detected from its text and both parts are negated, so
                // the common multiple is taken of positive denominators. x − x·1 − x·1 equals −x;
                // for example, 3 − 3 − 3 = −3.
                if(String.valueOf(b2).contains("-"))//处理第一个数分母为负数
                {
                    b1=	b1.subtract(b1.multiply(b7)).subtract(b1.multiply(b7));//分子取反
                    b2=b2.subtract(b2.multiply(b7)).subtract(b2.multiply(b7));//分母取反
                }
                if(String.valueOf(b4).contains("-"))//处理第二个数分母为负数
                {
                    b3=	b3.subtract(b3.multiply(b7)).subtract(b3.multiply(b7));//分子取反
                    b4=b4.subtract(b4.multiply(b7)).subtract(b4.multiply(b7));//分母取反
                }
                // b6 must be a multiple of both denominators, because b6.divide(b2) and
                // b6.divide(b4) use BigDecimal.divide without a MathContext, which throws for a
                // non-terminating quotient. Worked case: 1//3 + 2//9 gives b6 = 9 and b5 = 1·3 +
                // 2·1 = 5.
                b6= getMinCommonMultiple(b2,b4);//分3：求最小公倍数
                /*
                 * a/3  b/9 b/9*1=b/9,a/3*多少才能是9呢 a/3*3=a/9,所以b分子直接乘1；a分子需要乘3
                 *
                 * */
                b5="+".equals(optStr)?b1.multiply(b6.divide(b2)).add(b3.multiply(b6.divide(b4))):b1.multiply(b6.divide(b2)).subtract(b3.multiply(b6.divide(b4)));//分4：计算分子,加减操作根据符号添加
        }
        // When the numerator divides evenly, the answer is a whole number from divide; for
        // example, 6 over 3 gives 2. Otherwise FractionalReduction receives the unreduced pair,
        // e.g. 5 and 9.
        if(b5.remainder(b6).equals(BigDecimal.ZERO))//分子可以整除分母
        {
            return	divide(b5.toString(),b6.toString());//分5：相除得到整数
        }
        return FractionalReduction(b5,b6);
    }
    /**
     * Normalises the token lists before evaluation in passes that run in this order: leading-sign
     * merge, sign after "=", bracket collapsing, compound fraction tokens, then power tokens. Each
     * pass edits symbolRemoveRichText and symbol at the same indexes.
     */
    private void optimizeSymbolList(){

        // A leading "{-" token is joined with the number after it, so ["{-","5","+","3"] becomes
        // ["{-5","+","3"]; no closing brace is added here. Before "(" it becomes the minus
        // token "--", which removeParentheses applies to the group.
        if((this.symbolRemoveRichText.size()>1)&&"{-".equals(symbolRemoveRichText.get(0))&&"(".equals(symbolRemoveRichText.get(1))){
            symbolRemoveRichText.set(0,"--");
        }else if((this.symbolRemoveRichText.size()>1)&&"{-".equals(symbolRemoveRichText.get(0))){//把负号合并
            symbolRemoveRichText.set(0,(symbolRemoveRichText.get(0).toString()+symbolRemoveRichText.get(1)).toString());
            this.symbol.set(0,(this.symbol.get(0).toString()+this.symbol.get(1)).toString());
            this.symbolRemoveRichText.remove(1);
            this.symbol.remove(1);
        }
        if(String.join("",symbolRemoveRichText).contains("=")){//去掉等号后面的负号冗余
            int index=symbolRemoveRichText.indexOf("=");
            // A subtraction token right after "=" becomes a sign on the following number, so
            // "=","--","4" turns into "=","{-4". Both lists then drop the merged token at index+2.
            if("--".equals(symbolRemoveRichText.get(index+1).toString())){
                symbolRemoveRichText.set(index+1,(symbolRemoveRichText.get(index+1).toString().replace("--","{-")+symbolRemoveRichText.get(index+2)).toString());
                this.symbol.set(index+1,(this.symbol.get(index+1).toString()+this.symbol.get(index+2)).toString());
                this.symbolRemoveRichText.remove(index+2);
                this.symbol.remove(index+2);
            }
        }


        // Bracket pass: tokens after each "(" are collected in stringChar (plain) and html
        // (display). Collection stops at a ")" or an operator token, which shows whether the
        // bracket holds just a signed or single value.
        if(this.symbolRemoveRichText.contains("(")){
            ArrayList stringChar = new ArrayList();

            boolean flag=false;
            String html="";
            int start=0;

            for (int i=0;i<this.symbolRemoveRichText.size();i++){
                // A new "(" discards anything collected so far, so only the most recent open
                // bracket is tracked.
                if("(".equals(symbolRemoveRichText.get(i))){
                    stringChar.clear();
                    flag=true;
                    html="$$ \\Large ( $$";
                    start=i;
                    continue;
                }

                if(flag){
                    // Collection pauses only at ")" or at a token that is exactly an operator;
                    // only then is the collected content inspected.
                    if((")".equals(symbolRemoveRichText.get(i))||symbolRemoveRichText.get(i).toString().matches("(\\+|--|×|÷)"))){

                        Log.i("vito", "generalCala: ()="+String.join("",stringChar)+",--="+stringChar.lastIndexOf("--")+",+="+stringChar.lastIndexOf("+"));
                        // lastIndexOf(...) == 0 means the sign occurs only as the first collected
                        // token, i.e. the bracket opens with a minus, as in "(","--","5".
                        if(stringChar.lastIndexOf("--")==0||stringChar.lastIndexOf("{-")==0){//带符号
                            // Reached an operator after the signed number: the number alone
                            // becomes "{-5}" at start+1 and the tokens between it and the operator
                            // are removed. So ["(","--","5","+","2",")"] becomes
                            // ["(","{-5}","+","2",")"], and the bracket stays open for its
                            // remaining terms.
                            if(symbolRemoveRichText.get(i).toString().matches(".*(\\+|--|×|÷).*")){//不带-但是有运算符
                                symbolRemoveRichText.set(start+1,"{-"+stringChar.get(1)+"}");
                                // The display drops its opening bracket because "(" is still a
                                // separate token. When powers are present, the " $$$$ \Large "
                                // seams are removed so the pieces render as one block.
                                html=html.replace("$$ \\Large ( $$","");
                                if(html.contains("^")){
                                    html=html.replace(" $$$$ \\Large ","");
                                }
                                this.symbol.set(start+1,html);
                                for (int j=start+2;j<i;j++){
                                    this.symbolRemoveRichText.remove(start+2);
                                    this.symbol.remove(start+2);
                                }

                            }
                            else//不带-且没有其它运算符
                            {
                                // Reached ")": the whole bracket becomes one token, so
                                // ["(","--","5",")"] turns into ["{-5}"], while the display keeps
                                // both brackets around the value.
                                html=html+ this.symbol.get(i);
                                symbolRemoveRichText.set(start,"{-"+stringChar.get(1)+"}");
                                this.symbol.set(start,html);
                                for (int j=start+1;j<=i;j++){
                                    this.symbolRemoveRichText.remove(start+1);
                                    this.symbol.remove(start+1);
                                }

                            }
                            // Setting i back to start and clearing flag lets the for loop continue
                            // just past the rewritten token, since the list has shrunk; the
                            // earlier "(" is not revisited.
                            i=start;
                            flag=false;
                        }
                        else if(stringChar.lastIndexOf("+")==0||(")".equals(symbolRemoveRichText.get(i))&&stringChar.size()==1&&(isNumeric(stringChar.get(0).toString())||stringChar.get(0).toString().contains(".")||stringChar.get(0).toString().contains("//")||stringChar.get(0).toString().contains("^")||stringChar.get(0).toString().contains("x")))){//带符号
                            symbolRemoveRichText.set(start,stringChar.get(stringChar.size()-1));
                            this.symbol.set(start,"$$ \\Large "+stringChar.get(stringChar.size()-1)+" $$");
                            for (int j=start+1;j<=i;j++){

                                    this.symbolRemoveRichText.remove(start+1);
                                    this.symbol.remove(start+1);
                            }
                            i=start;
                            flag=false;
                        }else{
                            // An operator inside a bracket whose content is not signed is simply
                            // collected, so a bracket such as (2+3) stays in the list.
                            stringChar.add(symbolRemoveRichText.get(i));
                            html=html+ this.symbol.get(i);
                        }
                    }else{
                        stringChar.add(symbolRemoveRichText.get(i));
                        html=html+ this.symbol.get(i);
                    }
                }
            }
        }




        // Fraction pass: only compound tokens holding "//" together with an operator or bracket,
        // and no power, go to optimizeFractional with their index.
        if(String.join("",symbolRemoveRichText).contains("//")){//如果有分数
            for(int i=0;i<symbolRemoveRichText.size();i++){
                if(symbolRemoveRichText.get(i).toString().contains("//")&&symbolRemoveRichText.get(i).toString().matches(".*(\\+|--|×|÷|\\(|\\)).*")&&(!  symbolRemoveRichText.get(i).toString().contains("^"))){
                        // A token containing ")x" is passed without that marker and without a
                        // leading "(", so "(1//2+1//3)x" is sent as "1//2+1//3".
                        if(symbolRemoveRichText.get(i).toString().contains(")x")){
                            String po= symbolRemoveRichText.get(i).toString().replace(")x","");
                            if("(".equals(String.valueOf(po.charAt(0)))){
                                po=po.substring(1,po.length());
                            }
                            optimizeFractional(po,i);
                        }
                        else {
                            optimizeFractional(symbolRemoveRichText.get(i).toString(),i);
                        }

                }
            }
        }
        if(String.join("",symbolRemoveRichText).contains("^")){
            for(int i=0;i<symbolRemoveRichText.size();i++){

                // Power pass: a token is rewritten when it contains an operator or more than one
                // "^". The exception is a token matching a bracketed expression with x raised to a
                // power.
                if ((symbolRemoveRichText.get(i).toString().matches(".*(\\+|--|×|÷).*")||symbolRemoveRichText.get(i).toString().indexOf("^")!=symbolRemoveRichText.get(i).toString().lastIndexOf("^"))&&!symbolRemoveRichText.get(i).toString().matches(".*\\(.*x.*\\)\\^.*")) {

                    Log.i("vito", "optimizeSymbolList: "+symbolRemoveRichText.get(i).toString().matches("\\(.*x.*\\)\\^"));
                    // While this flag is true, modifySymbolList edits polynomialList instead of
                    // the token lists; the flag is cleared once this token's loop ends.
                    optimizeFractionnalEnable=true;
                    // Each round handles the first "^{...}" in the token. The loop ends only when
                    // the token at i has no "^" left or the fallback branch breaks out, so the
                    // helpers called below must rewrite that token for the loop to progress.
                    while (symbolRemoveRichText.get(i).toString().contains("^")) {

                        Pattern pattern;
                        Matcher matcher;

                        // match everything up to and including the first ^{...}
                        pattern = Pattern.compile("(.*?\\^\\{.*?\\})");

                        Log.i("vito", "optimizeSymbolList: symbolRemoveRichText.get(i).toString()=" + symbolRemoveRichText.get(i).toString());
                        // create a matcher object to match the pattern against the string
                        matcher = pattern.matcher(symbolRemoveRichText.get(i).toString());

                        if (matcher.find()) {
                            Log.i("vito", "optimizeSymbolList: matcher.group(0)" + matcher.group(0));

                            Pattern pattern2;
                            Matcher matcher2;

                            // a fraction raised to a power
                            pattern2 = Pattern.compile("(\\d+//\\d+\\^\\{.*\\})");

                            Log.i("vito", "optimizeSymbolList: symbolRemoveRichText.get(i).toString()=" + matcher.group(0));
                            // create a matcher object to match the pattern against the string
                            matcher2 = pattern2.matcher(matcher.group(0));

                            // A fraction base such as "2//3^{2}" goes to calcSingleIndex; one whose
                            // exponent still holds an operator goes to optimizeIndex first.
                            if (matcher2.find()) {
                                Log.i("vito", "optimizeSymbolList: matcher1.group(0)" + matcher2.group(0));
                                if (matcher2.group(0).contains("^") && !matcher2.group(0).matches(".*(\\+|--|×|÷).*")) {
                                    calcSingleIndex(matcher2.group(0), i);
                                } else {
                                    optimizeIndex(matcher2.group(0), i);
                                }
                            } else {
                                Pattern pattern1;
                                Matcher matcher1;

                                // an integer raised to an integer power
                                pattern1 = Pattern.compile("(\\d+\\^\\{\\d+\\})");

                                Log.i("vito", "optimizeSymbolList: symbolRemoveRichText.get(i).toString()=" + matcher.group(0));
                                // create a matcher object to match the pattern against the string
                                matcher1 = pattern1.matcher(matcher.group(0));

                                // An integer raised to an integer, such as "2^{3}", is handed to
                                // calcSingleIndex with the token index.
                                if (matcher1.find()) {
                                    Log.i("vito", "optimizeSymbolList: matcher2.group(0)" + matcher1.group(0));
                                    if (matcher1.group(0).contains("^") && !matcher1.group(0).matches(".*(\\+|--|×|÷).*")) {
                                        calcSingleIndex(matcher1.group(0), i);
                                    }
                                } else {
                                    // Fallback for a bracketed or compound base: sp is narrowed
                                    // toward the bracket the power applies to before optimizeIndex
                                    // handles it.
                                    String sp = matcher.group(0);
                                    // With unbalanced brackets around ")^", sp is cut to start at
                                    // the last "(" found in parts[0].
                                    if(sp.contains(")^")&&(CountChat(sp,'(')!=CountChat(sp,')'))){
                                        String[] parts=sp.split("\\)\\^");
                                        int n=parts[0].lastIndexOf("(");
                                        sp=sp.substring(n);
                                    }


                                    // replace removes every "(" at once, so this loop runs at most
                                    // once and leaves sp with no opening brackets.
                                    while (CountChat(sp, '(') > CountChat(sp, ')'))//有左括号没有右括号
                                    {
                                        sp=sp.replace("(","");
                                    }

                                    optimizeIndex(sp,i);
                                    // i-- followed by break leaves the while loop, and the flag is
                                    // cleared below. The for loop's i++ then brings i back to the
                                    // same token, which is checked again from scratch.
                                    i--;
                                    break;
                                }
                            }
                        }

                    }
                    optimizeFractionnalEnable=false;
                }


            }
        }
    }

    /**
     * Collapses a reduced triple into one token at position-1: the operand at position-1, the
     * operator at position and the operand at position+1. Requires position ≥ 1 and position+1
     * within the list. The higher index is always removed first so the lower one still points at
     * the right element.
     */
    private void modifySymbolList(int position,String result){
        // During power rewriting only polynomialList changes; the token lists and their display
        // text are left untouched.
        if(optimizeFractionnalEnable){
            polynomialList.set(position-1,result);
            polynomialList.remove(position+1);
            polynomialList.remove(position);
        }else
        {
            // A negative result after "+" or "--" is stored unsigned and the operator is flipped,
            // so ["7","+","2","--","5"] reduced at position 3 to "-3" gives ["7","--","3"].
            // replace removes every "-", including one in a fraction's denominator.
            if(position>=2&&result.contains("-"))//如果上一个操作符是加减号，则此位置的负号要去掉
            {
                if(symbolRemoveRichText.get(position-2).toString().matches(".*(\\+|--).*")){
                    symbolRemoveRichText.set(position-1,result.replace("-",""));
                    if("+".equals(symbolRemoveRichText.get(position-2))){
                        symbolRemoveRichText.set(position-2,"--");
                    }else if("--".equals(symbolRemoveRichText.get(position-2))){
                        symbolRemoveRichText.set(position-2,"+");
                    }
                }
                else{
                    symbolRemoveRichText.set(position-1,result);

                }

            }else
            {
                symbolRemoveRichText.set(position-1,result);
            }

            symbolRemoveRichText.remove(position+1);
            symbolRemoveRichText.remove(position);
            // indexOf("//") > 0 means the result is a fraction. Its display becomes
            // \frac{numerator}{denominator}, wrapped in brackets when negative.
            if(result.indexOf("//")>0){
                String[] parts = result.split("//");
                if(result.contains("-")){//负数

                    symbol.set(position-1,"$$ \\Large (\\frac{"+parts[0]+"}{"+parts[1]+"}) $$");
                    // The display mirrors the sign flip made on the plain tokens: the "-" and the
                    // brackets are stripped, and the rendered + or − before the result is swapped.
                    if(position>=2&&("$$ \\Large + $$".equals(symbol.get(position-2))||"$$ \\Large - $$".equals(symbol.get(position-2))))//如果上一个操作符是加减号，则此位置的负号要去掉
                    {
                        symbol.set(position-1,symbol.get(position-1).toString().replace("-","").replace("(","").replace(")",""));
                        if("$$ \\Large + $$".equals(symbol.get(position-2))){
                            symbol.set(position-2,"$$ \\Large - $$");
                        }else if("$$ \\Large - $$".equals(symbol.get(position-2))){
                            symbol.set(position-2,"$$ \\Large + $$");
                        }
                    }
                }
                else{
                    symbol.set(position-1,"$$ \\Large \\frac{"+parts[0]+"}{"+parts[1]+"} $$");
                }

            }
            else
            {
                // Whole-number results follow the same rule: a negative value is shown in brackets
                // unless a preceding + or − absorbs the sign.
                if(result.contains("-"))//负数
                {
                    symbol.set(position-1,"$$ \\Large ("+result+") $$");
                    if(position>=2&&("$$ \\Large + $$".equals(symbol.get(position-2))||"$$ \\Large - $$".equals(symbol.get(position-2))))//如果上一个操作符是加减号，则此位置的负号要去掉
                    {
                        symbol.set(position-1,symbol.get(position-1).toString().replace("-","").replace("(","").replace(")",""));
                        if("$$ \\Large + $$".equals(symbol.get(position-2))){
                            symbol.set(position-2,"$$ \\Large - $$");
                        }else if("$$ \\Large - $$".equals(symbol.get(position-2))){
                            symbol.set(position-2,"$$ \\Large + $$");
                        }
                    }
                }
                else {
                    symbol.set(position-1,"$$ \\Large "+result+" $$");
                }

            }
            // Display tokens are removed in the same high-to-low order as the plain ones, so both
            // lists stay aligned.
            symbol.remove(position+1);
            symbol.remove(position);
            // Bracket cleanup: if the result now sits alone between "(" and ")", both brackets go.
            // When a number precedes the "(", it becomes "×" instead, so ["2","(","3","+","4",")"]
            // reduced at position 3 to "7" ends as ["2","×","7"].
            if (String.join("",symbolRemoveRichText).contains("(")&&String.join("",symbolRemoveRichText).contains(")")&&position>=2) {
                if (symbolRemoveRichText.get(position - 2).toString().equals("(")&&symbolRemoveRichText.get(position).toString().equals(")")) {
                    symbolRemoveRichText.remove(position);
                    symbol.remove(position);
                    if(position> 2&&isNumeric(String.valueOf(symbolRemoveRichText.get(position-3)))) {
                        symbolRemoveRichText.set(position - 2, "×");
                        symbol.set(position - 2, "$$ \\Large × $$");
                    }else {
                        symbolRemoveRichText.remove(position - 2);
                        symbol.remove(position - 2);
                    }
                    Log.i("vito", "modifySymbolList: symbolRichText.get(i-2)="+symbolRemoveRichText.get(position - 2));
                    // After the "(" is removed, the result sits at position-2. A negative result
                    // there is made positive and the operator before it flips, e.g. …,"+","-3"
                    // becomes …,"--","3"; this needs more than three tokens left. In the "×" case
                    // position-2 holds "×" and nothing changes.
                    if(String.valueOf(symbolRemoveRichText.get(position - 2)).contains("-")){//如果是负数
                        String chongzu="";
                        // A negative fraction is made positive by negtiveFractionalToPostive; a
                        // plain number keeps the text after its first "-".
                        if(String.valueOf(symbolRemoveRichText.get(position - 2)).contains("//")){
                            chongzu=negtiveFractionalToPostive(String.valueOf(symbolRemoveRichText.get(position - 2)));
                        }
                        else{
                            chongzu= String.valueOf(symbolRemoveRichText.get(position - 2)).split("-")[1];
                        }
                        if(position>2&&symbolRemoveRichText.size()>3&&"+".equals(symbolRemoveRichText.get(position-3))){
                            symbolRemoveRichText.set(position-3,"--");

                            //将symbolRemoveRichText的chongzu直接设置到--的后面，--表示减号
                            symbolRemoveRichText.set(position-2,chongzu);

                            symbol.set(position-3,"$$ \\Large - $$");
                            if(String.valueOf(symbolRemoveRichText.get(position - 2)).contains("//")){
                                String[] parts=chongzu.split("//");
                                symbol.set(position-2,"$$ \\Large \\frac{"+parts[0]+"}{"+parts[1]+"} $$");
                            }
                            else
                            {
                                symbol.set(position-2,"$$ \\Large "+chongzu+" $$");
                            }

                        }
                        else if(position>2&&symbolRemoveRichText.size()>3&&"--".equals(symbolRemoveRichText.get(position-3))){
                            symbolRemoveRichText.set(position-3,"+");

                            symbolRemoveRichText.set(position-2,chongzu);

                            symbol.set(position-3,"$$ \\Large + $$");
                            if(String.valueOf(symbolRemoveRichText.get(position - 2)).contains("//")){
                                String[] parts=chongzu.split("//");
                                symbol.set(position-2,"$$ \\Large \\frac{"+parts[0]+"}{"+parts[1]+"} $$");
                            }
                            else
                            {
                                symbol.set(position-2,"$$ \\Large "+chongzu+" $$");
                            }
                        }

                    }

                }

            }
            // When the whole expression has reduced to one negative fraction, a minus in the
            // denominator is moved to the numerator and the display is re-rendered as \frac.
            if(symbolRemoveRichText.size()==1&&String.valueOf(symbolRemoveRichText.get(0)).contains("//")&&String.valueOf(symbolRemoveRichText.get(0)).contains("-")){
                String chongzu="";
                if( String.valueOf(symbolRemoveRichText.get(0)).split("//")[1].contains("-")){//8/-9  ==> -8/9
                    chongzu= negtiveFractionalToNumerator(String.valueOf(symbolRemoveRichText.get(0)));
                }
                else{
                    chongzu= String.valueOf(symbolRemoveRichText.get(0));
                }
                symbolRemoveRichText.set(0,chongzu);

                String[] parts=chongzu.split("//");
                symbol.set(0,"$$ \\Large \\frac{"+parts[0]+"}{"+parts[1]+"} $$");
            }

        }



    }
    /**
     * Simplifies a power expression "base^{exponent}". Bracketed groups in the base are evaluated
     * first with optimizePolynomial tagged "base", then the remaining base, then an exponent
     * holding an operator, tagged "index". orgin must contain "^{", otherwise the [1] split index
     * throws ArrayIndexOutOfBoundsException.
     */
    private void optimizeIndex(String orgin,int i){
        String modifyOrgin=orgin;
        // base is the text before the first "^{", e.g. "(1+2)×3" for "(1+2)×3^{2}".
        String base=orgin.split("\\^\\{")[0];
        // Only a base with an operator needs simplifying; a plain number or fraction base goes
        // straight to the exponent step.
        if(base.matches(".*(\\+|--|×|÷).*")) {
            String r1 = "";
            // One pair of enclosing brackets is dropped only when the base both starts with "("
            // and ends with the ")" that closes it, not that of another group as in "(1+2)×(3+4)".
            if (base.charAt(0) == '(' && base.charAt(base.length() - 1) == ')' && base.indexOf(')') > base.indexOf('(', 1)) {
                r1 = base.substring(1, base.length() - 1);
            } else {
                r1 = base;
            }

            // create a pattern to match (\d+) or (-\d+)
            Pattern pattern = Pattern.compile("\\(\\d+\\)|\\(-\\d+\\)");

            // create a matcher for the string
            Matcher matcher = pattern.matcher(r1);

            // replace all occurrences of (\d+) or (-\d+) with \d+ or {-\d+
            while (matcher.find()) {
                // Single numbers in brackets are unwrapped: "(5)" becomes "5" and "(-5)" becomes
                // "{-5", marking a sign rather than subtraction. With its brackets gone, such a
                // number is not treated as a group by the loop below.
                String match = matcher.group(0);
                String replacement = match.replace("(", "").replace(")", "");
                if(match.contains("-")){
                    replacement="{"+replacement;
                }
                r1 = r1.replace(match, replacement);
            }
            while(r1.contains("(")){//分2：不断提出括号更新底数
                String r2="";
                // The scan restarts r2 at every "(" and stops at the first ")", so r2 is the group
                // that closes first; "(1+(2×3))" yields "2×3".
                for(int j=0;j<r1.length();j++)
                {
                    if('('==r1.charAt(j))
                    {
                        r2="";
                        continue;
                    }
                    else{
                        if(')'==r1.charAt(j))
                        {
                            break;
                        }else
                        {
                            r2=r2+r1.charAt(j);
                        }

                    }


                }

                String result=optimizePolynomial(r2,i,"base");
                // When modifyOrgin holds the bracketed form, the brackets are replaced together
                // with the contents. That is what shrinks r1 on each round so the while loop can
                // end.
                if(modifyOrgin.contains("("+r2+")")){
                    r2="("+r2+")";
                }
                modifyOrgin=modifyOrgin.replace(r2,result);
                r1=r1.replace(r2,result);
            }
            // After every group is folded, a base that still contains an operator is evaluated
            // whole, with the "{" and "}" sign markers stripped first.
            if(r1.matches(".*(\\+|--|×|÷).*")){//底数是带运算符的的多项式
                if(r1.contains("{")){
                    r1=r1.replace("{","");
                    r1=r1.replace("}","");
                }

                String result=optimizePolynomial(r1,i,"base");
                modifyOrgin=modifyOrgin.replace(r1,result);
                r1=r1.replace(r1,result);
            }
        }


        // The exponent is the text after "^{" including its closing brace, e.g. "2+1}" for
        // "3^{2+1}". It is evaluated, without the brace, only when it holds an operator.
        String index=modifyOrgin.split("\\^\\{")[1];
        if(index.matches(".*(\\+|--|×|÷).*"))
        {
            String r1=index.replace("}","");
            String result=optimizePolynomial(r1,i,"index");
            modifyOrgin=modifyOrgin.replace(r1,result);
            r1=r1.replace(r1,result);
        }
    }

/*
 * Simplifies fractions and bracketed arithmetic held as text and keeps two parallel expression
 * lists in step: symbol holds the display form (\frac{a}{b}, $$ \Large ^n $$), while
 * symbolRemoveRichText holds the plain form where "//" separates numerator from denominator.
 * optimizeFractional splits an entry into numerator and denominator and sends each through the
 * tracked optimizePolynomial until neither holds an operator, then reduces the pair.
 * optimizePolynomial tokenizes into the shared polynomialList, evaluates one bracket group or
 * operator pass per round, and tidies brackets with simplifyResult. After each round it writes the
 * new text into both lists at the same index and refreshes the process text.
 */
    /**
     * Expects str of the form "a//b" or "a//b^e", where index selects the entry in both lists that
     * contains it.
     */
    private void optimizeFractional(String str, int index) {
        this.optimizeFractionnalEnable = true;
        // An exponent is cut off here and appended again only after the fraction has been reduced.
        if (str.contains("^")) {
            this.needTooptimizeFractional = str.split("\\^")[0];
        } else {
            this.needTooptimizeFractional = str;
        }
        // Braces around a negative part, as in "{-3}//4", are dropped so the parts parse as plain
        // numbers.
        if (this.needTooptimizeFractional.contains("{-")) {
            this.needTooptimizeFractional = this.needTooptimizeFractional.replace("{", "");
            this.needTooptimizeFractional = this.needTooptimizeFractional.replace("}", "");
        }
        // Each round replaces the numerator or denominator in needTooptimizeFractional with its
        // evaluated text, so the loop ends once neither part still holds +, --, × or ÷.
        while (this.needTooptimizeFractional.matches(".*(\\+|--|×|÷).*")) {
            Log.i("calclog", "optimizeFractional: " + this.needTooptimizeFractional.split("//")[0]);
            String Numerator = this.needTooptimizeFractional.split("//")[0];
            if (Numerator.charAt(0) == '(' && Numerator.charAt(Numerator.length() - 1) == ')') {
                Numerator = Numerator.substring(1, Numerator.length() - 1);
            }
            if (optimizePolynomial(Numerator, index, "Numerator").contains("//")) {
                optimizePolynomial(this.needTooptimizeFractional.split("//.*//")[1], index, "Denominator");
            } else {
                String Denominator = this.needTooptimizeFractional.split("//")[1];
                if (Denominator.charAt(0) == '(' && Denominator.charAt(Denominator.length() - 1) == ')') {
                    Denominator = Denominator.substring(1, Denominator.length() - 1);
                }
                optimizePolynomial(Denominator, index, "Denominator");
            }
        }
        // A lone bracketed integer such as "(12)" is unwrapped, because BigDecimal below cannot
        // parse the brackets.
        if (this.needTooptimizeFractional.split("//")[0].matches("\\(\\d+\\)")) {
            String Numerator2 = this.needTooptimizeFractional.split("//")[0];
            this.needTooptimizeFractional = Numerator2.substring(1, Numerator2.length() - 1) + "//" + this.needTooptimizeFractional.split("//")[1];
        }
        if (this.needTooptimizeFractional.split("//")[1].matches("\\(\\d+\\)")) {
            String Denominator2 = this.needTooptimizeFractional.split("//")[1];
            this.needTooptimizeFractional = this.needTooptimizeFractional.split("//")[0] + "//" + Denominator2.substring(1, Denominator2.length() - 1);
        }
        // By this point both parts must be plain numbers, or the BigDecimal constructor throws.
        String result = FractionalReduction(new BigDecimal(this.needTooptimizeFractional.split("//")[0]), new BigDecimal(this.needTooptimizeFractional.split("//")[1]));
        // A minus on both parts cancels out, for example "-3//-2" becomes "3//2".
        if (result.contains("//") && "-".equals(String.valueOf(result.split("//")[0].charAt(0))) && "-".equals(String.valueOf(result.split("//")[1].charAt(0)))) {
            result = result.split("//")[0].substring(1, result.split("//")[0].length()) + "//" + result.split("//")[1].substring(1, result.split("//")[1].length());
        }
        Log.i("calclog", "optimizeFractional: " + result.split("//")[0] + "," + this.needTooptimizeFractional.split("//")[0]);
        // The lists are only rewritten when the result is a whole value (no "//") or its numerator
        // differs from the input's; an unchanged numerator is taken to mean nothing was reduced.
        if (!result.contains("//") || !result.split("//")[0].equals(this.needTooptimizeFractional.split("//")[0])) {
            String replace = this.symbolRemoveRichText.get(index).toString().replace(this.needTooptimizeFractional, result);
            this.symbolRemoveRichText.set(index, replace);
            // Rebuilds the display pattern for the old fraction: "6//4" becomes "{6}{4}", which is
            // what follows \frac in symbol.
            String ystr = "{" + this.needTooptimizeFractional.replace("//", "}{") + "}";
            if (ystr.contains("--")) {
                ystr = ystr.replace("--", "-");
            }
            String ystr2 = "";
            // When the result is a single value, the whole "\frac{..}{..}" must be matched so that
            // the \frac prefix disappears with it.
            if (!result.contains("//")) {
                ystr2 = "\\frac" + ystr;
            }
            String replace2 = this.symbol.get(index).toString().replace(result.contains("//") ? ystr : ystr2, result.contains("//") ? "{" + result.replace("//", "}{") + "}" : result);
            if (replace2.contains("--")) {
                replace2 = replace2.replace("--", "-");
            }
            // Any display entry containing a minus is wrapped in parentheses.
            if (replace2.contains("-")) {
                replace2 = "(" + replace2 + ")";
            }
            this.symbol.set(index, replace2);
            // Re-attaches the exponent cut off at the start: "^e" on the plain form and "$$ \Large
            // ^e $$" on the display form.
            if (str.contains("^")) {
                this.symbolRemoveRichText.set(index, this.symbolRemoveRichText.get(index) + "^" + str.split("\\^")[1]);
                this.symbol.set(index, this.symbol.get(index) + "$$ \\Large ^" + str.split("\\^")[1] + " $$");
            }
            setProcessText(bigToE(this.symbol));
        }
        this.optimizeFractionnalEnable = false;
    }

    /**
     * fractionalStatus picks which strings are rewritten after every round: "Numerator" or
     * "Denominator" update needTooptimizeFractional and both lists, "base" or "index" update both
     * lists through needTooptimizeIndex, and any other value updates none.
     */
    private String optimizePolynomial(String test, int symbolIndex, String fractionalStatus) {
        String index_value = test;
        Log.i("calclog", "generalCala: test = " + test);
        ArrayList temp = new ArrayList();
        this.polynomialList.clear();
        // Without an operator or bracket there is nothing to evaluate; the text comes back
        // unchanged and polynomialList is left empty.
        if (!test.matches(".*(\\+|--|×|÷|\\(|\\)).*")) {
            return test;
        }
        String proc = null;
        for (int i = 0; i < test.length(); i++) {
            // Every operator and bracket becomes a one-character token.
            if (test.charAt(i) == '(' || test.charAt(i) == ')' || test.charAt(i) == '+' || test.charAt(i) == '×' || test.charAt(i) == '÷') {
                this.polynomialList.add(String.valueOf(test.charAt(i)));
            } else if (test.charAt(i) == '-' && i != 0 && test.charAt(i - 1) != '(' && test.charAt(i - 1) != '{') {
                // a minus that does not open a group is a subtraction, stored as "--", skipping the
                // sign that follows it
                this.polynomialList.add("--");
                i++;
            } else {
                // Digits and other characters accumulate into one number token; proc is reset
                // after each operator, so "12+3" tokenizes as ["12","+","3"].
                if (proc == null) {
                    proc = String.valueOf(test.charAt(i));
                } else {
                    proc = proc + String.valueOf(test.charAt(i));
                }
                if (proc.length() == 1) {
                    this.polynomialList.add(proc);
                } else {
                    this.polynomialList.set(this.polynomialList.size() - 1, proc);
                }
                continue;
            }
            proc = null;
        }
        // Each round reduces the list until only one token, the final value, remains.
        while (this.polynomialList.size() > 1) {
            if (String.join("", this.polynomialList).contains("(")) {
                temp.clear();
                int index = 0;
                int i = 0;
                // A "(" resets temp and the scan stops at the first ")", so temp holds the first
                // group that closes, which contains no nested brackets; index remembers where its
                // "(" sits.
                while (true) {
                    if (i < this.polynomialList.size()) {
                        if ("(".equals(this.polynomialList.get(i))) {
                            temp.clear();
                            index = i;
                        } else if (")".equals(this.polynomialList.get(i))) {
                            break;
                        } else {
                            temp.add(this.polynomialList.get(i));
                        }
                        i++;
                    } else {
                        break;
                    }
                }
                Log.i("calclog", "generalCala: ()=" + String.join("", temp));
                MathematicalOperation(temp, index + 1);
                // When a group has collapsed to one token, the brackets are removed. A negative
                // value becomes "{-3}" in the "(" slot; otherwise the value takes the "(" slot and
                // the later ")" and duplicate are removed, higher position first.
                if (this.polynomialList.subList(this.polynomialList.indexOf("(") + 1, this.polynomialList.indexOf(")")).size() == 1) {
                    String result = (String) this.polynomialList.subList(this.polynomialList.indexOf("(") + 1, this.polynomialList.indexOf(")")).get(0);
                    int at = this.polynomialList.indexOf("(") + 1;
                    if (result.contains("-")) {
                        this.polynomialList.set(at - 1, "{" + result + "}");
                        this.polynomialList.remove(at + 1);
                        this.polynomialList.remove(at);
                    } else {
                        this.polynomialList.set(at - 1, result);
                        this.polynomialList.remove(at + 1);
                        this.polynomialList.remove(at);
                    }
                    // A number written directly before the group multiplies it: "2(1+3)" gives "2×4".
                    if (at > 1 && !this.polynomialList.get(at - 2).toString().matches("\\(|\\+|--|×|÷")) {
                        this.polynomialList.add(at - 1, "×");
                    }
                }
            } else {
                MathematicalOperation(this.polynomialList, 0);
            }
            simplifyResult();
            if ("Numerator".equals(fractionalStatus) || "Denominator".equals(fractionalStatus)) {
                // index_value is the text from before this round; replacing it with the joined
                // tokens advances needTooptimizeFractional and the plain list by one step.
                this.needTooptimizeFractional = this.needTooptimizeFractional.replace(index_value, String.join("", this.polynomialList));
                String replace = this.symbolRemoveRichText.get(symbolIndex).toString().replace(index_value, String.join("", this.polynomialList));
                this.symbolRemoveRichText.set(symbolIndex, replace);
                // The display list writes subtraction with a single minus, so the search text is
                // converted the same way before matching symbol.
                if (index_value.contains("--")) {
                    index_value = index_value.replace("--", "-");
                }
                String replace2 = this.symbol.get(symbolIndex).toString().replace(index_value, String.join("", this.polynomialList));
                if (replace2.contains("--")) {
                    replace2 = replace2.replace("--", "-");
                }
                this.symbol.set(symbolIndex, replace2);
                // Storing the new text lets the next round find exactly what it must replace.
                index_value = String.join("", this.polynomialList);
            } else if ("base".equals(fractionalStatus) || "index".equals(fractionalStatus)) {
                // A single non-negative result that appears bracketed in the entry, as in "(2+3)",
                // replaces the brackets too, leaving "5" rather than "(5)".
                if (this.polynomialList.size() == 1 && !String.join("", this.polynomialList).contains("-") && this.symbolRemoveRichText.get(symbolIndex).toString().contains("(" + index_value + ")")) {
                    this.needTooptimizeIndex = this.symbolRemoveRichText.get(symbolIndex).toString().replace("(" + index_value + ")", String.join("", this.polynomialList));
                } else {
                    this.needTooptimizeIndex = this.symbolRemoveRichText.get(symbolIndex).toString().replace(index_value, String.join("", this.polynomialList));
                }
                this.symbolRemoveRichText.set(symbolIndex, this.needTooptimizeIndex);
                if (index_value.contains("--")) {
                    index_value = index_value.replace("--", "-");
                }
                // The display form shows fractions as \frac{a}{b}, so any "a//b" in the search
                // text is converted first so that it matches symbol.
                if (index_value.contains("//")) {
                    Matcher matcher = Pattern.compile("\\d+//\\d+").matcher(index_value);
                    while (matcher.find()) {
                        Log.i("calclog", "getResult: index=" + matcher.start() + ",value=" + matcher.group(0));
                        String input = matcher.group(0);
                        String res = "\\frac{" + input.split("//")[0] + "}{" + input.split("//")[1] + "}";
                        index_value = index_value.replace(matcher.group(0), res);
                    }
                    String output;
                    if (String.join("", this.polynomialList).contains("//")) {
                        String res2 = "";
                        for (Object split : this.polynomialList) {
                            if (split.toString().contains("//")) {
                                Log.i("calclog", "optimizePolynomial: test=" + split.toString().split("//")[0] + "}{" + split.toString().split("//")[1]);
                                // A fraction token with a negative numerator is rendered inside
                                // parentheses; negative tokens carry braces such as "{-3}", and
                                // the doubled braces this produces are collapsed.
                                String frac = split.toString().split("//")[0].contains("-") ? "(\\frac{" + split.toString().split("//")[0] + "}{" + split.toString().split("//")[1] + "})" : "\\frac{" + split.toString().split("//")[0] + "}{" + split.toString().split("//")[1] + "}";
                                if (frac.contains("{{")) {
                                    frac = frac.replace("{{", "{");
                                }
                                if (frac.contains("}}")) {
                                    frac = frac.replace("}}", "}");
                                }
                                res2 = res2 + frac;
                            } else {
                                res2 = res2 + split;
                            }
                        }
                        output = res2;
                    } else {
                        output = String.join("", this.polynomialList);
                    }
                    this.needTooptimizeIndex = this.symbol.get(symbolIndex).toString().replace(index_value, output);
                } else if (this.polynomialList.size() == 1 && !String.join("", this.polynomialList).contains("-") && this.symbol.get(symbolIndex).toString().contains("(" + index_value + ")")) {
                    this.needTooptimizeIndex = this.symbol.get(symbolIndex).toString().replace("(" + index_value + ")", String.join("", this.polynomialList));
                } else {
                    this.needTooptimizeIndex = this.symbol.get(symbolIndex).toString().replace(index_value, String.join("", this.polynomialList));
                }
                if (this.needTooptimizeIndex.contains("--")) {
                    this.needTooptimizeIndex = this.needTooptimizeIndex.replace("--", "-");
                }
                this.symbol.set(symbolIndex, this.needTooptimizeIndex);
                index_value = String.join("", this.polynomialList);
            }
            // The process text is refreshed after every round, so each intermediate step is shown.
            setProcessText(bigToE(this.symbol));
            // A lone trailing ")" after the value is dropped so the loop can reach a single token.
            if (this.polynomialList.size() == 2 && ")".equals(this.polynomialList.get(1))) {
                this.polynomialList.remove(1);
            }
        }
        return String.join("", this.polynomialList);
    }

    /**
     * Evaluates the expression the same way as the tracked overload but changes neither list nor
     * the display, only returning the joined final tokens.
     */
    private String optimizePolynomial(String test) {
        Log.i("calclog", "generalCala: test = " + test);
        ArrayList temp = new ArrayList();
        this.polynomialList.clear();
        // Unlike the tracked overload, a single minus counts as an operator here.
        if (!test.matches(".*(\\+|-|×|÷|\\(|\\)).*")) {
            return test;
        }
        String proc = null;
        for (int i = 0; i < test.length(); i++) {
            if (test.charAt(i) == '(' || test.charAt(i) == ')' || test.charAt(i) == '+' || test.charAt(i) == '×' || test.charAt(i) == '÷') {
                this.polynomialList.add(String.valueOf(test.charAt(i)));
            } else if (test.charAt(i) == '-' && i != 0 && i > 0 && test.charAt(i - 1) != '(' && test.charAt(i - 1) != '{') {
                // a minus that does not open a group is a subtraction, stored as "--"
                this.polynomialList.add("--");
            } else {
                if (proc == null) {
                    proc = String.valueOf(test.charAt(i));
                } else {
                    proc = proc + String.valueOf(test.charAt(i));
                }
                if (proc.length() == 1) {
                    this.polynomialList.add(proc);
                } else {
                    this.polynomialList.set(this.polynomialList.size() - 1, proc);
                }
                continue;
            }
            proc = null;
        }
        while (this.polynomialList.size() > 1) {
            if (String.join("", this.polynomialList).contains("(")) {
                temp.clear();
                int start = 0;
                int i = 0;
                while (true) {
                    if (i < this.polynomialList.size()) {
                        if ("(".equals(this.polynomialList.get(i))) {
                            temp.clear();
                            start = i;
                        } else if (")".equals(this.polynomialList.get(i))) {
                            break;
                        } else {
                            temp.add(this.polynomialList.get(i));
                        }
                        i++;
                    } else {
                        break;
                    }
                }
                Log.i("calclog", "generalCala: ()=" + String.join("", temp));
                MathematicalOperation(temp, start + 1);
                if (this.polynomialList.subList(this.polynomialList.indexOf("(") + 1, this.polynomialList.indexOf(")")).size() == 1) {
                    String result = (String) this.polynomialList.subList(this.polynomialList.indexOf("(") + 1, this.polynomialList.indexOf(")")).get(0);
                    int at = this.polynomialList.indexOf("(") + 1;
                    if (result.contains("-")) {
                        this.polynomialList.set(at - 1, "{" + result + "}");
                        this.polynomialList.remove(at + 1);
                        this.polynomialList.remove(at);
                    } else {
                        this.polynomialList.set(at - 1, result);
                        this.polynomialList.remove(at + 1);
                        this.polynomialList.remove(at);
                    }
                }
            } else {
                MathematicalOperation(this.polynomialList, 0);
            }
            simplifyResult();
            if (this.polynomialList.size() == 2 && ")".equals(this.polynomialList.get(1))) {
                this.polynomialList.remove(1);
            }
        }
        return String.join("", this.polynomialList);
    }

    /**
     * The patterns run over a snapshot of the joined tokens, so removing tokens inside the loops
     * does not disturb the matchers.
     */
    private void simplifyResult() {
        Matcher matcherDoubleFractional = Pattern.compile("\\(\\d+//\\d+\\)").matcher(String.join("", this.polynomialList));
        Log.i("calclog", "simplifyResult: " + String.join("", this.polynomialList));
        while (matcherDoubleFractional.find()) {
            Log.i("calclog", "getResult: index=" + matcherDoubleFractional.start() + ",value=" + matcherDoubleFractional.group(0));
            // "(3//4)" is matched and the token "3//4" is searched for; the ")" after it is
            // removed before the "(" before it, so the first removal does not shift the second
            // position.
            int newIndex = this.polynomialList.indexOf(matcherDoubleFractional.group(0).replace("(", "").replace(")", ""));
            if (newIndex > 0 && ")".equals(this.polynomialList.get(newIndex + 1))) {
                this.polynomialList.remove(newIndex + 1);
            }
            if (newIndex > 0 && "(".equals(this.polynomialList.get(newIndex - 1))) {
                this.polynomialList.remove(newIndex - 1);
            }
        }
        // Bracketed non-negative integers are unwrapped the same way: ["2","×","(","3",")"] joins
        // to "2×(3)", and removing positions 4 and then 2 leaves ["2","×","3"].
        Matcher matcherPostiveInteger = Pattern.compile("\\(\\d+\\)").matcher(String.join("", this.polynomialList));
        while (matcherPostiveInteger.find()) {
            Log.i("calclog", "getResult: index=" + matcherPostiveInteger.start() + ",value=" + matcherPostiveInteger.group(0));
            int newIndex2 = Collections.indexOfSubList(this.polynomialList, List.of("(", matcherPostiveInteger.group(0).replace("(", "").replace(")", ""), ")")) + 1;
            if (")".equals(this.polynomialList.get(newIndex2 + 1))) {
                this.polynomialList.remove(newIndex2 + 1);
            }
            if ("(".equals(this.polynomialList.get(newIndex2 - 1))) {
                this.polynomialList.remove(newIndex2 - 1);
            }
        }
    }

    /**
     * Drops a minus from either part by keeping the text after it, so "-3//4" gives "3//4"; input
     * without "//" gives "1//1".
     */
    private static String negtiveFractionalToPostive(String test) {
        String Denominator;
        String Numerator = "1";
        if (test.contains("//")) {
            Numerator = test.split("//")[0];
            if (Numerator.contains("-")) {
                Numerator = Numerator.split("-")[1];
            }
            String Denominator2 = test.split("//")[1];
            Denominator = Denominator2.contains("-") ? Denominator2.split("-")[1] : Denominator2;
        } else {
            Denominator = "1";
        }
        return Numerator + "//" + Denominator;
    }

    /**
     * Moves the denominator's minus to the numerator, so "3//-4" gives "-3//4"; the denominator
     * must contain a minus for the split to have a second part, and input without "//" gives
     * "1//1".
     */
    private static String negtiveFractionalToNumerator(String test) {
        String Denominator;
        String Numerator = "1";
        if (test.contains("//")) {
            Numerator = test.split("//")[0];
            Numerator = "-" + Numerator;
            Denominator = test.split("//")[1].split("-")[1];
        } else {
            Denominator = "1";
        }
        return Numerator + "//" + Denominator;
    }

/*
 * Evaluates single terms of a calculator expression with exact BigDecimal arithmetic: powers,
 * decimals, mixed numbers and reduced fractions. Each term is kept twice, in parallel lists, as a
 * LaTeX display string and as a plain code where "//" is a fraction bar, "&" separates a whole
 * part, "^{n}" is a power and "{-" is a leading sign. calcSingleIndex works out a power, writes
 * the result into both lists at the same index and may append the rendered list to the step log.
 * Division goes through divide, which keeps short decimals and otherwise returns a reduced "n//d"
 * built by FractionalReduction and the gcd helper.
 */
// <editor-fold defaultstate="collapsed" desc="垂直计算核型">

// <editor-fold defaultstate="collapsed" desc="垂直计算#单独运算">

//单个key,index运算
private String calcSingleIndex(String index, int i){
    // test holds the cleaned base, test3 the numerator and later the result, index2 the
    // denominator, and number the non-fraction base; index2 defaults to "1".
    String test="";
    String basic="";
    String test3="";
    String index2="1";
    BigDecimal number=BigDecimal.ONE;
    if (index.contains("^")){
        Log.i("vito", "calcSingleIndex: test="+index.split("\\^")[0]);
        // A braced base such as "{-2//3}" loses its braces and brackets, which leaves the sign on
        // the number, for example "-2//3".
        if (index.split("\\^")[0].contains("{")){
            test=index.split("\\^")[0].replace("{","").replace("}","");
            if (test.contains("{-")) test=test.replace("{-","-");
            if (test.contains("(")) test=test.replace("(","");
            if (test.contains(")")) test=test.replace(")","");
            if (test.contains("//")){
                test3=test.split("\\^")[0].split("//")[0];
                index2=test.split("\\^")[0].split("//")[1];
            }
            else {
                number=new BigDecimal(test);
            }
        }
        else {
            // An unbraced fraction base such as "(2//3)" is split at "//", and only the outer
            // brackets are removed from each side.
            if (index.contains("//")){
                test3=index.split("\\^")[0].split("//")[0];
                index2=index.split("\\^")[0].split("//")[1];
                if (test3.contains("(")) test3=test3.replace("(","");
                if (index2.contains(")")) index2=index2.replace(")","");
            }
            else {
                if (index.split("\\^")[0].contains("(")){
                    test=index.split("\\^")[0].replace("(","").replace(")","");
                    number=new BigDecimal(test);
                }
                else {
                    number=new BigDecimal(index.split("\\^")[0]);
                }
            }
        }
        // The exponent must be a plain integer inside optional braces; "^{3}" gives b=3, and any
        // other text makes parseInt throw.
        basic=index.split("\\^")[1].replace("{","").replace("}","");
        int b=Integer.parseInt(basic);
        if (index.contains("//")){
            BigDecimal five;
            // A leading "{-" without a bracket means the sign is applied after the power:
            // "{-2//3}^{2}" gives -(2^2) = -4 over 9, while "({-2//3})^{2}" keeps -2 and squares
            // it.
            if (index.contains("{-") && !index.contains("({-")){
                five=new BigDecimal(test3).negate();
                five=five.pow(b);
                five=five.negate();
            }
            else {
                five=new BigDecimal(test3).pow(b);
            }
            // The denominator is raised exactly, the same way as the numerator, so 3^2 gives "9".
            BigDecimal six=new BigDecimal(index2).pow(b);
            // A result such as "4.00" (from "2.0"^2) is cut to "4" only when every digit after the
            // point is zero; "2.25" is kept as it is.
            if (five.toString().contains(".") && new BigDecimal(five.toString().split("\\.")[1]).equals(BigDecimal.ZERO)){
                five= new BigDecimal(five.toString().split("\\.")[0]);
            }
            if (six.toString().contains(".") && new BigDecimal(six.toString().split("\\.")[1]).equals(BigDecimal.ZERO)){
                six= new BigDecimal(six.toString().split("\\.")[0]);
            }
            // The result stays in code form, for example "2//3^{2}" becomes "4//9".
            test3=five+"//"+six;
        }
        else {
            // Same sign rule as for fractions: "{-3}^{2}" becomes -(3^2) = "-9", while
            // "({-3})^{2}" has its brackets and braces removed, keeps -3 and gives "9".
            if (index.contains("{-") && !index.contains("({-")){
                test3=number.negate().pow(b).negate().toString();
            }
            else {
                test3= number.pow(b).toString();
            }
            if (test3.contains(".")){
                Log.i("vito", "calcSingleIndex: test2="+test3.split("\\.")[1]);
                if (new BigDecimal(test3.split("\\.")[1]).signum()==0){
                    test3=test3.split("\\.")[0];
                }
            }
        }
        //更新富文本code
        needTooptimizeIndex =symbolRemoveRichText.get(i).toString().replace(index,test3);
        symbolRemoveRichText.set(i, needTooptimizeIndex);

        //更新LaTex
        if (index.contains("//")){
            String b1;
            String reLaTex="";
            // Rebuilds the LaTeX the display list is expected to hold for this fraction power, so
            // it can be found and replaced; for "2//3^{2}" this gives "\frac{2}{3}^{2}".
            String testLaTex=index.split("\\^")[0];
            if (testLaTex.split("//")[0].contains("-")){
                // Negative fractions are drawn in brackets: "{-2//3}^{{2}}" style input collapses
                // to "(\frac{-2}{3})^{2}" once the doubled braces are removed.
                b1="(\\frac{"+testLaTex.split("//")[0]+"}{"+testLaTex.split("//")[1]+"})^"+index.split("\\^")[1];
            }
            else {
                b1="\\frac{"+testLaTex.split("//")[0]+"}{"+testLaTex.split("//")[1]+"}^"+index.split("\\^")[1]+"}";
            }
            if (b1.contains("{{")){
                b1=b1.replace("{{","{");
            }
            if (b1.contains("}}")){
                b1=b1.replace("}}","}");
            }
            if (test3.contains("//")){
                Log.i("vito", "optimizePolynomial: test={"+test3.split("//")[0]+"}{"+test3.split("//")[1]);
                reLaTex="\\frac{"+test3.split("//")[0]+"}{"+test3.split("//")[1]+"}";
            }
            else {
                reLaTex=test3;
            }
            needTooptimizeIndex = symbol.get(i).toString().replace(b1, reLaTex);
        }
        else {
            String b1;
            // In LaTeX the sign is stored without its brace, so "{-3}^{2}" is searched for as
            // "-3^{2}".
            if (index.contains("{-")){
                b1=index.replace("{-","-");
            }
            else {
                b1=index;
            }
            // A negative result is bracketed so that it reads as one factor next to neighbouring
            // operators.
            if (test3.contains("-")){
                needTooptimizeIndex = symbol.get(i).toString().replace(b1, "("+test3+")");
            }
            else {
                needTooptimizeIndex = symbol.get(i).toString().replace(b1, test3);
            }

        }
        if (optimizeFractionnalEnable){
            symbol.set(i, needTooptimizeIndex);
        }else {
            // The four cases cover sign and fraction: "-4//9" is drawn as "(\frac{-4}{9})", "9" as
            // plain "9".
            if (test3.contains("-") && test3.contains("//")){
                symbol.set(i,"$$ \\Large ("+ "\\frac{" + test3.split("//")[0] + "}{" + test3.split("//")[1] + "}"+") $$");
            }else if (test3.contains("-") && !test3.contains("//")){
                symbol.set(i,"$$ \\Large ("+test3+") $$");
            }else if (!test3.contains("-") && test3.contains("//")){
                symbol.set(i,"$$ \\Large " + "\\frac{" + test3.split("//")[0] + "}{" + test3.split("//")[1] + "}" + " $$");
            }
            else {
                symbol.set(i,"$$ \\Large "+test3+" $$");
            }
        }
        if (isNeedFlashRusult2){
            // Large integers are shortened to scientific form before the list is logged.
            setProcessText(bigToE(symbol));
        }
    }
    else {
        // Text without "^" is not a power, and "0" is returned with both lists left unchanged.
        test3="0";
    }
    return test3;
}

//单个key,index运算
private String calcSingleIndex(String index){
    String test="";
    String basic="";
    String test3="";
    String index2="1";
    BigDecimal number=BigDecimal.ONE;
    if (index.contains("^")){
        Log.i("vito", "calcSingleIndex: test="+index.split("\\^")[0]);
        if (index.split("\\^")[0].contains("{")){
            test=index.split("\\^")[0].replace("{","").replace("}","");
            if (test.contains("{-")) test=test.replace("{-","-");
            if (test.contains("(")) test=test.replace("(","");
            if (test.contains(")")) test=test.replace(")","");
            if (test.contains("//")){
                test3=test.split("\\^")[0].split("//")[0];
                index2=test.split("\\^")[0].split("//")[1];
            }
            else {
                number=new BigDecimal(test);
            }
        }
        else {
            if (index.contains("//")){
                test3=index.split("\\^")[0].split("//")[0];
                index2=index.split("\\^")[0].split("//")[1];
                if (test3.contains("(")) test3=test3.replace("(","");
                if (index2.contains(")")) index2=index2.replace(")","");
            }
            else {
                if (index.split("\\^")[0].contains("(")){
                    test=index.split("\\^")[0].replace("(","").replace(")","");
                    number=new BigDecimal(test);
                }
                else {
                    number=new BigDecimal(index.split("\\^")[0]);
                }
            }
        }
        basic=index.split("\\^")[1].replace("{","").replace("}","");
        int b=Integer.parseInt(basic);
        if (index.contains("//")){
            BigDecimal five;
            if (index.contains("{-") && !index.contains("({-")){
                five=new BigDecimal(test3).negate();
                five=five.pow(b);
                five=five.negate();
            }
            else {
                five=new BigDecimal(test3).pow(b);
            }
            BigDecimal six=new BigDecimal(index2).pow(b);
            if (five.toString().contains(".") && new BigDecimal(five.toString().split("\\.")[1]).equals(BigDecimal.ZERO)){
                five= new BigDecimal(five.toString().split("\\.")[0]);
            }
            if (six.toString().contains(".") && new BigDecimal(six.toString().split("\\.")[1]).equals(BigDecimal.ZERO)){
                six= new BigDecimal(six.toString().split("\\.")[0]);
            }
            // Fraction results use the code form "numerator//denominator", for example "4//9".
            test3=five+"//"+six;
        }
        else {
            if (index.contains("{-") && !index.contains("({-")){
                test3=number.negate().pow(b).negate().toString();
            }
            else {
                test3= number.pow(b).toString();
            }
            if (test3.contains(".")){
                Log.i("vito", "calcSingleIndex: test2="+test3.split("\\.")[1]);
                if (new BigDecimal(test3.split("\\.")[1]).signum()==0){
                    test3=test3.split("\\.")[0];
                }
            }
        }
    }
    else {
        // Input without "^" yields "0".
        test3="0";
    }
    return test3;
}

//单个运算，key,index包含X
private String calcSingleIndexIncludeX(String index){
    String a;
    if (index.contains("^")){
        if (!"x^{2}".equals(index) && !"(x)^{2}".equals(index) && !"(-x)^{2}".equals(index)){
            a=calcSingleIndex(index.replace("x",""))+"x^{2}";
        }
        else {
            a="x^{2}";
        }
    }
    else {
        a="NG";
    }
    return a;
}

//小数转分数
private String decimalToFractional(String decimal){
    BigDecimal molecule= BigDecimal.ONE;
    BigDecimal Denominator= BigDecimal.ONE;
    BigDecimal integer= BigDecimal.ZERO;
    BigDecimal decimalSymbol= BigDecimal.ONE;
    String result="0";
    if (decimal.contains(".")){
        String[] a1;
        if (decimal.contains("{")){
            if (decimal.contains("-")){
                // A braced negative such as "{-2.25}" is read from two characters past "{", which
                // skips the sign; any "-" in the input then negates the result.
                a1=decimal.substring(decimal.indexOf("{")+2,decimal.indexOf("}")).split("\\.");
            }
            else {
                a1=decimal.substring(decimal.indexOf("{")+1,decimal.indexOf("}")).split("\\.");
            }
        }
        else {
            a1=decimal.split("\\.");
        }
        //符号单独处理，整数部分取绝对值
        molecule=new BigDecimal(a1[0]).abs();
        Denominator=new BigDecimal(a1[1]);
        decimalSymbol=new BigDecimal(a1[1].length());
        if (decimal.contains("-")){
            molecule=molecule.multiply(BigDecimal.TEN.pow(decimalSymbol.intValue()));
            molecule=molecule.add(Denominator);
            molecule=molecule.negate();
        }
        else {
            molecule=molecule.multiply(BigDecimal.TEN.pow(decimalSymbol.intValue()));
            molecule=molecule.add(Denominator);
        }
        Denominator=BigDecimal.TEN.pow(decimalSymbol.intValue());
        result=FractionalReduction(molecule,Denominator);
    }
    else {
        result="0";
    }
    return result;
}

//从带分数转假分数，2&1/2类型，2&-1//2
private String properToImproperFractional(String FractionalIndex){
    BigDecimal molecule= BigDecimal.ONE;
    BigDecimal integer=BigDecimal.ZERO;
    BigDecimal Denominator= BigDecimal.ONE;
    String result="0";
    if (FractionalIndex.contains("&")){
        String[] a1;
        if (FractionalIndex.contains("{")){
            if (FractionalIndex.contains("-")){
                a1=FractionalIndex.substring(FractionalIndex.indexOf("{")+2,FractionalIndex.indexOf("}")).split("&");
            }
            else {
                a1=FractionalIndex.substring(FractionalIndex.indexOf("{")+1,FractionalIndex.indexOf("}")).split("&");
            }
        }
        else {
            a1=FractionalIndex.split("&");
        }
        integer=new BigDecimal(a1[0]).abs();
        if (FractionalIndex.contains("-")){
            molecule=integer.multiply(new BigDecimal(a1[1].split("//")[1]));
            molecule=molecule.add(new BigDecimal(a1[1].split("//")[0]));
            molecule=molecule.negate();
        }
        else {
            molecule=integer.multiply(new BigDecimal(a1[1].split("//")[1]));
            molecule=molecule.add(new BigDecimal(a1[1].split("//")[0]));
        }
        Denominator=new BigDecimal(a1[1].split("//")[1]);
        result=FractionalReduction(molecule,Denominator);
    }
    else {
        result="0";
    }
    return result;
}

//分数约简
private String FractionalReduction(BigDecimal numerator, BigDecimal denominator) {
    BigDecimal n1= new BigDecimal("1");
    BigDecimal n2=new BigDecimal("1");
    //转换成绝对值
    BigDecimal absNumerator=numerator;
    BigDecimal absDenominator=denominator;
    if (numerator.compareTo(BigDecimal.ZERO)<0){
        absNumerator=numerator.negate();
    }
    if (denominator.compareTo(BigDecimal.ZERO)<0){
        absDenominator=denominator.negate();
    }
    // Both values are made non-negative first, so the gcd loop sees only magnitudes.
    BigDecimal a= getCommonDivisor(absNumerator, absDenominator);
    if (numerator.compareTo(BigDecimal.ZERO)<0){
        // Dividing by the gcd leaves a whole number, so divide returns an integer string here and
        // BigDecimal can parse it.
        n1=new BigDecimal(divide(absNumerator.toString(),a.negate().toString()));
    }
    else {
        n1=new BigDecimal(divide(absNumerator.toString(),a.toString()));
    }
    if (denominator.compareTo(BigDecimal.ZERO)<0){
        n2=new BigDecimal(divide(absDenominator.toString(),a.negate().toString()));
    }
    else {
        n2=new BigDecimal(divide(absDenominator.toString(),a.toString()));
    }
    if (n2.equals(BigDecimal.ONE)){
        return String.valueOf(n1);
    }
    else {
        if (n1.toString().contains("-") && n2.toString().contains("-")){
            n1=n1.negate();
            n2=n2.negate();
        }
        return n1.stripTrailingZeros().toPlainString() + "//" + n2.stripTrailingZeros().toPlainString();
    }
}

//求分子a,b的最大公因数
private static BigDecimal getCommonDivisor(BigDecimal a, BigDecimal b) {
    BigDecimal temp=BigDecimal.ONE;
    BigDecimal divisor;
    if (a.compareTo(b)==-1){
        divisor=a;
    }
    else {
        divisor=b;
        b=a;
        a=temp;
    }
    while (!a.equals(BigDecimal.ZERO)) {
        a = b.remainder(divisor);
        // Stripping trailing zeros lets the loop test match ZERO even when the remainder carries a
        // scale.
        a=a.stripTrailingZeros();
        b = divisor;
        divisor = a;
    }
    return b;
}

//求最小公倍数
private static BigDecimal getMinCommonMultiple(BigDecimal a, BigDecimal b) {
    // Computes a*b/gcd: (4, 6) gives 24/2 = 12; the division is exact because the gcd divides the
    // product.
    BigDecimal temp=BigDecimal.ZERO;
    temp=getCommonDivisor(a, b);
    return a.multiply(b).divide(temp);
}

//求三个数最大公约数
public String maxGcd3(BigInteger a, BigInteger b, BigInteger c) {
    // Uses BigInteger.gcd in two steps: gcd(12, 18) = 6, then gcd(6, 8) = 2.
    return c.gcd(a.gcd(b)).toString();
}

//质因数分解
public ArrayList PrimeSplit(BigDecimal n) {
    ArrayList a=new ArrayList();
    BigDecimal i=new BigDecimal("2");
    if(n.compareTo(BigDecimal.ONE)<=0){
        //不为分解值
        System.out.println(n + "是无效的被分解数");
    }
    else if(n.compareTo(i)==0){
        System.out.println(n + "分解后的质因数为: 1*" + n);
        a.add(n);
    }
    else{
        while(i.compareTo(n)<=0){
            // The divisor is increased only once it no longer divides n, so repeated factors are
            // all collected before moving on.
            if(n.remainder(i).compareTo(BigDecimal.ZERO)==0){
                a.add(i);
                n=n.divide(i);
            }
            else {
                i=i.add(BigDecimal.ONE);
            }
        }
    }
    return a;
}

//分解平方根：返回[根号外系数, 根号内剩余值]
public ArrayList sqrtN(BigDecimal n){
    ArrayList a=new ArrayList();
    ArrayList b=new ArrayList();
    BigDecimal iab= BigDecimal.ONE;
    BigDecimal iaa=BigDecimal.ONE;
    for (Object i:PrimeSplit(n)){
        // A factor already waiting in b completes a pair: it is removed from b and multiplied into
        // the outside factor, and unpaired factors stay in b.
        if (b.indexOf(i)>=0){
            b.remove(b.indexOf(i));
            iab=iab.multiply(new BigDecimal(i.toString()));
        }
        else {
            b.add(i);
        }
    }
    for (Object i:b){
        iaa=iaa.multiply(new BigDecimal(i.toString()));
    }
    a.add(iab);
    a.add(iaa);
    return a;
}

//除法，无法在3位小数内除尽时转为分数运算
private String divide(String ne, String de) {
    BigDecimal n = new BigDecimal(ne);
    BigDecimal d = new BigDecimal(de);
    BigDecimal temp=BigDecimal.ZERO;
    String result=null;
    Log.i("vito", "divide: 20="+n.divide(d, 20, BigDecimal.ROUND_HALF_UP)+",3="+n.divide(d, 3, BigDecimal.ROUND_HALF_UP));
    // The quotient is treated as short when its 20-place and 3-place roundings are equal: 1/4
    // gives 0.25, but 1/3 gives 0.33333... against 0.333, so 1/3 goes to FractionalCalc with "÷"
    // instead.
    if (n.divide(d, 20, BigDecimal.ROUND_HALF_UP).compareTo(n.divide(d, 3, BigDecimal.ROUND_HALF_UP))==0){
        temp=n.divide(d);
        // A whole-number quotient such as 6/2 is rebuilt from its int value, so it prints as "3"
        // without a scale.
        if (temp.compareTo(new BigDecimal(temp.intValue()))==0){
            temp=new BigDecimal(temp.intValue());
        }
        if (!(temp.toString().contains("."))){
            result=temp.stripTrailingZeros().toPlainString();;
        }
        else {
            Log.i("vito", "divide: result.toString()="+temp.toString());
            // A decimal with more than three places is returned as a reduced fraction through
            // decimalToFractional, and a shorter one stays a decimal, such as "0.25".
            if (temp.toString().split("\\.")[1].length()>3){
                result=decimalToFractional(temp.toString());
            }
            else {
                result=temp.toString();
            }
        }
    }
    else {
        result=FractionalCalc(ne,de,"÷");
    }
    return result;

}

//超长数字转为科学计数法
private String bigToE(ArrayList input){
    ArrayList two=new ArrayList();
    for (Object i:input){
        if (i.toString().contains("frac")){
            // The greedy match runs to the last "}" of the entry, and the text is split at "}{"
            // into numerator and denominator: "frac{1}{2}" gives "1" and "2".
            Pattern p1 = Pattern.compile("frac\\{(.*)\\}");
            Matcher m1 = p1.matcher(i.toString());
            //matcher.find() 是否匹配
            if (m1.find()) {
                //matcher.group(0) 匹配所有
                Log.i("vito", "bigToE: "+m1.group(0));
                String a1=m1.group(0).replace("frac{","");
                String b1=a1.split("\\}\\{")[0];
                String b2=a1.split("\\}\\{")[1].replace("}","");
                if (b1.length()>21 && isNumeric(b1)){
                    // Rounding a 22-digit integer to 15 digits gives a scientific string such as
                    // "1.23456789012346E+21", and removing "+" leaves the form
                    // "1.23456789012346E21".
                    b1=new BigDecimal(b1,new MathContext(15,RoundingMode.HALF_UP)).toString();
                    b1=b1.replace("+","");
                    i=i.toString().replace(a1.split("\\}\\{")[0],b1);
                }
                if (b2.length()>21 && isNumeric(b2)){
                    b2=new BigDecimal(b2,new MathContext(15,RoundingMode.HALF_UP)).toString();
                    b2=b2.replace("+","");
                    i=i.toString().replace(a1.split("\\}\\{")[1].replace("}",""),b2);
                }
            }
        }
        else {
            // Outside fractions, only the first run of digits in the entry is checked.
            Pattern p1 = Pattern.compile("(\\d+)");
            Matcher m1 = p1.matcher(i.toString());
            if (m1.find()) {
                Log.i("vito", "bigToE: "+m1.group(0));
                String b1=m1.group(0);
                if (b1.length()>21 && isNumeric(b1)){
                    b1=new BigDecimal(b1,new MathContext(15,RoundingMode.HALF_UP)).toString();
                    b1=b1.replace("+","");
                    i=i.toString().replace(m1.group(0),b1);
                }
            }
        }
        two.add(i);
    }
    return String.join("",two);
}

//显示运算过程
private void setProcessText(String a){
    if (a==null) return;
    if (processText==null){
        processText="->"+a;
    }
    else {
        if (isReplacePreText){
            processText=processText.replace(preText,a);
        }
        else {
            processText=processText+"\n->"+a;
        }
    }
    process.setText(processText);
}


//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="垂直#工具">
//判断字符串是否全为数字
public static boolean isNumeric(String str){
    // Scans from the end and returns false at the first non-digit, so signs and points fail; an
    // empty string returns true.
    int i = str.length();
    do {
        if (--i >= 0){
            if (!Character.isDigit(str.charAt(i))){
                return false;
            }
        }
        else {
            return true;
        }
    } while (true);
}

//检查字符串是否是整数
public static boolean isInteger(String str) {
    // Accepts an optional sign followed by any number of digits, so "", "+" and "-" also match.
    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
    return pattern.matcher(str).matches();
}

//检查某个元素在list的位置
public int findElement(List list, String target_str,int inter) {
    for (int i = inter; i < list.size(); i++) {
        if (target_str.equals(list.get(i))) {
            return i;
        }
    }
    return -1;
}

//统计某字符串某符号出现次数
public int CountChat(String str, char target) {
    // Returns 0 for an empty string.
    int int_counter = 0;
    if (str.length() > 0) {
        for (int i = 0; i < str.length(); i++) {
            if (target == str.charAt(i)) {
                int_counter++;
            }
        }
    }
    return int_counter;
}

//统计非指数某符号出现次数
public int CountChatNoIndex(ArrayList list, char target) {
    // Skips power and fraction entries, so only plain terms are counted.
    int int_counter = 0;
    if (list.size() > 0) {
        for (Object i : list) {
            if (i.toString().contains("^") || i.toString().contains("frac")){
                continue;
            }
            else {
                int_counter = int_counter + CountChat(i.toString(), target);
            }
        }
    }
    return int_counter;
}

//统计指数某符号出现次数
public int CountChatIndex(ArrayList list, char target) {
    int int_counter = 0;
    if (list.size() > 0) {
        for (Object i : list) {
            // Entries containing "^" must also contain "^{...}", or the split below has no second
            // part; the exponent text of the last such entry stays in errorMakeText.
            if (i.toString().contains("^")){
                int_counter = int_counter + CountChat(i.toString(), target);
                errorMakeText=i.toString().split("\\^\\{")[1];
                errorMakeText=errorMakeText.split("\\}")[0];
            }
        }
    }
    return int_counter;
}

//统计分数分子某符号出现次数
public int CountChatNumerator(ArrayList list, char target) {
    int int_counter = 0;
    if (list.size() > 0) {
        for (Object i : list) {
            if (i.toString().contains("frac")){
                // The numerator is the text between "frac{" and the first "}{", for example "12"
                // in "\frac{12}{5}".
                String a=i.toString().split("frac\\{")[1].split("\\}\\{")[0];
                    int_counter = int_counter + CountChat(a,target);
                    errorMakeText=a;
            }
        }
    }
    return int_counter;
}

//统计分数分母某符号出现次数
public int CountChatDenominator(ArrayList list, char target) {
    int int_counter = 0;
    if (list.size() > 0) {
        for (Object i : list) {
            if (i.toString().contains("frac")){
                // The denominator is the text after the first "}{" up to the next "}", for example
                // "5" in "\frac{12}{5}".
                String a=i.toString().split("\\}\\{")[1].split("\\}")[0];
                int_counter = int_counter + CountChat(a,target);
                errorMakeText=a;
            }
        }
    }
    return int_counter;
}

//</editor-fold>
// </editor-fold>

/*
 * Keeps an equation calculator's input as three parallel token lists: the typed LaTeX-style
 * tokens, the display tokens, and plain tokens for computing. It classifies the plain list by
 * pattern matching: linear, quadratic, higher degree, perfect square, divide by zero, and which
 * operators appear. It also has a BigDecimal square root by Newton iteration and a
 * replace-last-match helper, and it switches on an automatic test mode. The checks only read
 * `symbolRemoveRichText`, except `isDivisorEqualZero`, which can reorder `symbol` and
 * `symbolRemoveRichText` together, so their indexes must stay in step.
 */
    /**
     * Says whether the most recent bracketed group holds a plain x that is not followed by a
     * `^{2}` token. It gives false unless the last token contains ")", and it expects at least one
     * token. The scan runs from the last "(" token up to the next-to-last token, so `i + 1` never
     * goes past the end. When no "(" exists the index is -1, and the `leftBracketIndex >= 0` test
     * short-circuits before `get(-1)` is reached.
     */
    private boolean isIncludeOneX() {
        if (!inputSymbol.get(inputSymbol.size() - 1).toString().contains(")")) {
            return false;
        }

        int leftBracketIndex = inputSymbol.lastIndexOf("$$ \\Large ( $$");
        for (int i = leftBracketIndex; i < inputSymbol.size() - 1; i++) {
            if (leftBracketIndex >= 0 && "$$ \\Large x $$".equals(this.inputSymbol.get(i))) {
                if (!"$$ \\Large ^{2} $$".equals(this.inputSymbol.get(i + 1))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Mirror of `isIncludeOneX`: true when an x token inside the most recent bracketed group is
     * directly followed by the `^{2}` token.
     */
    private boolean isIncludeTwoX() {
        if (!inputSymbol.get(inputSymbol.size() - 1).toString().contains(")")) {
            return false;
        }

        int leftBracketIndex = inputSymbol.lastIndexOf("$$ \\Large ( $$");
        for (int i = leftBracketIndex; i < inputSymbol.size() - 1; i++) {
            if (leftBracketIndex >= 0 && "$$ \\Large x $$".equals(this.inputSymbol.get(i))) {
                if ("$$ \\Large ^{2} $$".equals(this.inputSymbol.get(i + 1))) {
                    return true;
                }
            }
        }

        return false;
    }

    //判断是否为简单一元二次方程式 -+ ((-)n)x^\{2\} ((-)n)x (-)n
    private boolean isSimplestTwoXEquation() {
        // A term counts only when neither neighbour is × or ÷, so a factor in a product is
        // ignored. For example, ["2x^{2}","+","3x","--","5","=","0"] counts one x² term, one x
        // term and one number ("5"), and the token "0" is never counted.
        int countX2Item = 0, countXItem = 0, countNumberItem = 0;
        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            //计算一个x² 项为1，x为1，剩下为数字为1个数
            if (symbolRemoveRichText.get(i).toString().matches("\\{-\\d*(\\.\\d+|//\\d+)?x\\^\\{2\\}|\\d+(\\.\\d+|//\\d+)?x\\^\\{2\\}|-\\d*x\\^\\{2\\}|x\\^\\{2\\}")) {
                if (i == 0 && !symbolRemoveRichText.get(i + 1).toString().matches("×|÷") ||
                        (i != 0 && i != symbolRemoveRichText.size() - 1) &&
                                (!symbolRemoveRichText.get(i - 1).toString().matches("×|÷") &&
                                        !symbolRemoveRichText.get(i + 1).toString().matches("×|÷")) ||
                        (i == symbolRemoveRichText.size() - 1) &&
                                !symbolRemoveRichText.get(i - 1).toString().matches("×|÷")) {
                    countX2Item++;
                }
            } else if (symbolRemoveRichText.get(i).toString().matches("\\{-\\d+x|\\d+x|-\\d+x|x")) {
                if (i == 0 && !symbolRemoveRichText.get(i + 1).toString().matches("×|÷") ||
                        (i != 0 && i != symbolRemoveRichText.size() - 1) &&
                                (!symbolRemoveRichText.get(i - 1).toString().matches("×|÷") &&
                                        !symbolRemoveRichText.get(i + 1).toString().matches("×|÷")) ||
                        (i == symbolRemoveRichText.size() - 1) &&
                                !symbolRemoveRichText.get(i - 1).toString().matches("×|÷")) {
                    countXItem++;
                }
            } else {
                if (!"0".equals(symbolRemoveRichText.get(i)) &&
                        symbolRemoveRichText.get(i).toString().matches("\\{-\\d+|\\{-\\d+\\}|\\d+|-\\d+|\\d+.\\d+|\\d+//\\d+|\\d+\\^\\{\\d+\\}|\\{-\\d+\\^\\{\\d+\\}\\}|\\(\\{-\\d+\\)\\^\\{\\d+\\}")) {
                    countNumberItem++;
                }
            }
        }
        // Needs exactly one free x² term, at most one x term and at most one nonzero number, and
        // the expression must end in the token "0", which is the "= 0" form.
        if (countX2Item == 1 && countXItem <= 1 &&
                countNumberItem <= 1 && "0".equals(symbolRemoveRichText.get(symbolRemoveRichText.size() - 1))) {
            return true;
        }
        return false;
    }

    //判断是否为简单一元二次方程式 -+ ((-)n)x^\{2\} ((-)n)x (-)n
    private boolean isSimplestTwoXEquation(List lists) {
        int countX2Item = 0, countXItem = 0, countNumberItem = 0;
        for (int i = 0; i < lists.size(); i++) {
            //计算一个x² 项为1，x为1，剩下为数字为1个数
            if (lists.get(i).toString().matches("\\{-\\d+x\\^\\{2\\}|\\d+x\\^\\{2\\}|-\\d+x\\^\\{2\\}|x\\^\\{2\\}")) {
                if (i == 0 && (lists.size() == 1 || !lists.get(i + 1).toString().matches("×|÷")) ||
                        (i != 0 && i != lists.size() - 1) &&
                                (!lists.get(i - 1).toString().matches("×|÷") &&
                                        !lists.get(i + 1).toString().matches("×|÷")) ||
                        (i == lists.size() - 1) &&
                                !lists.get(i - 1).toString().matches("×|÷")) {
                    countX2Item++;
                }
            } else if (lists.get(i).toString().matches("\\{-\\d+x|\\d+x|-\\d+x|x")) {
                if (i == 0 && (lists.size() == 1 || !lists.get(i + 1).toString().matches("×|÷")) ||
                        (i != 0 && i != lists.size() - 1) &&
                                (!lists.get(i - 1).toString().matches("×|÷") &&
                                        !lists.get(i + 1).toString().matches("×|÷")) ||
                        (i == lists.size() - 1) &&
                                !lists.get(i - 1).toString().matches("×|÷")) {
                    countXItem++;
                }
            } else {
                if (!"0".equals(lists.get(i)) &&
                        lists.get(i).toString().matches("\\{-\\d+|\\{-\\d+\\}|\\d+|-\\d+|\\d+.\\d+|\\d+//\\d+|\\d+\\^\\{\\d+\\}|\\{-\\d+\\^\\{\\d+\\}\\}|\\(\\{-\\d+\\)\\^\\{\\d+\\}")) {
                    countNumberItem++;
                }
            }
        }
        // Same counting as the no-argument version, but on any list and without requiring a
        // trailing "0".
        if (countX2Item == 1 && countXItem <= 1 && countNumberItem <= 1) {
            return true;
        }
        return false;
    }

    /**
     * True when every squared item has the same squared text, either (…x…)^{2} or x^{2}, and no
     * other token contains x. Example: ["(x+1)^{2}","=","4"] gives one squared part "(x+1)^{2}",
     * and the leftovers "=4" have no x, so it returns true. ["x^{2}","(x+1)^{2}"] returns false
     * because the two squared parts differ.
     */
    private boolean canOpenSquare() {
        ArrayList minusOrPlusList = new ArrayList();
        String value = "1"; //初始为1，兼容一个x²的情况
        String prev = "";
        boolean has = false;
        for (Object l : symbolRemoveRichText) {
            if (l.toString().matches(".*\\(.*x.*\\)\\^\\{2\\}") || l.toString().matches(".*x\\^\\{2\\}.*")) {
                Matcher m = null;
                // The outer test guarantees one of these two branches assigns `m`, so `m.find()`
                // is not reached with `m` null.
                if (l.toString().matches(".*\\(.*x.*\\)\\^\\{2\\}")) {
                    Pattern pattern = Pattern.compile("\\(.*x.*\\)\\^\\{2\\}");
                    m = pattern.matcher(l.toString());
                } else if (l.toString().matches(".*x\\^\\{2\\}.*")) {
                    Pattern pattern = Pattern.compile("x\\^\\{2\\}");
                    m = pattern.matcher(l.toString());
                }
                if (m.find()) {
                    value = m.group(0);
                    if (!"".equals(prev) && !value.equals(prev)) {
                        return false;
                    }
                }
                prev = value;
                has = true;
            } else {
                minusOrPlusList.add(l);
            }
        }
        Log.i("vito", "canOpenSquare: " + String.join("", minusOrPlusList));
        if (has && !String.join("", minusOrPlusList).matches(".*x.*")) {
            return true;
        }

        return false;
    }


    //判断是否有x² ((.*x.*)\\^\\{2\\})|(x\\^\\{2\\})
    private boolean isTwoXEquation() {
        // A standalone x² token settles it at once. Otherwise the joined text is searched for
        // products of two x factors, such as "x×(x+1)" or "xx".
        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            if (symbolRemoveRichText.get(i).toString().matches("\\{-\\d+x\\^\\{2\\}|\\d+x\\^\\{2\\}|-\\d+x\\^\\{2\\}|x\\^\\{2\\}")) {
                return true;
            }
        }

        //判断是否有x² ((.*x.*)\\^\\{2\\})|(x\\^\\{2\\})
        Pattern pattern = Pattern.compile("\\(.*x.*\\)\\^\\{2\\}" +
                "|\\(.*x" +
                ".*\\)\\(" +
                ".*x.*\\)|x\\(.*x.*\\)|x×\\(.*x.*\\)|\\(.*x.*\\)x|\\(.*x.*\\)×x|\\(.*x.*\\)×\\d+x|xx");
        Matcher matcher = pattern.matcher(String.join("", symbolRemoveRichText));
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    //判断是否超过二等方程
    private boolean isOverTwoXEquation() {
        // Catches degree-three-or-higher products in the joined text, such as "x(x+1)^{2}", "xxx"
        // or "x×x×x".
        Pattern pattern = Pattern.compile("x\\(.*x.*\\)\\^\\{2\\}|x×\\(.*x.*\\)\\^\\{2\\}" +
                "|\\(.*x.*\\)\\^\\{2\\}x|\\(.*x.*\\)\\^\\{2\\}×x|\\(.*x.*\\)\\^\\{2\\}×\\d+x|\\(.*x.*\\)\\^\\{2\\}\\(.*x.*\\)" +
                "|\\(.*x.*\\)\\(.*x.*\\)\\^\\{2\\}|\\(.*x\\^\\{2\\}" +
                ".*\\)\\(" +
                ".*x.*\\)" +
                "|\\(.*x" +
                ".*\\)\\(" +
                ".*x\\^\\{2\\}" +
                ".*\\)" +
                "|x\\^\\{2\\}\\(.*x.*\\)|x\\^\\{2\\}×\\(.*x.*\\)" +
                "|\\(.*x\\^\\{2\\}.*\\)x|\\(.*x.*\\)x\\^\\{2\\}|\\(.*x\\^\\{2\\}.*\\)×x" +
                "|\\(.*x.*\\)×\\d+x\\^\\{2\\}|\\(.*x.*\\)×x\\^\\{2\\}|\\(.*x\\^\\{2\\}.*\\)×\\d+x" +
                "|xxx|x×x×x|x×\\d+x×\\d+x");
        Matcher matcher = pattern.matcher(String.join("", symbolRemoveRichText));

        if (matcher.find()) {
            Log.i("vito", "optimizeSymbolList: matcher.group(0)" + matcher.group(0));
            return true;
        }


        // The token scan catches products the regex misses. Example:
        // ["2x","×","(","x","+","1",")","×","x"]. At index 0, "2x" sets xCount to 1. At "(", the
        // previous × sits directly before it and the items so far hold x, so the group is kept. At
        // ")", the group holds x, so xCount becomes 2. The final "x" directly follows × and makes
        // 3, so the method returns true.
        ArrayList items = new ArrayList(); //单个项集合
        // Starts true, so the first "(" always keeps the running count. It is set again after each
        // top-level + or "--".
        boolean isHaveX = true;
        boolean isNeedKeep = false; //true 记录x项
        boolean isInBrack = false;
        int xCount = 0; //(x·x)xx + 统计x的个数，用于判断二元方程
        // An x term adds to the count only when it sits one step after this index, that is,
        // directly after ×, ")" or another x term. Otherwise the count restarts at 1.
        int proIndex = 0; //记录x项对应的前一个符号的位置

        for (int i = 0; i < symbolRemoveRichText.size(); i++) {
            if ("(".equals(symbolRemoveRichText.get(i))) {
                if ((i - proIndex == 1 && String.join("", items).contains("x")) || isHaveX) {
                    isNeedKeep = true;
                } else {
                    isNeedKeep = false;
                    xCount = 0;
                }
                items.clear(); //左括号清空list
                isHaveX = false;
                isInBrack = true;
            } else if (")".equals(symbolRemoveRichText.get(i))) {
                if (isNeedKeep || xCount == 2) {
                    if (String.join("", items).contains("x")) {
                        xCount += 1;
                    }
                }
                proIndex = i;
                isInBrack = false;
            } else if (("x".equals(symbolRemoveRichText.get(i)) || symbolRemoveRichText.get(i).toString().matches("\\d+x")) && !isInBrack) {
                if (i - proIndex != 1 && i != 0) { //x不紧跟前一个符号时重新计数
                    xCount = 1;
                } else {
                    xCount += 1;
                }
                proIndex = i;
            } else if ("×".equals(symbolRemoveRichText.get(i))) {
                proIndex = i;
            } else if (("+".equals(symbolRemoveRichText.get(i)) || "--".equals(symbolRemoveRichText.get(i))) && !isInBrack){
                xCount = 0;
                isHaveX = true;
            }
            // The current token is added after the branch, so after a "(" the list restarts with
            // "(" itself.
            items.add(symbolRemoveRichText.get(i));
            if (xCount >= 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strips the squared part and round brackets and returns the rest as the coefficient text. For
     * example, "-3x^{2}" gives "-3" and "2(x+1)^{2}" gives "2". It returns "" when no squared part
     * is present.
     */
    private String getValueBeforeX2(String value) {
        String result = "";
        if (value.matches(".*x\\^\\{2\\}.*")) {
            result = value.replace("x^{2}", "").replace("(", "").replace(")", "");
        } else if (value.matches(".*\\(.*x.*\\)\\^\\{2\\}.*")) {
            result = value.replaceAll("\\(.*x.*\\)\\^\\{2\\}", "").replace("(", "").replace(")", "");
        }
        return result;
    }

    //判断除数是0，根据型假设出一个x，再进行符号变换检查
    private boolean isDivisorEqualZero() {
        //直接检查
        if (symbolRemoveRichText.size() > 1 && String.join("", symbolRemoveRichText).contains("÷")
                && String.join("", symbolRemoveRichText).contains("0")) {
            // Only the first ÷ token is examined, and it is flagged only when the very next token
            // is "0".
            int divisorIndex = symbolRemoveRichText.indexOf("÷");
            if ("0".equals(symbolRemoveRichText.get(divisorIndex + 1))) {
                Toast.makeText(MainActivity.this, "报错：除数不能为0...", Toast.LENGTH_LONG).show();
                return true;
            }
        }

        //间接检查2/x=0类型
        if (symbolRemoveRichText.size() == 5
                && isNumeric(symbolRemoveRichText.get(0).toString()) && !"0".equals(symbolRemoveRichText.get(0))
                && "÷".equals(symbolRemoveRichText.get(1))
                && symbolRemoveRichText.get(2).toString().contains("x")
                && "=".equals(symbolRemoveRichText.get(3))
                && "0".equals(symbolRemoveRichText.get(4))) {
            // The two moves turn [n,÷,x,=,0] into [n,÷,0,x,=] and then into [n,÷,0,=,x]. The same
            // moves are applied to `symbol`, which must share this five-token layout, so the shown
            // process reads n÷0=x.
            symbolRemoveRichText.add(2, symbolRemoveRichText.remove(4));
            symbolRemoveRichText.add(4, symbolRemoveRichText.remove(3));
            symbol.add(2, symbol.remove(4));
            symbol.add(4, symbol.remove(3));
            setProcessText(bigToE(symbol));
            isNeedFlashRusult = false;
            Toast.makeText(MainActivity.this, "报错：除数不能为0...", Toast.LENGTH_LONG).show();
            return true;
        }

        return false;
    }

    //判断是否有+-号
    private boolean isHavePlusAndSub() {
        // Looks only at expressions containing "=", and counts + or "--" on either side.
        if (String.join("", symbolRemoveRichText).contains("=")) {
            for (Object i : symbolRemoveRichText) {
                if ("+".equals(i) || "--".equals(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops at the first "=", so only the left side counts: an operator there, or more than one
     * token, as when the coefficient of 3(x-1)^{2}=12 stands on its own before the square.
     */
    private boolean isHaveLableOnLeft() {
        if (String.join("", symbolRemoveRichText).contains("=")) {
            for (Object i : symbolRemoveRichText) {
                if ("+".equals(i) || "--".equals(i) || "×".equals(i) || "÷".equals(i)) {
                    return true;
                }
                if ("=".equals(i)) {
                    return symbolRemoveRichText.indexOf("=") > 1;
                }
            }
        }
        return false;
    }

    /**
     * One Newton (Heron) step, (t + tar/t)/2, with each division rounded to 34 significant digits
     * by DECIMAL128.
     */
    private BigDecimal sqrtIteration(BigDecimal temp, BigDecimal tar) {
        return temp.add(tar.divide(temp, MathContext.DECIMAL128)).divide(new BigDecimal("2"), MathContext.DECIMAL128);
    }

    /**
     * Returns "-1" for a negative input and "0" for zero. Otherwise it starts from tar/2 and
     * repeats the step until two successive guesses differ by at most 1e-22. For example, tar=9
     * goes 4.5, 3.25, about 3.0096, and so on, ending as "3" once trailing zeros are stripped.
     */
    public String bigDecimalSqrt(BigDecimal tar) {
        if (tar.compareTo(BigDecimal.ZERO) < 0) {
            return "-1"; //负数
        } else if (tar.compareTo(BigDecimal.ZERO) == 0) {
            return "0";
        }
        //收敛误差精度
        BigDecimal error = new BigDecimal("0.0000000000000000000001");

        BigDecimal temp = tar.divide(new BigDecimal("2"), MathContext.DECIMAL128);
        //直接后一个-前一个<error
        while (true) {
            BigDecimal next = sqrtIteration(temp, tar);
            if (temp.subtract(next).abs().compareTo(error) <= 0) {
                return next.stripTrailingZeros().toPlainString();
            } else {
                temp = next;
            }
        }

    }

    /**
     * The negative lookahead accepts a match only when no later match follows, and (?s) lets it
     * look past line breaks. For example, replaceLast("a+b+c", "\\+", "-") gives "a+b-c".
     */
    public static String replaceLast(String text, String regex, String replacement) {
        return text.replaceFirst("(?s)" + regex + "(?!.*?" + regex + ")", replacement);
    }

    // start automatic test

    /**
     * The four test buttons must already be bound, since each is made visible here. `autoTestInit`
     * is called before `autoTest`.
     */
    private void entryAutoTest() {
        btnESC.setVisibility(View.VISIBLE);
        btnPrev.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        btnTestResult.setVisibility(View.VISIBLE);
        isAutoTest = true;
        autoTestInit();
        autoTest();
    }

/*
 * Runs a built-in self-test for the calculator screen: a fixed set of calculator inputs, each a
 * sequence of button tokens, is paired by position with the display strings expected as the
 * result. autoTestInit fills the two parallel lists, and autoTest replays the case chosen by
 * autoTestItem into the input view. It then resets the fraction, exponent and equation state and
 * runs getResult(). The produced symbol list is checked against the expected strings, and
 * btnTestResult shows white 正确 or red 错误.
 */
    private void autoTestInit() {
        // The exponent arrives as one token, so "^{6÷3}" carries its own expression. Traced by
        // hand, 2.4×2/3=1.6, 2−1.6=0.4 and 2−0.4=1.6. Then −3²−(−2)³=−9+8=−1, so the product is
        // −1.6, matching the expected −8/5.
        String[] testInput1 = {"(","2","-","(","2","-","2",".","4","×","\\frac{2}{8-5}",")",")","×","(","-","3","^{6÷3}","-","(","-","2",")","^{3}",")"};
        String[] testInput2 = {"-","1","+","(","(","2","2","-","3","×","4",")","^{5×6-27}","+","\\frac{4+5×2}{5-1×3}",")","^{999÷333}","+","2","0","÷","0",".","2","5"};
        String[] testResult1 = {"$$ \\Large \\frac{-8}{5} $$"};
        String[] testResult2 = {"$$ \\Large 1021147422 $$"};

        // From here on every case contains an "x" token, so autoTest treats it as an equation.
        // Digits of one number are separate tokens, as in "9","9" for 99.
        String[] testInput3 = {"6","×","x","+","5","×","6","-","3","÷","4","=","9","9","-","2","×","x"};
        String[] testInput4 = {"1","+","9","÷","3","(","x","-","5",")","(","1","0","-","2",")","÷","4","-","1","5","÷","3","=","6","+","2","x"};
        // An equation result is expected as several display entries, here the unknown, the equals
        // sign and the value, each compared separately.
        String[] testResult3 = {"$$ \\Large x $$","$$ \\Large = $$","$$ \\Large \\frac{279}{32} $$"};
        String[] testResult4 = {"$$ \\Large x $$","$$ \\Large = $$","$$ \\Large 10 $$"};

        String[] testInput5 = {"6","×","x","^{2}","+","5","×","6","-","3","÷","4","=","9","9","-","2","×","x","^{2}"};
        String[] testInput6 = {"5","×","6","-","2","×","(","2","x","+","1","0",")","^{2}","-","3","÷","4","=","9","9","-","6","×","(","2","x","+","1","0",")","^{2}"};
        String[] testInput7 = {"(","-","3",")","×","2","-","(","1","0","+","2","x",")","^{2}","+","5","=","-","1","0"};
        String[] testInput8 = {"(","-","3",")","(","1","1","+","5","x",")","^{2}","+","5","=","2"};
        String[] testInput9 = {"(","-","3",")","÷","(","1","0","-","2","x",")","^{2}","+","5","=","2"};
        String[] testInput10 = {"3","x","^{2}","-","6","x","-","2","=","0"};
        String[] testInput11 = {"(","5","-","2",")","(","x","-","2",")","(","2","x","-","3",")","-","30","=","-","6"};
        String[] testInput12 = {"(","5","-","2",")","(","x","-","2",")","(","2","x","-","3",")","-","30","=","-","6","-","(","3","x","+","5",")","(","x","-","4",")"};
        String[] testInput13 = {"-","1","0","-","2","(","-","3","x","-","1",")","^{2}","=","-","4","(","3","-","2","x",")","^{2}","+","2","2"};
        // Cases with a squared unknown expect a single entry that holds both roots, x_1 and x_2.
        String[] testResult5 = {
                "$$ \\Large x_1=\\frac{3\\sqrt{62}}{8} , x_2=-\\frac{3\\sqrt{62}}{8}  $$"
        };
        String[] testResult6 = {
                "$$ \\Large x_1=\\frac{3\\sqrt{31}-40}{8} , x_2=\\frac{-3\\sqrt{31}-40}{8} $$"
        };
        String[] testResult7 = {
                "$$ \\Large x_1=-3.5 , x_2=-6.5 $$"
        };
        String[] testResult8 = {
                "$$ \\Large x_1=-2 , x_2=-2.4 $$"
        };
        String[] testResult9 = {
                "$$ \\Large x_1=\\frac{-9}{-2} , x_2=\\frac{-11}{-2} $$"
        };
        String[] testResult10 = {
                "$$ \\Large x_1=\\frac{3+\\sqrt{15}}{3},x_2=\\frac{3-\\sqrt{15}}{3} $$"
        };
        String[] testResult11 = {
                "$$ \\Large x_1=\\frac{7+\\sqrt{65}}{4},x_2=\\frac{7-\\sqrt{65}}{4} $$"
        };
        String[] testResult12 = {
                "$$ \\Large x_1=\\frac{14+\\sqrt{430}}{9},x_2=\\frac{14-\\sqrt{430}}{9} $$"
        };
        String[] testResult13 = {
                "$$ \\Large x_1=-15+\\sqrt{226},x_2=-15-\\sqrt{226} $$"
        };

        // The add order fixes each case's index and must match the order of the result adds below.
        autoTestList.add(testInput1);
        autoTestList.add(testInput2);
        autoTestList.add(testInput3);
        autoTestList.add(testInput4);
        autoTestList.add(testInput5);
        autoTestList.add(testInput6);
        autoTestList.add(testInput7);
        autoTestList.add(testInput8);
        autoTestList.add(testInput9);
        autoTestList.add(testInput10);
        autoTestList.add(testInput11);
        autoTestList.add(testInput12);
        autoTestList.add(testInput13);

        autoTestResultList.add(testResult1);
        autoTestResultList.add(testResult2);
        autoTestResultList.add(testResult3);
        autoTestResultList.add(testResult4);
        autoTestResultList.add(testResult5);
        autoTestResultList.add(testResult6);
        autoTestResultList.add(testResult7);
        autoTestResultList.add(testResult8);
        autoTestResultList.add(testResult9);
        autoTestResultList.add(testResult10);
        autoTestResultList.add(testResult11);
        autoTestResultList.add(testResult12);
        autoTestResultList.add(testResult13);

    }
    /**
     * Replays one stored case as if typed, computes it and reports whether the output matched.
     */
    private void autoTest() {
        isCalcSucess = true;
        // Clearing the entered tokens and the fraction and exponent parts keeps leftovers of an
        // earlier calculation out of this run.
        inputSymbol.clear();
        numerator.clear();
        denominator.clear();
        indexN.clear();
        boolean isTestSuccess = false;
        // Both modes return to 0 with their default icons, so each token is read in its plain
        // form.
        btnFractionEnable = 0;
        btnIndexEnable = 0;
        btnFraction.setImageResource(R.drawable.icon_fraction);
        btnIndex.setImageResource(R.drawable.icon_index);
        isEquationEnable = false;

        String[] autoTestSymbol = (String[]) autoTestList.get(autoTestItem);
        for (String o: autoTestSymbol) {
            // The decimal point is kept bare. Every other token is wrapped in its own \Large
            // display block before it is stored.
            if(".".equals(o)) {
                inputSymbol.add(o);
            } else {
                inputSymbol.add("$$ \\Large " + o + " $$");
            }
            //判断equation还是normal
            if ("x".equals(o)) {
                isEquationEnable = true;
            }
        }
        input.setText(String.join("", inputSymbol));
        String[] autoTestResult = (String[]) autoTestResultList.get(autoTestItem);
        //==计算==
        if (getResult()) {
            if (isCalcSucess) {
                result.setText(bigToE(symbol));
                //==判断结果是否符号预期==
                for (int i=0; i<Math.max(symbol.size(), autoTestResult.length); i++) {
                    if (i >= symbol.size() || i >= autoTestResult.length || !autoTestResult[i].equals(symbol.get(i))) {
                        isTestSuccess = false;
                        break;
                    }
                    isTestSuccess = true;
                }
                if (isTestSuccess) {
                    btnTestResult.setText("正确");
                    btnTestResult.setTextColor(getResources().getColor(R.color.white));
                } else {
                    btnTestResult.setText("错误");
                    btnTestResult.setTextColor(getResources().getColor(R.color.red));
                }
            }
        } else {
            // A failed getResult() counts as a failed test, and the process view is blanked when
            // isNeedFlashRusult is set.
            btnTestResult.setText("错误");
            btnTestResult.setTextColor(getResources().getColor(R.color.red));
            if (isNeedFlashRusult) {process.setText("$$ \\Large  $$");}
        }
    }

    private void calaThreeXEquation() {

    }

    @Override
    public void policyCancelClick(int position) {

    }
}
