// Stand-in for the maker's HTTP wrapper SDK (not available): the reply envelope {code, message, data}.
// A code of 200 means success; data then holds the answer.
package com.vivalab.vivalite.retrofit.entity.base;

public class MiddleBaseDataWrapper<T> {

    private static final int CODE_SUCCESS = 200;

    public int code;
    public String message;
    public T data;

    /** True when the code says success. */
    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
