/*
 * Callback that receives a string from the re-login flow.
 */
package com.pelvotec.Presto.SDK;

public interface CallBackReLogin {

    void executeCallBack(String s);
}
