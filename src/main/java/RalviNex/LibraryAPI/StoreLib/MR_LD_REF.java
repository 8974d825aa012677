/*
 * Reads and writes a 4-byte LD reference whose only used byte is the target id.
 */
package RalviNex.LibraryAPI.StoreLib;

/**
 * Reference to an LD (4 bytes): byte targetId @0, 3 reserved.
 */
public class MR_LD_REF {

	public static final int SIZE = 4;

	public MR_LD_REF(byte[] packet, int position) {
		// The mask keeps ids 128–255 positive in the char.
		targetId = (char) (packet[position] & 0xFF);
	}

	public MR_LD_REF() {
	}

	public byte[] getByteArray() {
		byte[] retval = new byte[SIZE];
		retval[0] = (byte) targetId;
		return retval;
	}

	public char gettargetId() {
		return targetId;
	}

	public void settargetId(char targetId) {
		this.targetId = targetId;
	}

	private char targetId;
}
