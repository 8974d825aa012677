package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * The controller's enclosures (4616 bytes): int count @0, then MR_ENCL_INFO records of 146 bytes
 * each from @4 (31 at most).
 */
public class MR_ENCL_LIST {

	public static final int MAX_ENCL = 31;

	public MR_ENCL_LIST(byte[] packet, int position) {
		int count = NetworkToJavaConverter.byteArrayToInt(packet, position);
		// The count is clamped to 0..MAX_ENCL and to the whole 146-byte records the packet holds
		// after the 4-byte count.
		count = Math.max(0, Math.min(count, Math.min(MAX_ENCL, (packet.length - position - 4) / 146)));
		enclosure = new MR_ENCL_INFO[count];
		for (int i = 0; i < count; i++) {
			enclosure[i] = new MR_ENCL_INFO(packet, position + 4 + i * 146);
		}
	}

	/** The enclosure with that device id, or null. */
	public MR_ENCL_INFO getEnclosure(short deviceId) {
		for (int i = 0; i < enclosure.length; i++) {
			// The first enclosure with a matching id is returned.
			if (enclosure[i].getdeviceId() == deviceId) {
				return enclosure[i];
			}
		}
		return null;
	}

	private MR_ENCL_INFO[] enclosure;
}
