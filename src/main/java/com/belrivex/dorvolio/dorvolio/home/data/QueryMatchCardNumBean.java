/*
 * Serializable card counts for link, match and mix cards, a downloaded value, and two long expiry
 * times.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;

public class QueryMatchCardNumBean implements Serializable {

	public int linkCardNum;
	public int downloaded;
	public int matchCardNum;
	public long cardExpireTime;
	public int mixCardNum;
	public long linkCardExpireTime;
}
