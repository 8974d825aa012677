/*
 * Replacement of the framework's client library (stubs/): the data of one request to the
 * framework; after the command it holds the reply's data.
 */
package Services;

public class NetworkDataPacket
{
	private byte[] dataBuffer;

	public NetworkDataPacket()
	{
		this(new byte[0]);
	}

	public NetworkDataPacket(byte[] data)
	{
		dataBuffer = data;
	}

	public byte[] getDataBuffer()
	{
		return dataBuffer;
	}

	public void setDataBuffer(byte[] data)
	{
		dataBuffer = data;
	}
}
