/*
 * Decodes a disk's partition table: a count clamped to the four fixed slots, and all four slot
 * entries.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * The partitions of a disk (PARTITION_INFO_LENGTH, 52 bytes): int partitionCount @0, then MAX_PARTITIONS
 * PartitionDetails_SL_PARTITION_INFO_T of 12 bytes each from @4.
 */
public class SL_PARTITION_INFO_T {

	public static final int MAX_PARTITIONS = 4;
	public static final int PARTITION_INFO_LENGTH = 4 + MAX_PARTITIONS * 12;

	public SL_PARTITION_INFO_T(byte[] packet, int position) {
		partitionCount = NetworkToJavaConverter.byteArrayToInt(packet, position);
		// A count of 7 read from the packet becomes 4 and -1 becomes 0, so the count never indexes
		// past the details array.
		partitionCount = Math.max(0, Math.min(partitionCount, MAX_PARTITIONS));
		// All four slots are parsed whatever the count, so the packet must hold the full 52 bytes
		// from position.
		for (int i = 0; i < MAX_PARTITIONS; i++) {
			partitionDetails[i] = new PartitionDetails_SL_PARTITION_INFO_T(packet, position + 4 + i * 12);
		}
	}

	public int getPartitionCount() {
		return partitionCount;
	}

	public PartitionDetails_SL_PARTITION_INFO_T[] getPartitionDetails() {
		return partitionDetails;
	}

	private int partitionCount;
	private PartitionDetails_SL_PARTITION_INFO_T[] partitionDetails = new PartitionDetails_SL_PARTITION_INFO_T[MAX_PARTITIONS];
}
