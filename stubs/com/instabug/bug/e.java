/*
 * Stand-in for Instabug's bug-report holder (obfuscated name kept, as the app's recording code
 * calls it so): a() is the holder, d() the report being written.
 */
package com.instabug.bug;

public class e {
    private static final e INSTANCE = new e();
    private final BugReport report = new BugReport();

    public static e a() {
        return INSTANCE;
    }

    public BugReport d() {
        return report;
    }
}
