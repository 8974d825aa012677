package RalviNex.LibraryAPI.StoreLib;

/**
 * Progress of the operations running on a PD (32 bytes); no field of it is read.
 */
public class MR_PD_PROGRESS {

	/**
	 * Takes the packet and position like the other records here, but reads no byte of them.
	 */
	public MR_PD_PROGRESS(byte[] packet, int position) {
	}
}
