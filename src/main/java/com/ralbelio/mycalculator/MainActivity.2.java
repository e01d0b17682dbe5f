package com.ralbelio.mycalculator;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daquexian.flexiblerichtextview.FlexibleRichTextView;
import com.ralbelio.mycalculator.policylib.Policy;
import java.util.ArrayList;

/**
 * Activity that handles every key through one onClick by comparing view ids. The keys build a
 * token list whose entries are LaTeX fragments. That list is joined into the input view, and the
 * same list drives the decision to append, replace, compute or reject each key.
 */
public class MainActivity extends AppCompatActivity implements Policy.RuleListener, Policy.PolicyClick,
        View.OnClickListener {
    /**
     * Buttons are told apart only by getId() in onClick. btnESC, btnPrev, btnNext and
     * btnTestResult form the auto-test group. btnVersion, btnFuctionNote, btnPrivacy and btnESC2
     * form a menu group that btnESC2 and cleanAll hide.
     */
    private Button btn2,btnClean, btnAdd, btnSub, btnMul, btnDiv, btnEquel,
            btnBackSpace, btnCalc,btnPrivacy,btnFuctionNote,btnVersion,btnESC,btnESC2,btnPrev,btnNext,btnTestResult;
    private ImageButton btnFraction,btnIndex,btnX;
    private TextView resultText;


    /**
     * input shows the joined inputSymbol, result receives the formatted answer, and process is
     * blanked when a calculation fails.
     */
    private FlexibleRichTextView input, result, process;
    /**
     * Entries are usually "$$ \\Large tok $$", but a decimal point is stored as a bare ".". A
     * single "$$ \\Large 0 $$" entry is the empty-input placeholder. onClick finds x, =, ( and -
     * by exact string equality with these fragments, so changing the wrapper format breaks those
     * checks.
     */
    ArrayList inputSymbol = new ArrayList<String>();//输入的各个value的集合，形成等式的组成的集合
    ArrayList symbol = new ArrayList<String>();//半成品等式的组成字符集合
    ArrayList numerator = new ArrayList<String>();//="$$ \\frac{" + "分子" + "}{" + "分母" + "} $$"的'分子'
    ArrayList denominator = new ArrayList<String>();//="$$ \\frac{" + "分子" + "}{" + "分母" + "} $$"的'分母'
    ArrayList autoTestList = new ArrayList<String>();//自动测试条目集合

    /**
     * Set true only when the input holds x, an = and at least one token after the =; plain
     * expressions set it false before computing.
     */
    boolean isEquationEnable = false;//标志等号右边是否有式子，有式子是实际的方程式，没有就不能解方程
    boolean isXHighestIndex = false;//最高次数的指数
    boolean isCalcSucess = true;//计算是否成功
    boolean isNeedFlashRusult = true;//计算失败时是否需要刷新过程显示
    /**
     * Starts true, so the auto-test keys are handled first; cleanAll sets it false.
     */
    boolean isAutoTest = true;//自动测试
    ArrayList indexN = new ArrayList<String>();//指数输入的缓存
    /**
     * A nonzero btnFractionEnable or btnIndexEnable means a fraction or exponent is being typed.
     * While either is nonzero, every key takes the function-key branch, so digits go to
     * setFractionValue or setIndexValue instead of plain input.
     */
    int btnFractionEnable = 0;
    int btnIndexEnable = 0;
    /**
     * Next only advances while autoTestItem < size-1 and Prev only goes back while it is > 0, so
     * for a non-empty list it stays in [0, size-1].
     */
    int autoTestItem = 0;//自动测试条目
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

}
