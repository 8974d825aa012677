package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * A PD state change (8 bytes): the PD @0 (pd_args_MR_EVT_DETAIL, 4 bytes), short prevState @4,
 * short newState @6 (firmware states, as MR_PD_INFO's fwState).
 */
public class pdState_args_MR_EVT_DETAIL {

	public pdState_args_MR_EVT_DETAIL(byte[] packet, int position) {
		// The PD is read at this record's own position, so pd and the record's first 4 bytes are
		// the same bytes.
		pd = new pd_args_MR_EVT_DETAIL(packet, position);
		prevState = NetworkToJavaConverter.byteArrayToShort(packet, position + 4);
		newState = NetworkToJavaConverter.byteArrayToShort(packet, position + 6);
	}

	public pd_args_MR_EVT_DETAIL getpd() {
		return pd;
	}

	public short getprevState() {
		return prevState;
	}

	public short getnewState() {
		return newState;
	}

	private pd_args_MR_EVT_DETAIL pd;
	private short prevState;
	private short newState;
}
