package RalviNex.LibraryAPI.StoreLib;

/**
 * Status of one enclosure fan (8 bytes); no field of it is read.
 */
public class SL_FAN_STATUS_T {

	/**
	 * Takes packet and position but reads nothing from them.
	 */
	public SL_FAN_STATUS_T(byte[] packet, int position) {
	}
}
