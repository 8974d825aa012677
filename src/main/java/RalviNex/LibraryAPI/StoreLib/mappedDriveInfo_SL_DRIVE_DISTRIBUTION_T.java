package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * A disk that the operating system has mapped (8 bytes): short driveId @0 (its device id), 2
 * reserved, int osDriveNumber @4.
 */
public class mappedDriveInfo_SL_DRIVE_DISTRIBUTION_T {

	/**
	 * The stride that SL_DRIVE_DISTRIBUTION_T steps by between entries.
	 */
	public static final int SIZE = 8;

	public mappedDriveInfo_SL_DRIVE_DISTRIBUTION_T(byte[] packet, int position) {
		driveId = NetworkToJavaConverter.byteArrayToShort(packet, position);
		// Skips the 2 reserved bytes at 2.
		osDriveNumber = NetworkToJavaConverter.byteArrayToInt(packet, position + 4);
	}

	public short getdriveId() {
		return driveId;
	}

	public int getosDriveNumber() {
		return osDriveNumber;
	}

	private short driveId;
	private int osDriveNumber;
}
