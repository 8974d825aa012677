package RalviNex.LibraryAPI.StoreLib;

/**
 * Path information of a PD info record (40 bytes); no field of it is read.
 */
public class pathInfo_MR_PD_INFO {

	/**
	 * Takes packet and position but reads nothing from them.
	 */
	public pathInfo_MR_PD_INFO(byte[] packet, int position) {
	}
}
