/*
 * Replacement of the framework's client library (stubs/): a small working stand-in for the
 * part that the kernel calls. Numbers travel in network byte order (big-endian).
 */
package Services;

public class NetworkToJavaConverter
{
	public static int byteArrayToInt(byte[] buf)
	{
		return byteArrayToInt(buf, 0);
	}

	public static int byteArrayToInt(byte[] buf, int offset)
	{
		return ((buf[offset] & 0xFF) << 24) | ((buf[offset + 1] & 0xFF) << 16)
			| ((buf[offset + 2] & 0xFF) << 8) | (buf[offset + 3] & 0xFF);
	}

	public static short byteArrayToShort(byte[] buf, int offset)
	{
		return (short) (((buf[offset] & 0xFF) << 8) | (buf[offset + 1] & 0xFF));
	}

	public static int byteArrayToUnsignedShort(byte[] buf, int offset)
	{
		return byteArrayToShort(buf, offset) & 0xFFFF;
	}

	public static long byteArrayToLong(byte[] buf, int offset)
	{
		return ((long) byteArrayToInt(buf, offset) << 32) | (byteArrayToInt(buf, offset + 4) & 0xFFFFFFFFL);
	}

	public static void intToByteArray(int value, byte[] buf)
	{
		intToByteArray(value, buf, 0);
	}

	public static void intToByteArray(int value, byte[] buf, int offset)
	{
		shortTobyteArray((short) (value >>> 16), buf, offset);
		shortTobyteArray((short) value, buf, offset + 2);
	}

	public static void shortTobyteArray(short value, byte[] buf, int offset)
	{
		buf[offset] = (byte) (value >>> 8);
		buf[offset + 1] = (byte) value;
	}

	public static void unsignedShortTobyteArray(short value, byte[] buf, int offset)
	{
		shortTobyteArray(value, buf, offset);
	}

	public static void LongToByteArray(long value, byte[] buf, int offset)
	{
		intToByteArray((int) (value >>> 32), buf, offset);
		intToByteArray((int) value, buf, offset + 4);
	}
}
