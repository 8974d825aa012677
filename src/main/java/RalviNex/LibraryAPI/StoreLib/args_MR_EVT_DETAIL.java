package RalviNex.LibraryAPI.StoreLib;

/**
 * The arguments of an event, all read from the same place; the event's argType tells which are
 * there: ARG_LD an MR_LD_REF, ARG_PD a pd_args_MR_EVT_DETAIL, ARG_PD_STATE a
 * pdState_args_MR_EVT_DETAIL (which starts with the PD). The others are null.
 */
public class args_MR_EVT_DETAIL {

	public static final byte ARG_LD = 1;
	public static final byte ARG_PD = 2;
	public static final byte ARG_PD_STATE = 3;

	/**
	 * Any other argType leaves all three fields null.
	 */
	public args_MR_EVT_DETAIL(byte[] packet, int position, byte argType) {
		if (argType == ARG_LD) {
			ld = new MR_LD_REF(packet, position);
		}
		// ARG_PD_STATE also fills pd, because its payload starts with the PD at the same position.
		if (argType == ARG_PD || argType == ARG_PD_STATE) {
			pd = new pd_args_MR_EVT_DETAIL(packet, position);
		}
		if (argType == ARG_PD_STATE) {
			pdState = new pdState_args_MR_EVT_DETAIL(packet, position);
		}
	}

	public MR_LD_REF getld() {
		return ld;
	}

	public pd_args_MR_EVT_DETAIL getpd() {
		return pd;
	}

	public pdState_args_MR_EVT_DETAIL getpdState_args_MR_EVT_DETAIL1() {
		return pdState;
	}

	private MR_LD_REF ld;
	private pd_args_MR_EVT_DETAIL pd;
	private pdState_args_MR_EVT_DETAIL pdState;
}
