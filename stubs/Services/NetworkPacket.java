/*
 * Replacement of the framework's client library (stubs/): a packet received from the framework
 * (60-byte header and its data), and the 24-byte form of a WWN "ip:port:id": the address as
 * text in 16 bytes, then the port and the id as ints.
 */
package Services;

import java.nio.charset.StandardCharsets;

public class NetworkPacket
{
	public static final int HEADER_LENGTH = 60;
	public static final int WWN_LENGTH = 24;

	private byte[] header;
	private byte[] databuffer;

	public NetworkPacket(byte[] header, byte[] data)
	{
		this.header = header;
		this.databuffer = data;
	}

	public byte[] getHeader()
	{
		return header;
	}

	public byte[] getDatabuffer()
	{
		return databuffer;
	}

	public static byte[] convertWWNStringToByteArray(String wwn)
	{
		byte[] buf = new byte[WWN_LENGTH];
		int idSep = wwn.lastIndexOf(':');
		int portSep = wwn.lastIndexOf(':', idSep - 1);
		byte[] ip = wwn.substring(0, portSep).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(ip, 0, buf, 0, Math.min(ip.length, 16));
		NetworkToJavaConverter.intToByteArray(Integer.parseInt(wwn.substring(portSep + 1, idSep)), buf, 16);
		NetworkToJavaConverter.intToByteArray(Integer.parseInt(wwn.substring(idSep + 1)), buf, 20);
		return buf;
	}

	public static String convertByteArrayToWWNString(byte[] buf)
	{
		return convertByteArrayToWWNString(buf, 0);
	}

	public static String convertByteArrayToWWNString(byte[] buf, int offset)
	{
		int len = 0;
		while (len < 16 && buf[offset + len] != 0)
			len++;
		return new String(buf, offset, len, StandardCharsets.US_ASCII) + ":"
			+ NetworkToJavaConverter.byteArrayToInt(buf, offset + 16) + ":"
			+ NetworkToJavaConverter.byteArrayToInt(buf, offset + 20);
	}
}
