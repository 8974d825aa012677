package RalviNex.LibraryAPI.StoreLib;

/**
 * PD mix support bitmap of the controller info, at 1520 (4 bytes); no field of it is read.
 */
public class pdMixSupport_MR_CTRL_INFO {

	/**
	 * Takes packet and position but reads nothing from them.
	 */
	public pdMixSupport_MR_CTRL_INFO(byte[] packet, int position) {
	}
}
