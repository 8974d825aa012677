package RalviNex.LibraryAPI.StoreLib;

/**
 * State block of a PD info record (4 bytes at 188): its pdType at @0; the rest is not read.
 */
public class state_MR_PD_INFO {

	public state_MR_PD_INFO(byte[] packet, int position) {
		// pdType starts at the block's own position.
		pdType_MR_PD_INFO1 = new pdType_MR_PD_INFO(packet, position);
	}

	public pdType_MR_PD_INFO getpdType_MR_PD_INFO1() {
		return pdType_MR_PD_INFO1;
	}

	private pdType_MR_PD_INFO pdType_MR_PD_INFO1;
}
