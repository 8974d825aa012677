package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * The PD an event is about (4 bytes): short deviceId @0, byte enclIndex @2 (not read), byte
 * slotNumber @3.
 */
public class pd_args_MR_EVT_DETAIL {

	/**
	 * enclIndex at 2 is skipped. The slot byte is not masked, so 0x80 and above widen to 0xFF80
	 * and above.
	 */
	public pd_args_MR_EVT_DETAIL(byte[] packet, int position) {
		deviceId = NetworkToJavaConverter.byteArrayToShort(packet, position);
		// widened as MR_PD_INFO widens its slot number, so that the two compare equal
		slotNumber = (char) packet[position + 3];
	}

	public short getdeviceId() {
		return deviceId;
	}

	public char getslotNumber() {
		return slotNumber;
	}

	private short deviceId;
	private char slotNumber;
}
