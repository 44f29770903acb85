package com.constraint;

/**
 * Stand-in for the speech SDK's result holder, which no registry serves: the engine hands one to
 * SingCallBack.onEnd when an evaluation ends (code 0 when it gave a result).
 */
public class ResultBody {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
