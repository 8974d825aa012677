/*
 * Decodes the list of OS-mapped disks, trusting the count field only as far as whole 8-byte
 * entries fit in the packet.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * The disks that the operating system has mapped (9220 bytes): int mappedDevicesCount @0, then
 * entries (mappedDriveInfo_SL_DRIVE_DISTRIBUTION_T, 8 bytes each) from @4.
 */
public class SL_DRIVE_DISTRIBUTION_T {

	public SL_DRIVE_DISTRIBUTION_T(byte[] packet, int position) {
		int count = NetworkToJavaConverter.byteArrayToInt(packet, position);
		int available = (packet.length - position - 4) / mappedDriveInfo_SL_DRIVE_DISTRIBUTION_T.SIZE;
		// With position 0, a 36-byte packet and a count of 10, available is (36-4)/8 = 4, so four
		// entries are read; a negative count reads none.
		count = Math.max(0, Math.min(count, available));
		mappedDriveInfo = new mappedDriveInfo_SL_DRIVE_DISTRIBUTION_T[count];
		for (int i = 0; i < count; i++) {
			mappedDriveInfo[i] = new mappedDriveInfo_SL_DRIVE_DISTRIBUTION_T(packet,
					position + 4 + i * mappedDriveInfo_SL_DRIVE_DISTRIBUTION_T.SIZE);
		}
	}

	/**
	 * Returns the clamped count, which can be lower than the raw field.
	 */
	public int getmappedDevicesCount() {
		return mappedDriveInfo.length;
	}

	public mappedDriveInfo_SL_DRIVE_DISTRIBUTION_T[] getmappedDriveInfo() {
		return mappedDriveInfo;
	}

	private mappedDriveInfo_SL_DRIVE_DISTRIBUTION_T[] mappedDriveInfo;
}
