package com.belrivex.dorvolio.dorvolio.purchase.data;

import java.io.Serializable;

/**
 * One tab of the page style reply (HomeApi.getPageStyle); no field of it is read.
 */
public class TabBean implements Serializable {
}
