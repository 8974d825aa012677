package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * A controller event (256 bytes): int seqNum @0, int code @4, class/locale @8 (cl_MR_EVT_DETAIL,
 * 3 bytes), byte argType @11, arguments @16 (args_MR_EVT_DETAIL, up to 8 bytes), rest reserved.
 * An all-zero record is the empty event.
 */
public class MR_EVT_DETAIL {

	public MR_EVT_DETAIL(byte[] packet, int position) {
		seqNum = NetworkToJavaConverter.byteArrayToInt(packet, position);
		code = NetworkToJavaConverter.byteArrayToInt(packet, position + 4);
		cl = new cl_MR_EVT_DETAIL(packet, position + 8);
		// argType is read before the arguments because they are decoded according to it.
		argType = packet[position + 11];
		args = new args_MR_EVT_DETAIL(packet, position + 16, argType);
	}

	public int getseqNum() {
		return seqNum;
	}

	public int getcode() {
		return code;
	}

	public cl_MR_EVT_DETAIL getcl() {
		return cl;
	}

	public byte getargType() {
		return argType;
	}

	public args_MR_EVT_DETAIL getargs_MR_EVT_DETAIL1() {
		return args;
	}

	private int seqNum;
	private int code;
	private cl_MR_EVT_DETAIL cl;
	private byte argType;
	private args_MR_EVT_DETAIL args;
}
