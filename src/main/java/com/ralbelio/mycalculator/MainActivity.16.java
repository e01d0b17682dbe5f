/*
 * Runs a built-in self-test for the calculator screen: a fixed set of calculator inputs, each a
 * sequence of button tokens, is paired by position with the display strings expected as the
 * result. autoTestInit fills the two parallel lists, and autoTest replays the case chosen by
 * autoTestItem into the input view. It then resets the fraction, exponent and equation state and
 * runs getResult(). The produced symbol list is checked against the expected strings, and
 * btnTestResult shows white 正确 or red 错误.
 */
package com.ralbelio.mycalculator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.daquexian.flexiblerichtextview.FlexibleRichTextView;
import com.ralbelio.mycalculator.policylib.Policy;
import java.util.ArrayList;

/**
 * Besides being the screen, the activity receives the policy library's rule and click callbacks
 * and handles view clicks itself.
 */
public class MainActivity extends AppCompatActivity implements Policy.RuleListener, Policy.PolicyClick,
        View.OnClickListener {
    private Button btnTestResult;
    private FlexibleRichTextView input, process, result;
    private ImageButton btnFraction, btnIndex;
    /**
     * Holds the entered tokens as they are rendered. Joining them with no separator gives the text
     * of the input view.
     */
    ArrayList inputSymbol = new ArrayList();
    ArrayList symbol = new ArrayList();

    ArrayList numerator = new ArrayList();
    ArrayList denominator = new ArrayList();

    /**
     * autoTestList and autoTestResultList are indexed together by autoTestItem, so entry i of one
     * must belong to entry i of the other.
     */
    ArrayList autoTestList = new ArrayList();
    ArrayList autoTestResultList = new ArrayList();


    /**
     * Set when any replayed token is exactly "x", which marks the input as an equation rather than
     * a plain expression.
     */
    boolean isEquationEnable = false;
    boolean isCalcSucess = true;


    boolean isNeedFlashRusult = true;
    ArrayList indexN = new ArrayList();

    int btnFractionEnable = 0;
    int btnIndexEnable = 0;

    /**
     * Chooses the case autoTest replays; it must lie between 0 and 12 for the thirteen cases added
     * by autoTestInit.
     */
    int autoTestItem = 0;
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
                "$$ \\Large x_1=\\frac{15+11\\sqrt{2}}{-17},x_2=\\frac{15-11\\sqrt{2}}{-17} $$"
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
                for (int i=0; i<symbol.size(); i++) {
                    if (!autoTestResult[i].equals(symbol.get(i))) {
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
