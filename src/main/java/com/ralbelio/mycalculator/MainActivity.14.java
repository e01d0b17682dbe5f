/*
 * Evaluates single terms of a calculator expression with exact BigDecimal arithmetic: powers,
 * decimals, mixed numbers and reduced fractions. Each term is kept twice, in parallel lists, as a
 * LaTeX display string and as a plain code where "//" is a fraction bar, "&" separates a whole
 * part, "^{n}" is a power and "{-" is a leading sign. calcSingleIndex works out a power, writes
 * the result into both lists at the same index and may append the rendered list to the step log.
 * Division goes through divide, which keeps short decimals and otherwise returns a reduced "n//d"
 * built by FractionalReduction and the gcd helper.
 */
package com.ralbelio.mycalculator;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.daquexian.flexiblerichtextview.FlexibleRichTextView;
import com.ralbelio.mycalculator.policylib.Policy;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity also acts as the listener for Policy rules and clicks and as a view click listener;
 * the code here covers the term arithmetic and the string counting helpers.
 */
public class MainActivity extends AppCompatActivity implements Policy.RuleListener, Policy.PolicyClick, View.OnClickListener {
/**
 * Holds the last fragment seen by CountChatIndex, CountChatNumerator or CountChatDenominator (an
 * exponent, numerator or denominator), so it reflects the final matching entry of the last list
 * scanned.
 */
String errorMakeText;
/**
 * View that shows the accumulated step log built by setProcessText.
 */
private FlexibleRichTextView process;
/**
 * Step log text, null until the first step; each later step is added as a new "->" line.
 */
String processText;
/**
 * LaTeX display string for each term; index i here matches index i in symbolRemoveRichText.
 */
ArrayList symbol = new ArrayList<>();
/**
 * Plain code for each term (for example "2//3^{2}"), kept in step with symbol so that a term's
 * result can be substituted in both lists.
 */
ArrayList symbolRemoveRichText = new ArrayList<>();
/**
 * When true, calcSingleIndex substitutes the result inside the existing LaTeX entry; when false,
 * it replaces the whole entry with a new "$$ \Large ... $$" string.
 */
boolean optimizeFractionnalEnable = false;
/**
 * When true, calcSingleIndex appends the updated display list to the step log after each power it
 * evaluates.
 */
boolean isNeedFlashRusult2 = false;
/**
 * Scratch value that holds the rewritten entry between building it and storing it into a list.
 */
private String needTooptimizeIndex = null;
/**
 * Text that setProcessText replaces inside the log when isReplacePreText is true, instead of
 * appending a new line.
 */
String preText = "";
boolean isReplacePreText = false;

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
                five= new BigDecimal(five.toString());
            }
            else {
                five=new BigDecimal(test3).pow(b);
                five= new BigDecimal(five.toString());
            }
            // The denominator is raised through a double and then rebuilt from its decimal string,
            // so 3^2 gives "9" after the trailing ".0" is dropped.
            BigDecimal six=new BigDecimal(Math.pow(Integer.parseInt(index2),b));
            six= new BigDecimal(six.toString());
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
                Log.i("vito", "calcSingleIndex: test2="+Integer.parseInt(test3.split("\\.")[1]));
                if (Integer.parseInt(test3.split("\\.")[1])==0){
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
                five= new BigDecimal(five.toString());
            }
            else {
                five=new BigDecimal(test3).pow(b);
                five= new BigDecimal(five.toString());
            }
            BigDecimal six=new BigDecimal(Math.pow(Integer.parseInt(index2),b));
            six= new BigDecimal(six.toString());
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
                Log.i("vito", "calcSingleIndex: test2="+Integer.parseInt(test3.split("\\.")[1]));
                if (Integer.parseInt(test3.split("\\.")[1])==0){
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
        integer=new BigDecimal(a1[0]);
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
    String out_input=String.join("",two);

    return out_input;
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

}
