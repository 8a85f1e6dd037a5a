package com.belrivex.dorvolio.dorvolio.event;

/**
 * 纯标志类，不携带任何数据
 */
public class Marker {
}
