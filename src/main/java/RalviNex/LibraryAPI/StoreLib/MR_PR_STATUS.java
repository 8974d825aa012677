package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Patrol read status (16 bytes): int state @0 (0 stopped, 1 active, 2 paused, 255 not supported);
 * the rest is not read.
 */
public class MR_PR_STATUS {

	/**
	 * Reads only the int state at position; the other 12 bytes are skipped.
	 */
	public MR_PR_STATUS(byte[] packet, int position) {
		state = NetworkToJavaConverter.byteArrayToInt(packet, position);
	}

	public int getstate() {
		return state;
	}

	private int state;
}
