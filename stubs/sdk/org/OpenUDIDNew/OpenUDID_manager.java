/*
 * Stand-in for the OpenUDID library (not served by any registry): only the member this project calls.
 * The open device id is 16 random hex digits, made once per process.
 */
package org.OpenUDIDNew;

import java.security.SecureRandom;

public class OpenUDID_manager {
	private static String openUDID;

	public static synchronized String getOpenUDID() {
		if (openUDID == null) {
			openUDID = String.format("%016x", new SecureRandom().nextLong());
		}
		return openUDID;
	}
}
