package RalviNex;

import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

	public class ClientInfo
	{
		public static final int MAJOR_NUMBER = 1;
		public static final int MINOR_NUMBER = 0;
		public static final int LISTEN_PORT  = 0;
		public static final int CLIENTINFO_LENGTH = 512;
		public ClientInfo() {}
		
		/**
		 * populates the ClientInfo by typecasting bytes to respective datatype
		 * 
		 * @param clientinfoByte
		 * 		byte array of the complete client info 512 bytes
		 * 
		 * @param offset
		 * 		where the ClientInfo starts from
		 */
		
		public ClientInfo(byte[] clientinfoByte, int offset)
		{
			// Copies exactly CLIENTINFO_LENGTH (512) bytes starting at offset, so clientinfoByte
			// must hold at least offset + 512 bytes or arraycopy throws.
			byte[] infoArray = new byte[CLIENTINFO_LENGTH];
			
			System.arraycopy(clientinfoByte, offset, infoArray, 0, CLIENTINFO_LENGTH);
			
			createInfo(infoArray);
		}
		
		/**
		 * Defaults come from the class constants so a ClientInfo built with no arguments
		 * serialises as major 1, minor 0, port 0.
		 */
		private int     MajorNumber   = MAJOR_NUMBER;
		private int     MinorNumber   = MINOR_NUMBER;
		private int     listenPort    = LISTEN_PORT; 
		private String  WWN        	  = null;
		private String  version       = "2.21"; 
		private String  description   = "RalviNex:: Core Application Kernel Engine";
		
		/**
		 * gets the major number of the client 
		 * 
		 * @return 
		 * 		major number of the client
		 */
		public int getMajorNumber() 
		{
			return MajorNumber;
		}
		
		/**
		 * sets the major number of the client
		 * 
		 * @param MajorNumber 
		 * 		major number of the client
		 */
		public void setMajorNumber(int MajorNumber) 
		{
			this.MajorNumber = MajorNumber;
		}
		
		/**
		 * gets the minor number of the client
		 * 
		 * @return MinorNumber
		 * 		minor number of the client
		 */
		public int getMinorNumber() 
		{
			return MinorNumber;
		}

		/**
		 * sets the minor number of the client
		 * 
		 * @param MinorNumber
		 * 		 minor number of the client
		 */
		
		public void setMinorNumber(int MinorNumber)
		{
			this.MinorNumber = MinorNumber;
		}
		
    	/**
		 * sets the WWN of the client
		 * 
		 * @param WWN
		 * 		 WWN of the client
		 */
    	
		public void setWWN(String WWN)
    	{
    		this.WWN = WWN;
    	}
		
		/**
		 * gets the port in which client listens
		 * 
		 * @return listenPort
		 * 		listening port value of the client
		 */
		
		public int getListenPort() 
		{
			return listenPort;
		}
		
		/**
		 * sets the client listen port
		 * 
		 * @param listenPort
		 * 		listen port value of the client
		 */
		public void setListenPort(int listenPort) 
		{
			this.listenPort = listenPort;
		}
		
		/**
		 * gets the description of the client
		 * 
		 * @return description
		 * 		description of the client
		 */
		public String getDescription() 
		{
			return description;
		}
		
		/**
		 * gets the version of the client
		 * @return version
		 * 		version of the client
		 */
		public String getVersion() 
		{
			return version;
		}
		
		/**
		 * sets the version of the client
		 * 
		 * @param version
		 * 		version of the client
		 * @param offset
		 * 		start of the version from the input byte array 
		 * @param length
		 * 		length of the byte array for version
		 */
		
		public void setVersion(byte[] version, int offset, int length)
		{
			// The zero padding that getBytes writes after the text is dropped.
			this.version = new String(version, offset,length).replaceAll("\0+$", "");
		}
		
		public void setDescription(byte[] description, int offset, int length)
		{
			this.description = new String(description, offset,length).replaceAll("\0+$", "");
		}
		
		/**
		 * gets the WWN of the client
		 * @return WWN
		 */
    	
		public String getWWN() 
    	{
    		return WWN;
    	}	
    	
	    /**
	     * gets the client information as a byte array
	     * 
	     * @return arrayByte
	     * 		client information as a bytearray
	     */

	    public byte[] getBytes()
		{
			// Fixed 512 bytes so the buffer matches CLIENTINFO_LENGTH; unused bytes stay zero.
			byte[] arrayByte = new byte[CLIENTINFO_LENGTH];
			int byteIndex = 0;

			// The two-argument form is relied on to write at index 0, which is why byteIndex
			// starts at 0 and only then advances by 4.
			NetworkToJavaConverter.intToByteArray(MajorNumber,arrayByte);
			byteIndex+=4;
			
			NetworkToJavaConverter.intToByteArray(MinorNumber,arrayByte,byteIndex);
			byteIndex+=4;
			
			byte[] versionArray = version.getBytes();
			// Version is truncated to 32 bytes; shorter text leaves the rest of the field zero.
			// byteIndex then always advances by the full 32.
			System.arraycopy(versionArray, 0, arrayByte, byteIndex, ((versionArray.length >= 32)?32:versionArray.length));
			byteIndex+=32;
			
			// listenPort lands at 4 + 4 + 32 = 40.
			NetworkToJavaConverter.intToByteArray(listenPort, arrayByte,byteIndex);
			byteIndex+=4;
			
			byte[] descriptionArray = description.getBytes();
			// Description starts at 44 and is cut at 256 bytes. The WWN is never written into this
			// buffer.
			System.arraycopy(descriptionArray, 0, arrayByte, byteIndex, ((descriptionArray.length >= 256)?256:descriptionArray.length));
						
			return arrayByte;
		} 
		
	    /**
	     * populates the ClientInfo by typecasting bytes to respective datatype
	     * 
	     * @param arrayByte
	     * 		byte array of the complete client info 512 bytes
	     */
	    
		private void createInfo(byte[] arrayByte) 
		{
			setMajorNumber(NetworkToJavaConverter.byteArrayToInt(arrayByte,0));
			setMinorNumber(NetworkToJavaConverter.byteArrayToInt(arrayByte,4));
			setListenPort(NetworkToJavaConverter.byteArrayToInt(arrayByte,8));
			// The WWN is read from offset 12 and version from 36, so the WWN occupies bytes 12 to
			// 35, 24 bytes.
			setWWN(NetworkPacket.convertByteArrayToWWNString(arrayByte,12));
			// Decoding uses a different layout from getBytes: here listenPort sits at 8 and
			// version at 36, while getBytes writes version at 8 and listenPort at 40.
			setVersion(arrayByte, 36, 32);
			// Description starts right after the 32 byte version field, at 36 + 32 = 68, and spans
			// 256 bytes, ending at 324 of 512.
			setDescription(arrayByte, (36+32), 256 );
		}
}
