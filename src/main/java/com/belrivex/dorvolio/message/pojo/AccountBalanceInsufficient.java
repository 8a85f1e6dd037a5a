package com.belrivex.dorvolio.message.pojo;

/**
 * Push: the balance will not pay for the running call.
 */
public class AccountBalanceInsufficient {
}
