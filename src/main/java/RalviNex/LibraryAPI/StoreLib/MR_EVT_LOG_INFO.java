package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * The controller's event log (20 bytes): int newestSeqNum @0, the sequence number of the newest
 * event; the four ints after it are not read.
 */
public class MR_EVT_LOG_INFO {

	public MR_EVT_LOG_INFO(byte[] packet, int position) {
		// Only the newest sequence number is taken from the record.
		newestSeqNum = NetworkToJavaConverter.byteArrayToInt(packet, position);
	}

	public int getnewestSeqNum() {
		return newestSeqNum;
	}

	private int newestSeqNum;
}
