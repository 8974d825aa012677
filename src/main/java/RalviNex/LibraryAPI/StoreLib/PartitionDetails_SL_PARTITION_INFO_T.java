package RalviNex.LibraryAPI.StoreLib;

/**
 * One partition of a disk (12 bytes): byte BootIndicator @0 (1 when bootable); the rest is not
 * read.
 */
public class PartitionDetails_SL_PARTITION_INFO_T {

	public PartitionDetails_SL_PARTITION_INFO_T(byte[] packet, int position) {
		// Reads only the first byte; the other 11 of the 12 are skipped.
		bootIndicator = packet[position];
	}

	public byte getBootIndicator() {
		return bootIndicator;
	}

	private byte bootIndicator;
}
