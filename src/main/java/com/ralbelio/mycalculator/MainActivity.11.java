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
package com.ralbelio.mycalculator;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import com.ralbelio.mycalculator.policylib.Policy;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity implements Policy.RuleListener, Policy.PolicyClick,
        View.OnClickListener{
    // 符号列表
    ArrayList symbol = new ArrayList();

    // 去掉所有富文本符号
    ArrayList symbolRemoveRichText = new ArrayList();
    /**
     * Operand source for basicMathematicalOperation when optimizeFractionnalEnable is true, read
     * with the same layout as symbolRemoveRichText: operator at i, operands at i-1 and i+1.
     */
    ArrayList polynomialList = new ArrayList();
    /**
     * Set true by basicMathematicalOperation after calcSingleIndex has rewritten an operand, so
     * that the display is refreshed once after both operands are handled; it is reset to false
     * after that refresh.
     */
    boolean isNeedFlashRusult2=false;                           // 是否需要刷新步骤表格数据
    /**
     * When true, basicMathematicalOperation reads its operands from polynomialList instead of
     * symbolRemoveRichText.
     */
    boolean optimizeFractionnalEnable=false;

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
        shape1=shape1.replace("{","");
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

            // A "{-" in num2 must be followed by "}", because the end index of the substring comes
            // from indexOf("}").
            if (num2.contains("{-")){
                num2=num2.substring(num2.indexOf("{-")+1,num2.indexOf("}"));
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
            }else if (("{-"+posX1+"}").equals(num1)||("-"+posX1).equals(num1)) {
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
            }else if (("{-"+posX2+"}").equals(num2)||("-"+posX2).equals(num2)) {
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
                num2=num2.substring(num2.indexOf("{-")+1,num2.indexOf("}"));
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
                                finalResult=fracResult + number1;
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
                        finalResult=fracResult+posX1;
                    }else {
                        finalResult=fracResult+"//"+posX1;
                    }
                }else {
                    finalResult = String.valueOf(fracResult);
                }
            }else if (("+".equals(symbols) || "--".equals(symbols))
                    && origin1.contains("x")&&origin2.contains("x")&&posX1.equals(posX2)){
                // Like terms with fractional coefficients always get a literal "x" appended, with
                // a fractional coefficient bracketed first, for example "(3//2)x".
                if (fracResult.contains("//")){
                    fracResult = "("+fracResult+")";
                }
                finalResult=fracResult+"x";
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

}
