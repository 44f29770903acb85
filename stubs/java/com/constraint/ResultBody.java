package com.constraint;

/**
 * Stand-in for the speech SDK's result holder, which no registry serves: the engine hands one to
 * SingCallBack.onEnd when an evaluation ends.
 */
public class ResultBody {
}
