package RalviNex.LibraryAPI.StoreLib;

/**
 * Patrol read properties (208 bytes). No field is read or changed here, so the record keeps its
 * bytes as they came and sends them back as they are.
 */
public class MR_PR_PROPERTIES {

	public static final int SIZE = 208;

	public MR_PR_PROPERTIES(byte[] packet, int position) {
		// Copies at most SIZE bytes; a packet that ends early leaves the tail of data zero.
		System.arraycopy(packet, position, data, 0, Math.min(SIZE, packet.length - position));
	}

	public byte[] getByteArray() {
		// Returns a copy, so changes by the caller never reach the stored bytes.
		return data.clone();
	}

	private byte[] data = new byte[SIZE];
}
