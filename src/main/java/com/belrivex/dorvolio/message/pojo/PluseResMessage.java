package com.belrivex.dorvolio.message.pojo;

/**
 * Reply to a pulse; its arrival alone keeps the connection alive.
 */
public class PluseResMessage {
}
