/*
 * Decodes a controller's device-interface block: flag bits from the first byte, then a port count
 * and eight 64-bit port addresses. Each flag keeps its masked bit as a char, so SATA_3G is 0 or 8
 * rather than 0 or 1.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

public class deviceInterface_MR_CTRL_INFO {

	/**
	 * @param byte [] packet pointing to the strating of the bitmap
	 * @param int position
	 * 
	 * Constructor: reads bit by bit
	 */
	public deviceInterface_MR_CTRL_INFO(byte[] packet, int position){
		int bitpos = 0;
		setSPI((char) (packet[position] & (1 << (bitpos++))));
		setSAS_3G((char) (packet[position] & (1 << (bitpos++))));
		setSATA_1_5G((char) (packet[position] & (1 << (bitpos++))));
		setSATA_3G((char) (packet[position] & (1 << (bitpos++))));
		// reserved0 takes bit 4 only; bits 5 to 7 of the byte are not read.
		reserved0 = (char) (packet[position] & (1 << (bitpos++)));
		
		position++;
		// Skips the flag byte and six more bytes, which puts the port count at offset 7. The six
		// skipped bytes are not copied into reserved1.
		position=position+6;
		
		setportCount(packet[position]);
		position++;

		// All eight addresses are read from offset 8, 8 bytes apart, whatever portCount holds. The
		// block therefore spans 72 bytes from position.
		for(int i=0; i<portAddr.length; i++)
			portAddr[i] = NetworkToJavaConverter.byteArrayToLong(packet, position+i*8);
		position=position+8*portAddr.length;
	}

	public char getSPI(){
		return SPI;
	}

	public char getSAS_3G(){
		return SAS_3G;
	}

	public char getSATA_1_5G(){
		return SATA_1_5G;
	}

	public char getSATA_3G(){
		return SATA_3G;
	}
	
	public char getreserved0(){
		return reserved0;
	}
	
	public byte [] getreserved1(){
		return reserved1;
	}
	
	public byte getportCount(){
		return portCount;
	}
	
	public long[] getportAddr(){
		return portAddr;
	}
	
	private void setSPI(char SPI){
		this.SPI=SPI;
	}
	
	private void setSAS_3G(char SAS_3G){
		this.SAS_3G=SAS_3G;
	}
	
	private void setSATA_1_5G(char SATA_1_5G){
		this.SATA_1_5G=SATA_1_5G;
	}
	
	private void setSATA_3G(char SATA_3G){
		this.SATA_3G=SATA_3G;
	}
	
	private char SPI;
	private char SAS_3G;
	private char SATA_1_5G;
	private char SATA_3G;
	private char reserved0;
	private byte [] reserved1 = new byte[6];
	
	public void setportCount(byte portCount){
		this.portCount=portCount;
	}
	
	private void setportAddr(long[] portAddr){
		this.portAddr=portAddr;
	}
	
	private byte portCount;
	private long [] portAddr = new long[8];
	
}
