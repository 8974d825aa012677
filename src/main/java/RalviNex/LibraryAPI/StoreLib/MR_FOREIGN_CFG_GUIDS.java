package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * The foreign configurations found by a scan (196 bytes): int count @0, then 12 GUIDs of 16 bytes
 * from @4 (not read). A configuration is named by its index in this list.
 */
public class MR_FOREIGN_CFG_GUIDS {

	public MR_FOREIGN_CFG_GUIDS(byte[] packet, int position) {
		// The count is kept as sent and is not checked against the 12 GUID slots.
		count = NetworkToJavaConverter.byteArrayToInt(packet, position);
	}

	public int getcount() {
		return count;
	}

	private int count;
}
