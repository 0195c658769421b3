/*
 * Codes sent with fingerprint failures; FingerPrintActivity.onAuthFailed picks its message from
 * them.
 */
package com.mellevik.org.fingerprint;

public class AuthErrorCodes {

    public static final int NON_RECOVERABLE_ERROR = 566;

    public static final int RECOVERABLE_ERROR = 843;

    public static final int CANNOT_RECOGNIZE_ERROR = 456;

}
