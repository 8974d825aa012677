package RalviNex;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKInvalidOperationException;
import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import KernelNetwork.KernelNetworkManager;

import KernelServices.NotifyObject;
import KernelServices.SimpleStatusNotification;

import RalviNex.Operations.OperationDetails;

import Services.FrameworkUtilities;
import Services.NetworkDataPacket;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class RalviNex_2 extends Observable implements ISASObject,Observer
{
	private  static String			   FRAMEWORK_IP         = null;
	private  static int                  OEM_TYPE             = 0x1164c;
	private  KernelNetworkManager      kernelNetworkManager = null;
	private  ArrayList                 sasServerArrayList = new ArrayList();
	private  ArrayList                 dupSasServerArrayList = new ArrayList();
	private  int                       curServer = -1;
	private  Thread                    callBackThread = null; 
	private  static RalviNex_2        ralviNex = null;
	private  ClientInfo                clientInfo;	
	private  String                    frameworkWWN; 
	
	public static final int NOTIFY_AEN     =  1;
	public static final int NOTIFY_SPLASH  =  2;
	public static final int NOTIFY_DEBUG   =  4;
	
	private static int      notificationLevel = NOTIFY_AEN;
	
   /**
    * Gets the only instance of the SAS Kernel.
    *
    * @return The instance of the SAS Kernel
    * @throws IOException If error occurs during socket communication
    * @throws VKOperationFailedException If error occurs during processing the request
    * @exception VivaldiFrameworkProtocolErrorException If Protocol error occurs 
    */
	
	public static RalviNex_2 getInstance() throws IOException,VKOperationFailedException,VivaldiFrameworkProtocolErrorException
	{
		if(ralviNex == null)
		{
			// The singleton is created without locking; two threads calling this at once can each
			// construct a kernel. Once created, the instance is returned whatever IP a later
			// caller passes.
			ralviNex = new RalviNex_2(null);
			
		}
		return ralviNex;
	}
	
	

   /**
    *  Gets the only instance of the SAS Kernel, which is connected 
    *  to the specified framework IP address.
    *
    * @param   inTframeworkIP The IP address of the framework server to connect to.
    * @return The instance of the SAS Kernel
    * @throws IOException If error occurs during socket communication
    * @throws VKOperationFailedException If error occurs during processing the request
    * @throws VivaldiFrameworkProtocolErrorException If Protocol error occurs 
    * @see VivaldiFrameworkProtocolErrorException
    */
	
	
	public static RalviNex_2 getInstance(String inTframeworkIP) throws IOException, VKOperationFailedException, VivaldiFrameworkProtocolErrorException
	{
		if(ralviNex == null)
		{
			// The IP only takes effect on first creation; later calls return the existing kernel
			// and ignore inTframeworkIP.
			ralviNex = new RalviNex_2(inTframeworkIP);
		}
		return ralviNex;	
	}
	
	public short getID()
	{
		return 0;
	}

	public short getSeqNum()
	{
		return 0;
	}
	
	public ISASObject next()
	{
		return null;
	}

	public ISASObject	previous()
	{
		return null;
	}

	public ISASObject	parent()
	{
		return null;
	}
	
	public  boolean refresh()throws VKNotRespondingException,VKOperationFailedException
	{
		return true;
	}
		
	public long getSize()
	{
		return 0;
	}
	
	public short getState()
	{
		return 0;
	}

	/**
	 * checks whether the input operation is allowed as a part of the product or not
	 * 
	 * @param operationType
	 *        operation type
	 * @throws IllegalArgumentException
	 * @return boolean 
	 * 		true if allowed else false
	 */
	
	public boolean isOperationAllowed(int operationType) throws IllegalArgumentException
	{
		return false;
	}

	
   /**
	* Call back function of the all servers. Passes the given event
	* on to the observers of the kernel.
	*
	* @param notifyObject The event object notified by one of 
	*                     the servers connected to the Framework.
	*/

    public void notifyMethod(Object notifyObject)
    {
		setChanged();
		notifyObservers(notifyObject);	
	}
	
    /**
     * private constructor
     * 
     * @param  inTframeworkIP 
     *   IP address of the framework server.
     */
  
    private RalviNex_2(String inTframeworkIP) throws IOException,VKOperationFailedException,VivaldiFrameworkProtocolErrorException
	{
    	// FRAMEWORK_IP is static, so it must be set before registerWithFramework builds the
    	// framework WWN from it; null means the local host address is used.
    	FRAMEWORK_IP = inTframeworkIP; 
		clientInfo  = new ClientInfo();
		
		kernelNetworkManager = new KernelNetworkManager(this,3071);
		kernelNetworkManager.start();
		
		// wait until the server connection has a port; stop waiting on any error
		try
		{
			// The listen port must be known before registering, because registerWithFramework
			// copies it into ClientInfo. Any exception, including interruption, ends the wait
			// early and registration still proceeds.
			do
			{
				Thread.sleep(100);
			}
			while(kernelNetworkManager.getServerConnectionInstance().getPort() == -1);
		}
		catch(Exception inoErr)
		{
			
		}
		
		registerWithFramework();
	}
	
    /**
     * This method set the default framework with IP address.
     * 
     * @param ip    IP address of the framework server.
     */

    private void setDefaultFrameworkIP(String ip)
	{
		FRAMEWORK_IP = ip;
	}
	
    /**
     * This method gets the default framework IP address.
     * @return default framework IP address.
     */

	public String getDefaultFrameworkIP()
	{
		return FRAMEWORK_IP;
	}
	
  	/**
  	 * Changes the default framework to the new IP address.
  	 * First, it unregisters with the existing default framework 
  	 * to release the resources held by the SAS Kernel. Next, it  
  	 * connects to the new default framework and registers the client.
  	 * 
  	 * @param fwIP 
  	 *	    The IP address of the new default framework to be connected.
  	 * @throws VKNotRespondingException If error occurs during socket communication
  	 * @throws VKOperationFailedException If error occurs during operation 
  	 * @throws VivaldiFrameworkProtocolErrorException If Protocol Error occurs
  	 * @see VivaldiFrameworkProtocolErrorException
  	 */
	 
	public void changeDefaultFramework(String fwIP)throws VKNotRespondingException,VKOperationFailedException,VivaldiFrameworkProtocolErrorException
	{
		String oldIP = getDefaultFrameworkIP();

		try
		{
			// The old framework is left before the IP changes, since unregistering addresses the
			// framework WWN built from FRAMEWORK_IP.
			unRegisterWithFramework();
			
			setDefaultFrameworkIP(fwIP);
			
			registerWithFramework();
		}
		catch(Exception inoErr)
		{
			// On any failure the old IP is restored and a re-registration attempted; errors from
			// that attempt are dropped so the original exception is the one reported.
			try
			{
				setDefaultFrameworkIP(oldIP);
				
				registerWithFramework();
			}
			catch(Exception ioErr){}
			
			// An IOException is reported as VKNotRespondingException; any other exception type not
			// listed below is swallowed and the method returns normally.
			if(inoErr instanceof IOException)
			{
				throw new VKNotRespondingException(5);
			}
			else if(inoErr instanceof VKOperationFailedException)
			{
				throw (VKOperationFailedException)inoErr;
			}
			else if(inoErr instanceof VKNotRespondingException)
			{
				throw (VKNotRespondingException)inoErr;
			}
			else if(inoErr instanceof VivaldiFrameworkProtocolErrorException)
			{				
				throw (VivaldiFrameworkProtocolErrorException)inoErr;
			}		
		}
	}

    public KernelNetworkManager getNetworkManager()
	{
		return kernelNetworkManager;
	}
	
	/**
	 * requests for an array of SASServer
	 *  
	 * @return SASServer[]
	 * 		SASServer array
	 */

	public SASServer[] queryServerList()throws IOException,VKOperationFailedException
	{
		SASServer[]      sasSverLst = null;
		int              svrCnt     = 0;
		
		ArrayList arList = queryServerArrayList();
		
		sasSverLst = new SASServer[arList.size()];
		
		Iterator it = arList.iterator();
		
		while(it.hasNext())
		{
			sasSverLst[svrCnt++] = (SASServer)it.next();
		}
		
		return sasSverLst;
	}

	/**
	 * gets the list of servers managed by a Framework for the SAS Kernel
	 * 
	 * @return sasServerArrayList
	 * 		ArrayList holding SASServer for the client SAS Kernel
	 */
	
	public ArrayList queryServerArrayList()throws IOException,VKOperationFailedException
	{
		return queryServerArrayList(getframeworkWWN());
	}
	
	/**
	 * get the list of server managed by a Framework to the involved SAS Kernel
	 * also populate the servers to the dupSasServerArrayList 
	 * @param WWN
	 * @return dupSasServerArrayList
	 * @throws IOException
	 * @throws VKOperationFailedException
	 */
	public ArrayList queryServerArrayList(String WWN)throws IOException,VKOperationFailedException
	{
		int              	 srvCnt          = 0;
		byte[]          	 header          = new byte[60];
		
		dupSasServerArrayList.clear();
		
		// The header is 60 bytes: command at 0, destination WWN at 28 through 51, and data length
		// at 56, here 0 because the request carries no data.
		NetworkToJavaConverter.intToByteArray(262, header, 0);
		
		System.arraycopy(NetworkPacket.convertWWNStringToByteArray(WWN),0,header,28,24);
		
		NetworkToJavaConverter.intToByteArray(0, header, 56);

		NetworkDataPacket nwDataPack  = new NetworkDataPacket();
		
		String    destFrameworkWWN = null;
		byte[]  	 databuffer  =   null;
		
		try
		{
			kernelNetworkManager.getClientConnectionInstance().processCommand(header,nwDataPack);
			databuffer  =   nwDataPack.getDataBuffer();
			int numFramework = NetworkToJavaConverter.byteArrayToInt(databuffer,0);
			
			// With no servers reported, the framework itself becomes the single entry, with id 0,
			// and a copy of the list is returned rather than the cached list itself.
			if(numFramework == 0)
			{
				try
				{					
					notifyMethod(new NotifyObject(2101251,new SimpleStatusNotification(this, 4097, getframeworkWWN())));
					dupSasServerArrayList.add(new SASServer((short)0, getframeworkWWN() , this));
				}
				catch(VKNotRespondingException vknroe){}
				
				return new ArrayList(dupSasServerArrayList);
			}
			
			int actualSrvCnt = 0;
			
			for(srvCnt = 0;srvCnt < numFramework;srvCnt++)
			{
				// The reply starts with a 4 byte count followed by 24 byte WWNs, so entry 2 starts
				// at 4 + 2 * 24 = 52.
				int offset = (4) + (srvCnt * 24);
				
				try
				{
					destFrameworkWWN = NetworkPacket.convertByteArrayToWWNString(databuffer, offset);
					
					notifyMethod(new NotifyObject(2101251,new SimpleStatusNotification(this, 4097, destFrameworkWWN)));
					// Ids come from actualSrvCnt rather than srvCnt, so entries skipped by
					// VKNotRespondingException leave no gaps; for example, if entry 1 fails, entry
					// 2 gets id 1.
					dupSasServerArrayList.add(new SASServer((short)actualSrvCnt++, destFrameworkWWN , this));
				}
				catch(VKNotRespondingException vknroe){}
			}
		}
		catch(VivaldiFrameworkProtocolErrorException e)
		{
			// A protocol error is only printed; whatever servers were added before it are still
			// returned.
			e.printStackTrace();
		}
		// Unlike the empty case, this returns the live cached list, which the next query clears.
		return dupSasServerArrayList;
	}
    
	/**
	 * Replaces the server list with a copy of the servers
	 * cached in dupSasServerArrayList by the last query.
	 */
	public void updateSasServerArrayListFromCache()
	{
		sasServerArrayList = new ArrayList(dupSasServerArrayList);
	}
    
	/**
	 * destroy a kernel
	 */
	public void destroyKernel()
	{
		try
		{
			unRegisterWithFramework();
			kernelNetworkManager.closeServerConnection();
			// The singleton is cleared only if unregistering and closing both succeed; any
			// exception is swallowed and the instance kept.
			ralviNex = null;
		}
		catch(Exception inErr){}
	}

	/**
	 * processes commands asked by the client or the framework;
	 * the kernel itself accepts none and always rejects the command
	 * 
	 * @param nwDataPack 
	 * 		   holding NetworkPacket for the command to be executed
	 * @return returnStatus
	 * 		status of execution of the command
	 * @throws IOException
	 * @throws VKInvalidOperationException
	 * @throws VivaldiFrameworkProtocolErrorException
	 */
	public int processCommand(NetworkDataPacket nwDataPack)throws IOException,VKInvalidOperationException,VivaldiFrameworkProtocolErrorException
	{
        throw new VKInvalidOperationException(14);	
	}

	/**
	 * gets the server which has loggedin to the framework 
	 * 
	 * @return sasSvr 
	 * 		loggedin SASserver 
	 */
	public SASServer getLoggedinServer()
	{
		SASServer sasSvr = null;
		Iterator  it     = sasServerArrayList.iterator();
		
		while(it.hasNext())
		{
			sasSvr = (SASServer)it.next();
			// Returns the first logged-in server in list order, or null when none is logged in or
			// the list is empty.
			if(true == sasSvr.isLoggedin())
			return sasSvr;
		}
		
		return null;
	}

	/**
	 * gets the list of servers connected to the framework for the kernel
	 * 
	 * @return sasServerArrayList
	 * 		the list of servers connected to the framework for the kernel
	 */
	public ArrayList getSASServerArrayList()
	{
		return new ArrayList(sasServerArrayList);
	}
	
	/**
	 * gets the list of servers connected to the framework for the kernel
	 * 
	 * @return sasSverLst
	 * 		array of SASServer
	 */
	public SASServer[] getSASServerList()
	{
		SASServer[]  sasSverLst = null;
		int          svrCnt     = 0;
		
		sasSverLst = new SASServer[sasServerArrayList.size()];
		
		Iterator it = sasServerArrayList.iterator();
		
		while(it.hasNext())
		{
			sasSverLst[svrCnt++] = (SASServer)it.next();
		}
		
		return sasSverLst;
	}

	/**
	 * gets the information of the client
	 * 
	 * @return clientInfo
	 * 		information of the client
	 */
	public ClientInfo getClientInfo()
	{
		return clientInfo;
	}
	
	/**
	 *  constructs the framework WWN using the framework IP, framework listen port and 0
	 * 
	 * @return frameworkWWN
	 * 		framework WWN
	 */

	private String getframeworkWWN()
	{
		try
		{
			if(FRAMEWORK_IP == null)
			{
				// The WWN has the form ip:3071:0, using the same port the network manager was
				// started on; if the local address cannot be read, the result is null.
				frameworkWWN = new StringBuffer().append(FrameworkUtilities.getLocalHostAddress()).append(":").append(3071).append(":").append(0).toString();	
			}
			else
				frameworkWWN = new StringBuffer().append(FRAMEWORK_IP).append(":").append(3071).append(":").append(0).toString();
		}
		catch(Exception inoErr)
		{
			frameworkWWN = null;	
		}
		return frameworkWWN;
	}

	
	private void registerWithFramework()throws IOException,VivaldiFrameworkProtocolErrorException
	{
		byte[]   header         = null;
		
		header = new byte[60];
		
		// A remote framework is registered with command 268, and a local or unset one with 257.
		if(FRAMEWORK_IP != null && !FrameworkUtilities.checkIfLocalAddress(FRAMEWORK_IP))
		    NetworkToJavaConverter.intToByteArray(268, header, 0);
		else
			NetworkToJavaConverter.intToByteArray(257, header, 0);
		
		// The source WWN at offset 4 is this host with port and id both 0.
		System.arraycopy(NetworkPacket.convertWWNStringToByteArray(new StringBuffer().append(FrameworkUtilities.getLocalHostAddress()).append(":0:0").toString()),0,header,4,24);
		
		System.arraycopy(NetworkPacket.convertWWNStringToByteArray(getframeworkWWN()),0,header,28,24);
		NetworkToJavaConverter.intToByteArray(ClientInfo.CLIENTINFO_LENGTH, header, 56);

		byte[] databuffer = new byte[ClientInfo.CLIENTINFO_LENGTH];
		
		// The port is refreshed immediately before serialising, so registration always sends the
		// current listen port.
		clientInfo.setListenPort(kernelNetworkManager.getServerConnectionInstance().getPort());
		System.arraycopy(clientInfo.getBytes(),0,databuffer,0,databuffer.length);

		NetworkDataPacket nwDataPack  = new NetworkDataPacket(databuffer);
		
		kernelNetworkManager.getClientConnectionInstance().processCommand(header,nwDataPack);

 		// The reply buffer holds the WWN assigned to this client, which unregistering later sends
 		// back.
 		clientInfo.setWWN(NetworkPacket.convertByteArrayToWWNString(nwDataPack.getDataBuffer()));
	}

	private void unRegisterWithFramework()throws IOException
	{
		final byte[]  header     = new byte[60];

		// Unlike registration, no source WWN is written at offset 4; only the destination and the
		// client WWN in the data buffer are sent.
		NetworkToJavaConverter.intToByteArray(258,header,0);
		
		byte[]  frameworkWWNBytes = NetworkPacket.convertWWNStringToByteArray(getframeworkWWN());
		byte[]  databuffer = NetworkPacket.convertWWNStringToByteArray(clientInfo.getWWN());

		System.arraycopy(frameworkWWNBytes,0,header,28,24);
		NetworkToJavaConverter.intToByteArray(databuffer.length, header, 56);
	
		NetworkDataPacket nwDataPack  = new NetworkDataPacket(databuffer);

		try
		{
			kernelNetworkManager.getClientConnectionInstance().processCommand(header,nwDataPack);
		}
		catch(VivaldiFrameworkProtocolErrorException inoErr)
		{
			inoErr.printStackTrace();
		}
	}

	public void finalize()
	{
		destroyKernel();
		// Shutdown runs even when destroyKernel swallowed an error.
		kernelNetworkManager.shutdown();
	}
	
	/**
	 * Fires the given operation; the kernel itself performs none and returns 0
	 *
	 * @see OperationDetails
	 */
	
	public  int fireOperation(OperationDetails operObj) throws VKOperationFailedException,VKInvalidOperationException,VKNotRespondingException
	{
		return 0;
	}

	
	/**
	 * gets the SAS Kernel Version
	 * 
	 * @return
	 * 		SAS Kernel version as String
	 */

	public  String getRalviNexVersion()
	{
		return clientInfo.getVersion();
	}

	  /**
	   * Set a flag to enable notification for SPLASH events
	   */
	
     public static void setSplashNotification(boolean on)
	 {
		// Only the SPLASH bit changes; the other notification flags are kept.
		if(on)
			notificationLevel |= NOTIFY_SPLASH;
		else
		    notificationLevel &= ~NOTIFY_SPLASH;
	 }

   /**
	* Set a flag to enable notification for debug events.
	*/
	
	 public static void setDebugNotification(boolean on)
	 {
	 	if(on)
	 		notificationLevel |= NOTIFY_DEBUG;
	 	else
	 		notificationLevel = notificationLevel & (~NOTIFY_DEBUG);
	 }

   /**
    * Return the notification flags. The notification flags 
	* indicate the types of events that need to be 
	* notified to the user.
    * 
    * @return The notification flags set for this object.
	*/
    
	public static int getNotificationLevel()
	{
		return notificationLevel;
	}

	public void update(Observable o,Object arg)
	{
		if(!(arg instanceof NotifyObject))
			return;
		
		NotifyObject notifyObj = (NotifyObject)arg;
		
		switch(notifyObj.getNotifyCode())
		{
			// Only these three notify codes are passed on to the kernel's observers; all others
			// are dropped.
			case 1052673:
			case 2101251:
			case 4198404:	
			
				this.notifyMethod(arg);
				
				break;
		}
	}

    /**
     * Changes the default OEM type
     * This is useful if you want to change the
     * type of the card from being the default.
     *
     * @param oemType The OEM type. 
     */
    
	public static void setOemType(int oemType)
	{
		OEM_TYPE = oemType;
	}

    
   /**
     * Gets the OEM type of the card
     * 
     * @return The OEM type of the card.
    * 
    */

	public static int getOemType()
	{
		return OEM_TYPE;
	}

	/**
	 * returns the single SASServer of the default framework to the user
	 * and makes it the only entry of dupSasServerArrayList
	 * @return SASServer
	 * @throws Exception
	 */
	public SASServer getSingleServer() throws Exception
	{
		SASServer singserv = new SASServer((short)0, getframeworkWWN(), this);
		// The list is replaced, not appended, so after this call updateSasServerArrayListFromCache
		// yields only this server.
		dupSasServerArrayList.clear();
		dupSasServerArrayList.add(singserv);
		return singserv;
	}
}
