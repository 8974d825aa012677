package RalviNex.Operations;

/**
 * One operation for fireOperation or fireConfigOperation: its opcode and its parameter. The
 * operation fills the parameter with what it reads.
 */
public class OperationDetails
{
	private int opcode;
	private String name;
	private String description;
	private Object param;

	public OperationDetails(int opcode, Object param)
	{
		this.opcode = opcode;
		this.param = param;
	}

	public OperationDetails(int opcode, String name, String description, Object param)
	{
		this(opcode, param);
		this.name = name;
		this.description = description;
	}

	public int getOpcode()
	{
		return opcode;
	}

	public Object getParam()
	{
		return param;
	}

	/**
	 * fireConfigOperation leaves its reply here; readConfiguration passes null and reads the
	 * MR_CONFIG_DATA back with getParam() after the call.
	 */
	public void setParameter(Object param)
	{
		this.param = param;
	}
}
