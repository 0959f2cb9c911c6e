/*
 * Contract for two no-argument callbacks that implementers carry out after login succeeds.
 */
package com.liu.mframe.common;

public interface LoginSucessCallback {
    public abstract void onSuccessThen();
    public abstract void initUserAndrefreshView();
}
