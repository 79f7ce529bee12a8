package com.selnorex.bleutils;

/**
 * Bracelet models and the name prefix each one advertises, indexed by the model's ordinal. L11 must
 * stay first: BluetoothLeService starts with L11 and prefix [0]. The scans switch to L28T while the
 * service connection switches back to L11, so every model uses the same 3-character prefix (the
 * search screen accepts names longer than 2 characters and compares their first prefix-length
 * characters).
 */
public class Pedometer_TypeInfo {

	public enum Pedometer_Type {
		L11, L28T, L28W, L28H
	}

	public static String[] Pedometer_NamePrefix = { "SHB", "SHB", "SHB", "SHB" };
}
