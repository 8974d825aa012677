package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Hardware present on the board (a 4-byte bitmap at 1456 of the controller info): bit 0 bbu,
 * bit 1 alarm, bit 2 flash. Each flag reads 1 when its bit is set, else 0.
 */
public class hwPresent_MR_CTRL_INFO {

	public hwPresent_MR_CTRL_INFO(byte[] packet, int position) {
		// One int holds every flag. The >>> and & 1 keep each flag 0 or 1 even when the top bit is
		// set.
		int bits = NetworkToJavaConverter.byteArrayToInt(packet, position);
		bbu = bits & 1;
		alarm = (bits >>> 1) & 1;
		flash = (bits >>> 2) & 1;
	}

	public int getbbu() {
		return bbu;
	}

	public int getalarm() {
		return alarm;
	}

	public int getflash() {
		return flash;
	}

	private int bbu;
	private int alarm;
	private int flash;
}
