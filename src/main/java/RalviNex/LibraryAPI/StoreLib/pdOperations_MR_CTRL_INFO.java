package RalviNex.LibraryAPI.StoreLib;

/**
 * PD operations bitmap of the controller info, at 1516 (4 bytes); no field of it is read.
 */
public class pdOperations_MR_CTRL_INFO {

	/**
	 * Takes packet and position but reads nothing from them.
	 */
	public pdOperations_MR_CTRL_INFO(byte[] packet, int position) {
	}
}
