package com.mellevik.org.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//задаем Класс фильтра для поля ввода десятичных чисел
public class DecimalDigitsInputFilter implements InputFilter {
    private Pattern mPattern;
    //конструктор с числом цифр до и после точки
    public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
        try {
            // With (5,3) up to 5 whole digits match, then an optional "." with up to 3 decimals,
            // e.g. "12345.678".
            mPattern=Pattern.compile("[0-9]{0,"+digitsBeforeZero+"}+((\\.[0-9]{0,"+digitsAfterZero+"})?)||(\\.)?");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
        try {
            // Tests the text the field would hold after the edit, without the grouping commas of
            // amounts the code sets; "" rejects the new characters, null accepts them.
            String result=spanned.subSequence(0,i2).toString()+charSequence.subSequence(i,i1)+spanned.subSequence(i3,spanned.length());
            Matcher matcher=mPattern.matcher(result.replace(",",""));
            if(!matcher.matches()){
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
