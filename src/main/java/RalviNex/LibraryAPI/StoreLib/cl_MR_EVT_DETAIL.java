package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Class and locale of an event (4 bytes): unsigned short locale @0 (1 LD, 2 PD, 4 enclosure,
 * 8 BBU, 0x20 controller, 0x40 configuration), byte class @2 (not read), 1 reserved.
 */
public class cl_MR_EVT_DETAIL {

	public cl_MR_EVT_DETAIL(byte[] packet, int position) {
		// Read unsigned, so locales of 0x8000 and above stay positive; the class byte at 2 is
		// skipped.
		locale = NetworkToJavaConverter.byteArrayToUnsignedShort(packet, position);
	}

	public int getlocale() {
		return locale;
	}

	private int locale;
}
