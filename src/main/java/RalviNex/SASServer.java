package RalviNex;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import KernelServices.NotifyObject;

import RalviNex.LibraryAPI.StoreLib.SimpleCommandPacket;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;

import Services.NetworkDataPacket;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

/**
 * One storage server behind the framework. It logs in, creates the adapters of its controllers
 * and sends their commands to the server; it hands the events the kernel receives to the adapters
 * registered for them, and passes its adapters' notifications to its own observers.
 */
public class SASServer extends Observable implements ISASObject,Observer
{
	/**
	 * Framework commands of a server, in the kernel's numbering (257 register ... 262 query).
	 */
	public static final int CMD_SERVER_INFORMATION = 259;
	/**
	 * Login: 64 bytes of user name and password; the reply holds the status at 0 and the access
	 * mode at 4.
	 */
	public static final int CMD_LOGIN              = 260;
	/**
	 * Carries a storage command buffer to the server; the reply's status is its int at 0.
	 */
	public static final int CMD_STORAGE_COMMAND    = 261;

	/**
	 * Access modes the login reply gives; with view only, the adapter's isOperationAllowed says no
	 * to the changing operations and the configuration engines refuse to start.
	 */
	public static final int ACCESS_FULL      = 0;
	public static final int ACCESS_VIEW_ONLY = 1;

	private static final int NAME_LENGTH = 32;

	private short                id;
	private String               wwn;
	private RalviNex_2           kernel;
	private SASServerInformation serverInfo = null;
	private boolean              loggedIn   = false;
	/**
	 * View only until a login succeeds. A later failed login clears loggedIn but leaves the
	 * previous accMode.
	 */
	private int                  accMode    = ACCESS_VIEW_ONLY;
	/**
	 * createAdapters replaces the whole list; the getter hands out copies.
	 */
	private ArrayList            sasAdapterArrayList = new ArrayList();
	private ArrayList            aenAdapterList      = new ArrayList();

	/**
	 * Reads the server's information at once; a server that does not answer is refused.
	 *
	 * @param id     the server's number in the kernel's list
	 * @param wwn    the server's WWN
	 * @param kernel the kernel whose network manager carries the commands
	 * @throws VKNotRespondingException when the server does not answer
	 */
	public SASServer(short id, String wwn, RalviNex_2 kernel) throws VKNotRespondingException
	{
		this.id = id;
		this.wwn = wwn;
		this.kernel = kernel;

		// The information is read before addObserver, so a server that does not answer is never
		// registered with the kernel.
		readInformation();

		// events reach the server through the kernel
		kernel.addObserver(this);
	}

	private void readInformation() throws VKNotRespondingException
	{
		NetworkDataPacket nwDataPack = new NetworkDataPacket();

		try
		{
			// The request carries no data, hence length 0.
			kernel.getNetworkManager().getClientConnectionInstance().processCommand(getHeader(CMD_SERVER_INFORMATION, 0), nwDataPack);
			serverInfo = new SASServerInformation(nwDataPack.getDataBuffer(), 0);
		}
		catch(IOException inoErr)
		{
			throw new VKNotRespondingException(5);
		}
		catch(VivaldiFrameworkProtocolErrorException inoErr)
		{
			throw new VKNotRespondingException(5);
		}
		catch(RuntimeException inoErr)
		{
			// a WWN that can't be converted or a reply too short for the information
			throw new VKNotRespondingException(5);
		}
	}

	/**
	 * Builds the 60-byte framework header as the kernel does: command @0, source WWN (the WWN the
	 * framework gave this client) @4, destination WWN @28, data length @56.
	 */
	private byte[] getHeader(int command, String destWWN, int length)
	{
		// The source WWN stays zero when the framework has given this client none.
		byte[] header = new byte[60];

		NetworkToJavaConverter.intToByteArray(command, header, 0);

		String clientWWN = kernel.getClientInfo().getWWN();
		// Exactly 24 bytes are copied for each WWN, so the converted WWN must be at least that
		// long.
		if(clientWWN != null)
			System.arraycopy(NetworkPacket.convertWWNStringToByteArray(clientWWN),0,header,4,24);

		System.arraycopy(NetworkPacket.convertWWNStringToByteArray(destWWN),0,header,28,24);
		NetworkToJavaConverter.intToByteArray(length, header, 56);

		return header;
	}

	private byte[] getHeader(int command, int length)
	{
		return getHeader(command, wwn, length);
	}

	/**
	 * Logs in with a user name and password (32 bytes each). On success the reply's access mode is
	 * kept and the adapters of the server's controllers are created.
	 *
	 * @throws VKOperationFailedException when the login is refused (the reply's code) or the server
	 *         can't be reached (5); the server is then logged out
	 */
	public void login(String user, String password) throws VKOperationFailedException
	{
		// User name at 0 and password at 32. Longer names are cut at 32 bytes; shorter or null
		// ones are zero-padded.
		byte[] databuffer = new byte[2 * NAME_LENGTH];

		putName(user, databuffer, 0);
		putName(password, databuffer, NAME_LENGTH);

		NetworkDataPacket nwDataPack = new NetworkDataPacket(databuffer);

		// Cleared before sending, so any failure below leaves the server logged out.
		loggedIn = false;

		try
		{
			kernel.getNetworkManager().getClientConnectionInstance().processCommand(getHeader(CMD_LOGIN, databuffer.length), nwDataPack);
		}
		catch(IOException inoErr)
		{
			throw new VKOperationFailedException(5);
		}
		catch(VivaldiFrameworkProtocolErrorException inoErr)
		{
			throw new VKOperationFailedException(5);
		}

		byte[] reply = nwDataPack.getDataBuffer();

		// The reply needs the status at 0 and the access mode at 4.
		if(reply == null || reply.length < 8)
			throw new VKOperationFailedException(5);

		int result = NetworkToJavaConverter.byteArrayToInt(reply, 0);

		if(result != 0)
			throw new VKOperationFailedException(result);

		// accMode changes only after a zero status.
		accMode  = NetworkToJavaConverter.byteArrayToInt(reply, 4);
		loggedIn = true;

		// Runs only after a successful login, with loggedIn already set.
		createAdapters();
	}

	private static void putName(String name, byte[] buf, int offset)
	{
		if(name == null)
			return;

		// US_ASCII turns characters it cannot map into '?'.
		byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(nameBytes, 0, buf, offset, Math.min(nameBytes.length, NAME_LENGTH));
	}

	/**
	 * One adapter per controller of the controller list: IR type when the library type in the
	 * controller id's top byte is the IR one, else MR; its display id is the controller number.
	 * A controller whose adapter can't be created is left out.
	 */
	private void createAdapters()
	{
		ArrayList adapterList = new ArrayList();
		NetworkDataPacket nwDataPack = SASAdapter.getBufferforControllerList();

		try
		{
			int status = processCommand(wwn, nwDataPack);
			byte[] ctrlListBuff = nwDataPack.getDataBuffer();

			if(status != 0)
			{
				System.out.println("Failed to get the controller list, Status=" + Integer.toHexString(status));
			}
			else
			{
				// the count is at 44, the controller ids follow at 48, 4 bytes each
				int count = NetworkToJavaConverter.byteArrayToInt(ctrlListBuff, SimpleCommandPacket.HEADER_SIZE);
				// The count is capped at what the buffer holds: a 56-byte reply allows at most (56
				// - 48) / 4 = 2 ids. A buffer shorter than 48 bytes gives a negative bound, so no
				// adapter is made.
				count = Math.min(count, (ctrlListBuff.length - 48) / 4);

				for(int ctrlCnt = 0; ctrlCnt < count; ctrlCnt++)
				{
					int  ctrlId = NetworkToJavaConverter.byteArrayToInt(ctrlListBuff, 48 + ctrlCnt * 4);
					byte type   = ((ctrlId & SASAdapter.LIBTYPE_MASK) == SASAdapter.LIBTYPE_SAS_IR) ? SASAdapter.ADAPTER_SAS_IR : SASAdapter.ADAPTER_SAS_MEGARAID;

					try
					{
						// The index is adapterList.size(), so controllers that fail leave no gaps
						// in the numbering. The display id is the controller id without its
						// library type bits.
						adapterList.add(new SASAdapter(adapterList.size(), ctrlId, this, wwn, type, ctrlId & ~SASAdapter.LIBTYPE_MASK));
					}
					catch(Exception inoErr)
					{
						inoErr.printStackTrace();
					}
				}
			}
		}
		catch(Exception inoErr)
		{
			inoErr.printStackTrace();
		}

		// adapterList is always new, so a failed controller list leaves the server with no
		// adapters rather than the old ones.
		sasAdapterArrayList = adapterList;
	}

	/**
	 * @return the adapters created at the last login
	 */
	public ArrayList getSASAdapterArrayList()
	{
		// A copy, so callers cannot change the server's list.
		return new ArrayList(sasAdapterArrayList);
	}

	public boolean isLoggedin()
	{
		return loggedIn;
	}

	/**
	 * @return the access mode of the login: 0 full access, 1 view only
	 */
	public int getAccMode()
	{
		return accMode;
	}

	public SASServerInformation getInformation()
	{
		return serverInfo;
	}

	public String getWWN()
	{
		return wwn;
	}

	/**
	 * Sends a storage command buffer to the server and puts the reply buffer into the packet.
	 *
	 * @param receiverWWN the WWN of the server the command is for
	 * @param nwDataPack  the command buffer; the reply buffer after the call
	 * @return the status of the reply (int @0)
	 */
	public int processCommand(String receiverWWN, NetworkDataPacket nwDataPack) throws IOException,VivaldiFrameworkProtocolErrorException
	{
		// The header's length is the command buffer's length.
		byte[] header = getHeader(CMD_STORAGE_COMMAND, receiverWWN, nwDataPack.getDataBuffer().length);

		kernel.getNetworkManager().getClientConnectionInstance().processCommand(header, nwDataPack);

		return NetworkToJavaConverter.byteArrayToInt(nwDataPack.getDataBuffer(), 0);
	}

	public synchronized void registerForAEN(SASAdapter adapter)
	{
		// An adapter registered twice still gets each event once.
		if(!aenAdapterList.contains(adapter))
			aenAdapterList.add(adapter);
	}

	public synchronized void unRegisterForAEN(SASAdapter adapter)
	{
		aenAdapterList.remove(adapter);
	}

	/**
	 * From the kernel: an event packet goes to every adapter registered for events, each keeps only
	 * its own. From an adapter: its notification goes to the server's observers (not to the
	 * kernel, which does not observe the server).
	 */
	public void update(Observable o, Object arg)
	{
		if(!(arg instanceof NotifyObject))
			return;

		NotifyObject notifyObj = (NotifyObject)arg;

		if(o == kernel)
		{
			// Only notify code 1052673 that carries a NetworkPacket is handed to the adapters.
			if(notifyObj.getNotifyCode() != 1052673 || !(notifyObj.getNotifyObject() instanceof NetworkPacket))
				return;

			ArrayList adapters;
			synchronized(this)
			{
				// The list is copied under the lock so adapters can register or unregister during
				// delivery, and handleAEN runs without holding the lock.
				adapters = new ArrayList(aenAdapterList);
			}

			Iterator it = adapters.iterator();
			while(it.hasNext())
			{
				try
				{
					((SASAdapter)it.next()).handleAEN(notifyObj.getNotifyObject());
				}
				catch(RuntimeException inoErr)
				{
					// One adapter's runtime failure does not keep the event from the others.
					inoErr.printStackTrace();
				}
			}
		}
		else if(o instanceof SASAdapter)
		{
			notifyMethod(arg);
		}
	}

	public short getID()
	{
		return id;
	}

	public short getSeqNum()
	{
		return 0;
	}

	public ISASObject next()
	{
		return null;
	}

	public ISASObject previous()
	{
		return null;
	}

	public ISASObject parent()
	{
		return kernel;
	}

	/**
	 * Reads the server's information again.
	 */
	public boolean refresh() throws VKNotRespondingException,VKOperationFailedException
	{
		readInformation();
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

	public boolean isOperationAllowed(int operationType) throws IllegalArgumentException
	{
		return false;
	}

	public void notifyMethod(Object notifyObject)
	{
		setChanged();
		notifyObservers(notifyObject);
	}

	public int fireOperation(OperationDetails operObj)
	{
		return 0;
	}
}
