/*
 * Wraps a list of Result records together with a success flag and an integer status, as plain
 * fields with accessors.
 */
package com.mellevik.org.views;

import java.util.ArrayList;

public class TransactionModel {
    private boolean Success;
    private int status;
    private ArrayList<Result> Result;

    public void setSuccess(boolean success) {
        this.Success = success;
    }

    public boolean getSuccess() {
        return this.Success;
    }

    public void setStatus(int Datum) {
        this.status = Datum;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Starts with an empty list, so getResult returns non-null until setResult passes null.
     */
    public TransactionModel() {
        Result = new ArrayList<Result>();
    }

    public void setResult(ArrayList<Result> result) {
        this.Result = result;
    }

    public ArrayList<Result> getResult() {
        return this.Result;
    }
}
