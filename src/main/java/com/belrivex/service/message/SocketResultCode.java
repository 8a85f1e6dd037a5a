/*
 * Wraps one int status. The named failure codes sit at 10001 to 10004 and SUCCESS_CODE at 20000,
 * but status is public and accepts any int.
 */
package com.belrivex.service.message;

public class SocketResultCode {

    public static final int TOKEN_INCORRECT = 10001;
    public static final int TOKEN_INVALID = 10002;
    public static final int AUTH_ERROR = 10003;
    public static final int AUTH_TIMEOUT = 10004;
    public static final int SUCCESS_CODE = 20000;
    public int status;

    public SocketResultCode(int status)
    {
        this.status = status;
    }

    public  int getStatus()
    {
        return  status;
    }


}
