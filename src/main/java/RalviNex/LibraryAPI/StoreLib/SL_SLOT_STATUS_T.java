package RalviNex.LibraryAPI.StoreLib;

/**
 * Status of one enclosure slot (8 bytes); no field of it is read.
 */
public class SL_SLOT_STATUS_T {

	/**
	 * Takes packet and position but reads nothing from them.
	 */
	public SL_SLOT_STATUS_T(byte[] packet, int position) {
	}
}
