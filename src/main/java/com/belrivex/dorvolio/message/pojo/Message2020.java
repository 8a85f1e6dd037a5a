package com.belrivex.dorvolio.message.pojo;

/**
 * Push 2020: a link card was used for the call in cname.
 */
public class Message2020 {

    public String cname;
    public String linkCardConsumeFlag;
}
