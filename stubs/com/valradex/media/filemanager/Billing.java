/*
 * Stand-in for the store's billing service, which is not rebuilt here.
 * It answers "unpaid": nothing in the app can buy the donation. Only a test's own call
 * to setPaid(true) makes it answer "paid".
 */
package com.valradex.media.filemanager;

public final class Billing {

	private static boolean paid = false;

	private Billing() {
	}

	public static boolean isPaid() {
		return paid;
	}

	// for tests only
	public static void setPaid(boolean value) {
		paid = value;
	}
}
