package RalviNex.LibraryAPI.StoreLib;

/**
 * LD operations bitmap of the controller info, at 1508 (4 bytes); no field of it is read.
 */
public class ldOperations_MR_CTRL_INFO {

	/**
	 * Takes packet and position but reads nothing from them.
	 */
	public ldOperations_MR_CTRL_INFO(byte[] packet, int position) {
	}
}
