package RalviNex.LibraryAPI.StoreLib;

/**
 * Stripe sizes the controller allows (4 bytes at 1512 of the controller info): byte min @0, byte
 * max @1, each the exponent that LDData and ArrayData use (7 is 128 blocks, 64 KB).
 */
public class stripeSizeOptions_MR_CTRL_INFO {

	public stripeSizeOptions_MR_CTRL_INFO(byte[] packet, int position) {
		// Kept as signed bytes, so a value of 0x80 or above reads as negative.
		min = packet[position];
		max = packet[position + 1];
	}

	public byte getmin() {
		return min;
	}

	public byte getmax() {
		return max;
	}

	private byte min;
	private byte max;
}
