/*
 * Carries a success flag and an int status. Constructors not given a status leave it at 0, and the
 * no-argument constructor also leaves success false.
 */
package com.belrivex.service.pay;

public class PayStatus {
    public PayStatus(boolean success) {

        this.success = success;
    }

    public boolean success;
    public int status;
    public PayStatus() {

    }

    public PayStatus(boolean success, int status) {
        this.status = status;
        this.success = success;
    }
}
