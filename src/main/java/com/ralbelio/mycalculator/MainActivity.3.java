/*
 * Builds an equation from button presses, keeping each entered piece as a LaTeX string in
 * inputSymbol and rendering their concatenation into the rich-text view. setFractionValue and
 * setIndexValue are step counters driven by btnFractionEnable and btnIndexEnable: while a fraction
 * or exponent is open, clicks edit the token lists numerator, denominator or indexN, and the last
 * inputSymbol entry is rewritten from them. Closing resets the counter and button icon, then
 * clears the token lists so the next fraction or exponent starts empty. checkGrammar runs its
 * checks in a fixed order and returns true, after a Toast, at the first problem it finds.
 */
package com.ralbelio.mycalculator;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daquexian.flexiblerichtextview.FlexibleRichTextView;
import com.ralbelio.mycalculator.policylib.Policy;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements Policy.RuleListener, Policy.PolicyClick,
        View.OnClickListener {

    //输入字符框
    private FlexibleRichTextView input;
    private Button btnBackSpace;//回退键
    private Button btnDiv, btnMul, btnSub, btnAdd;//四则运算
    private Button btnEquel;//等于号
    private ImageButton btnIndex;//指数，在图标icon_index和icon_index_n之间切换
    private Button btn2;//二次方
    private ImageButton btnFraction;//分数，在图标icon_fraction、icon_fraction_numerator、icon_fraction_denominator之间切换
    private ImageButton btnX;//未知数x

    /* 输入符号列表 */
    ArrayList inputSymbol = new ArrayList();
    /**
     * Only read by checkGrammar, which splits its entries on "^{" and "//", so exponent entries
     * are expected as "^{...}" text and fraction entries as "numerator//denominator".
     */
    ArrayList symbolRemoveRichText = new ArrayList();

    /* 分子列表 */
    ArrayList numerator = new ArrayList();
    /* 分母列表 */
    ArrayList denominator = new ArrayList();
    /* x自身为最高项 判断上一项是否为指数 */
    boolean isXHighestIndex = false;
    /* 指数内容列表 */
    ArrayList indexN = new ArrayList();
    /* 分式输入状态：0未输入，1输入分母，2输入分子 */
    int btnFractionEnable = 0;
    /* 指数输入状态：0未输入，1输入指数 */
    int btnIndexEnable = 0;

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
            if (btnIndexEnable == 0 && indexN.get(0) == "[]") {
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
     * Text quoted inside the bracket-mismatch messages of checkGrammar; these methods only read
     * it.
     */
    String errorMakeText;
    /**
     * 语法检查
     *
     */
    protected boolean checkGrammar() {
        //超过一元二次方程-->语法格式错误，不考虑其他
        boolean result = isOverTwoXEquation();
        // The over-quadratic check runs first and returns immediately, so no other message is
        // shown for such input.
        if (result) {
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
        boolean isZero = isDivisorEqualZero();
        // The zero-divisor check runs last, and its result is returned as is.
        if(isZero){
            return true;
        }

        // false is returned only when every check above has passed.
        return false;
    }



}
