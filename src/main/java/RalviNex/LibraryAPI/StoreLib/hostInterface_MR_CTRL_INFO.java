package RalviNex.LibraryAPI.StoreLib;

/**
 * Host interface block of the controller info, at 32 (72 bytes); no field of it is read.
 */
public class hostInterface_MR_CTRL_INFO {

	/**
	 * Takes packet and position but reads nothing from them.
	 */
	public hostInterface_MR_CTRL_INFO(byte[] packet, int position) {
	}
}
