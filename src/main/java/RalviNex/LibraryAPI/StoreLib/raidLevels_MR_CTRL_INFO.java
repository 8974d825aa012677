package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * RAID levels the controller supports (a 4-byte bitmap at 1500 of the controller info): bit 0
 * RAID 0, 1 RAID 1, 2 RAID 5, 3 RAID 1E, 4 RAID 6, 5 RAID 10, 6 RAID 50, 7 RAID 60, 8 RAID 00
 * unsupported, 9 secondary level 3 (SRL_03). Each flag reads 1 when its bit is set, else 0.
 */
public class raidLevels_MR_CTRL_INFO {

	public raidLevels_MR_CTRL_INFO(byte[] packet, int position) {
		// Keeps the whole bitmap; each getter picks one bit from it.
		bits = NetworkToJavaConverter.byteArrayToInt(packet, position);
	}

	private int bit(int n) {
		// Unsigned shift then & 1, so the result is 0 or 1. Bits 0x24 give RAID 5 and RAID 10.
		return (bits >>> n) & 1;
	}

	public int getraidLevel_0() {
		return bit(0);
	}

	public int getraidLevel_1() {
		return bit(1);
	}

	public int getraidLevel_5() {
		return bit(2);
	}

	public int getraidLevel_1E() {
		return bit(3);
	}

	public int getraidLevel_6() {
		return bit(4);
	}

	public int getraidLevel_10() {
		return bit(5);
	}

	public int getraidLevel_50() {
		return bit(6);
	}

	public int getraidLevel_60() {
		return bit(7);
	}

	public int getraidLevel_00_unsupported() {
		return bit(8);
	}

	public int getSRL_03() {
		return bit(9);
	}

	private int bits;
}
