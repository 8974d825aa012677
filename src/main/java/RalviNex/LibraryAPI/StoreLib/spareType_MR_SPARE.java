/*
 * Holds the two unsigned flag bytes of a hot spare's type, decoded from a packet or set by the
 * caller, and encodes them back in the same order.
 */
package RalviNex.LibraryAPI.StoreLib;

/**
 * Type of a hot spare (2 bytes): unsigned byte isDedicated @0, unsigned byte isEnclAffinity @1.
 */
public class spareType_MR_SPARE {

	public static final int SIZE = 2;

	public spareType_MR_SPARE(byte[] packet, int position) {
		isDedicated = (char) (packet[position] & 0xFF);
		isEnclAffinity = (char) (packet[position + 1] & 0xFF);
	}

	/**
	 * Both flags start at 0; MR_SPARE uses this constructor for a global spare.
	 */
	public spareType_MR_SPARE() {
	}

	public byte[] getByteArray() {
		return new byte[] { (byte) isDedicated, (byte) isEnclAffinity };
	}

	public char getisDedicated() {
		return isDedicated;
	}

	public void setisDedicated(char isDedicated) {
		this.isDedicated = isDedicated;
	}

	public void setisEnclAffinity(char isEnclAffinity) {
		this.isEnclAffinity = isEnclAffinity;
	}

	private char isDedicated;
	private char isEnclAffinity;
}
