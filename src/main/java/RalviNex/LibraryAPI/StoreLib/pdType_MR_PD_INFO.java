package RalviNex.LibraryAPI.StoreLib;

/**
 * Type of a PD (2 bytes at the start of its state block): byte intf @0, the interface type.
 */
public class pdType_MR_PD_INFO {

	public pdType_MR_PD_INFO(byte[] packet, int position) {
		// Only the first of the two bytes is read, as a signed byte.
		intf = packet[position];
	}

	public byte getintf() {
		return intf;
	}

	private byte intf;
}
