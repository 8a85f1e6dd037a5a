/*
 * Serializable result listing received awards, each with a goods count, plus tomorrowRec and
 * countDown integers.
 */
package com.belrivex.dorvolio.dorvolio.home.data;

import java.io.Serializable;
import java.util.List;

public class JoinActivityCardBean implements Serializable {
	public List<ReceivedAward> receivedAwards;
	public int tomorrowRec;
	public int countDown;

	public static class ReceivedAward {
		public int goodsNum;
	}
}
