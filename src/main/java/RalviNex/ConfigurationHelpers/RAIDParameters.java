/*
 * Builds the default settings for a new logical drive. The constructor maps a controller defaults
 * record to stripe size, read, write and I/O policy values. getDefaultParams then adjusts only the
 * write policy, by OEM code, system type, RAID level and whether the adapter reports a battery
 * backup unit. The other fields have setters but no defaults here.
 */
package RalviNex.ConfigurationHelpers;

import KernelExceptions.VKObjectNotPresentException;

import RalviNex.LibraryAPI.StoreLib.MR_MFC_DEFAULTS;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASServer;

public class RAIDParameters
{
	 public byte getStripeSize()
	 {	return stripeSize;}
	 public byte getReadPolicy()
	 {	return readPolicy;}
	 public byte getWritePolicy(){	return writePolicy;}
	 public byte getIoPolicy(){	return ioPolicy;}
	 public byte getInitState(){	return initState;}
	 public byte getDiskCachePolicy(){	return diskCachePolicy;}
	 public byte getAccessPolicy(){	return accessPolicy;}
	 public byte getRLQ(){	return RLQ;}
	 public byte getSRL(){	return SRL;}
	 public byte getPRL(){	return PRL;}
	 
	 public void setStripeSize(byte stripeSize)
	 {	this.stripeSize = stripeSize;}
	 public void setReadPolicy(byte readPolicy)
	 {	this.readPolicy = readPolicy;}
	 public void setWritePolicy(byte  writePolicy)
	 {	this.writePolicy = writePolicy;}
	 public void setIoPolicy(byte ioPolicy)
	 {	this.ioPolicy = ioPolicy;}
	 public void setInitState(byte initState)
	 {	this.initState = initState;}
	 public void setDiskCachePolicy(byte diskCachePolicy)
	 {	this.diskCachePolicy = diskCachePolicy;}
	 public void setAccessPolicy(byte accessPolicy)
	 {	this.accessPolicy = accessPolicy;}
	 public void setRLQ(byte RLQ)
	 {	this.RLQ = RLQ;}
	 public void setSRL(byte SRL)
	 {	this.SRL = SRL;}
	 public void setPRL(byte PRL)
	 {	this.PRL = PRL;}
	 
	 private byte stripeSize;
	 private byte readPolicy;
	 private byte writePolicy;
	 private byte PRL,SRL,RLQ;
	 private byte initState;
	 
	 private byte diskCachePolicy,accessPolicy,ioPolicy;
	 
	 /**
	  * Each setting has a fixed mapping: cachedIo 1 gives I/O policy 96, else 0. readAhead 1 gives
	  * read policy 4, 2 gives 12, anything else 0. writeBack 1 gives write policy 1, else 0. The
	  * stripe size is copied as is.
	  */
	 public RAIDParameters(MR_MFC_DEFAULTS mfcDef) {
			this.setIoPolicy((mfcDef.getcachedIo()==1)?(byte)96:(byte)0);
			switch (mfcDef.getreadAhead()) {
			case 1:
				this.setReadPolicy((byte)4);
				break;
			case 2:
				this.setReadPolicy((byte)12);
				break;
			default:
				this.setReadPolicy((byte)0);
				break;
			}
			
			this.setWritePolicy(mfcDef.getwriteBack()==1?(byte)1:(byte)0);
		    this.setStripeSize(mfcDef.getstripeSize());
		}
	 

	 public static RAIDParameters getDefaultParams(int oemCode,MR_MFC_DEFAULTS mfcDef,SASAdapter adap,int GUIRAIDLevel)
	 {
		 RAIDParameters ret= new RAIDParameters(mfcDef);
		 boolean bbuPresent=false;
		 
		 // The adapter's parent must be a SASServer or the cast fails. The system type is read
		 // even when the default branch never uses it.
		 byte sysType = ((SASServer)adap.parent()).getInformation().getSystemType();

		 // For code 2561 an unknown system type re-enters with code 71244. That code takes the
		 // default branch, so the recursion stops after one call.
		 switch(oemCode)
		 {
		 case 2561:
			 
			 if(sysType == 8){		 
				 ret.setWritePolicy((byte)0);
			 }
			 else if(sysType == 4){

				 if(GUIRAIDLevel==0)
					 ret.setWritePolicy((byte)1);
				 else
					 ret.setWritePolicy((byte)0);
			 }
			 else
				 return getDefaultParams(71244, mfcDef, adap, GUIRAIDLevel);
			 
			 break;
		 default:
		 {
				try
				{
					// Presence is detected only by whether getBBUObject throws
					// VKObjectNotPresentException; its return value is ignored.
					adap.getBBUObject();
					bbuPresent=true;
				}
				catch(VKObjectNotPresentException ex)
				{}
			
				// without a battery backup unit fall back to write-through unless caching is allowed anyway
				if(!bbuPresent && mfcDef.getcacheWhenBBUBad()==0)
					ret.setWritePolicy((byte)0);
			 break;
		 }
		 }
		 return ret;
	 }

}
