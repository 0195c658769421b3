/*
 * Checked exception CryptoUtils throws, wrapping the cause of a failed cipher operation.
 */
package com.mellevik.org.encryption;

public class CryptoException extends Exception {
    public CryptoException(){
        super();
    }

    public CryptoException(String message,Throwable throwable){
        super(message,throwable);
    }
}
