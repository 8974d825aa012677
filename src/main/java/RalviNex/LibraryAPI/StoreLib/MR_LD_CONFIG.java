package RalviNex.LibraryAPI.StoreLib;

/**
 * Configuration of an LD (240 bytes): properties @0 (32), params @32 (16), then MAX_SPANS spans
 * (MR_SPAN, 24 bytes each) from @48; params.spanDepth tells how many are in use.
 */
public class MR_LD_CONFIG {

	public static final int MAX_SPANS = 8;
	/**
	 * 32 + 16 + 8 spans of 24 bytes gives 240.
	 */
	public static final int SIZE = properties_MR_LD_CONFIG.SIZE + params_MR_LD_CONFIG.SIZE + MAX_SPANS * MR_SPAN.SIZE;

	public MR_LD_CONFIG(byte[] packet, int position) {
		properties = new properties_MR_LD_CONFIG(packet, position);
		params = new params_MR_LD_CONFIG(packet, position + 32);
		// All 8 spans are read; only the first spanDepth of them are in use.
		for (int i = 0; i < MAX_SPANS; i++) {
			span[i] = new MR_SPAN(packet, position + 48 + i * MR_SPAN.SIZE);
		}
	}

	/** An empty LD configuration, with all its spans there to fill. */
	public MR_LD_CONFIG() {
		properties = new properties_MR_LD_CONFIG();
		params = new params_MR_LD_CONFIG();
		for (int i = 0; i < MAX_SPANS; i++) {
			// Every span is created so that getByteArray can write all 8 without a null.
			span[i] = new MR_SPAN();
		}
	}

	public byte[] getByteArray() {
		byte[] retval = new byte[SIZE];
		System.arraycopy(properties.getByteArray(), 0, retval, 0, properties_MR_LD_CONFIG.SIZE);
		System.arraycopy(params.getByteArray(), 0, retval, 32, params_MR_LD_CONFIG.SIZE);
		for (int i = 0; i < MAX_SPANS; i++) {
			System.arraycopy(span[i].getByteArray(), 0, retval, 48 + i * MR_SPAN.SIZE, MR_SPAN.SIZE);
		}
		return retval;
	}

	public properties_MR_LD_CONFIG getproperties() {
		return properties;
	}

	public params_MR_LD_CONFIG getparams() {
		return params;
	}

	public MR_SPAN[] getspan() {
		return span;
	}

	private properties_MR_LD_CONFIG properties;
	private params_MR_LD_CONFIG params;
	private MR_SPAN[] span = new MR_SPAN[MAX_SPANS];
}
