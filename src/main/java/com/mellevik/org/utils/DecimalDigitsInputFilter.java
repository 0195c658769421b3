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
            // With (5,3) up to 4 whole digits match, then an optional "." with up to 2 decimals,
            // e.g. "1234.56".
            mPattern=Pattern.compile("[0-9]{0,"+(digitsBeforeZero-1)+"}+((\\.[0-9]{0,"+(digitsAfterZero-1)+"})?)||(\\.)?");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
        try {
            // Tests the text already in the field, not the edit; "" rejects the new characters,
            // null accepts them.
            Matcher matcher=mPattern.matcher(spanned);
            if(!matcher.matches()){
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
