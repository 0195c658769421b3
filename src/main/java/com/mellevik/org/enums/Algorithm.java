/*
 * Digest choices keyed by stored text values; getFromText maps text back to a constant and
 * defaults to SHA1 when nothing matches.
 */
package com.mellevik.org.enums;

public enum Algorithm {
    SHA1("1"),
    SHA256("2"),
    MD5("MD5");

    private String mValue;

    Algorithm(String value){
        mValue = value;
    }

    public String getValue(){
        return mValue;
    }

    public static Algorithm getFromText(String value){
        for(Algorithm algorithm : Algorithm.values()){
            if(algorithm.mValue.equals(value)){
                return algorithm;
            }
        }
        return Algorithm.SHA1;
    }
}
