/*
 * The stand-in (stubs/): a plain framework server, with the one storage server behind it, for the
 * library to run against. It listens on 127.0.0.1:3071 only and answers one command per
 * connection (60-byte header, then data): register (257, 268), unregister (258), query servers
 * (262), and the storage server's information (259), login (260) and storage commands (261),
 * which go to the controllers (ControllerStandIn). It calls registered clients back with the
 * controllers' events (263). It simulates; it does not reproduce any real framework.
 *
 * Start: java -cp target/classes standin.FrameworkStandIn (tests: new FrameworkStandIn().start()).
 */
package standin;

import KernelNetwork.KernelNetworkManager;

import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class FrameworkStandIn
{
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 3071;
	/** The framework's own WWN, which is also the one storage server's WWN. */
	public static final String SERVER_WWN = HOST + ":" + PORT + ":0";

	public static final int CMD_REGISTER = 257;
	public static final int CMD_UNREGISTER = 258;
	public static final int CMD_SERVER_INFO = 259;
	public static final int CMD_LOGIN = 260;
	public static final int CMD_STORAGE = 261;
	public static final int CMD_QUERY_SERVERS = 262;
	public static final int CMD_CALLBACK = 263;
	public static final int CMD_REGISTER_REMOTE = 268;

	/** The storage server's users: name, password, access mode (0 full access, 1 view only). */
	static final String[][] USERS = { { "admin", "admin", "0" }, { "viewer", "viewer", "1" } };
	/** The server information record: its system type. */
	static final byte SYSTEM_TYPE = 1;

	private final List<ControllerStandIn> controllers = new ArrayList<ControllerStandIn>();
	/** Registered clients: the address they listen on for callbacks, by the WWN given to them. */
	private final Map<String, InetSocketAddress> clients = new HashMap<String, InetSocketAddress>();
	private final List<Registration> aenRegistrations = new ArrayList<Registration>();
	private int lastClient = 0;
	private int lastAenId = 0;

	/** A client's registration for a controller's events (storage command 0/1). */
	private static final class Registration
	{
		final int id;
		final String client;
		final int ctrlId;
		final int locale;
		final int eventClass;
		final int seqNum;

		Registration(int id, String client, int ctrlId, int locale, int eventClass, int seqNum)
		{
			this.id = id;
			this.client = client;
			this.ctrlId = ctrlId;
			this.locale = locale;
			this.eventClass = eventClass;
			this.seqNum = seqNum;
		}

		boolean takes(ControllerStandIn.Event event)
		{
			return (locale & event.locale) != 0 && event.eventClass >= eventClass && event.seqNum >= seqNum;
		}
	}

	private ServerSocket serverSocket;
	private Thread acceptor;
	private ExecutorService callbacks;

	public FrameworkStandIn()
	{
		controllers.add(ControllerStandIn.newMRController(0));
		controllers.add(ControllerStandIn.newIRController(ControllerStandIn.LIBTYPE_SAS_IR | 0));
	}

	/** A controller of the server (0 MR, 1 IR), for a test to change its settings. */
	public ControllerStandIn getController(int index)
	{
		return controllers.get(index);
	}

	public static void main(String[] args) throws IOException
	{
		new FrameworkStandIn().start();
		System.out.println("Framework stand-in listening on " + HOST + ":" + PORT);
	}

	public synchronized void start() throws IOException
	{
		// a restart must not wait for the last run's connections to time out
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(HOST, PORT), 50);
		callbacks = Executors.newSingleThreadExecutor();
		final ServerSocket listening = serverSocket;
		acceptor = new Thread(new Runnable()
		{
			public void run()
			{
				acceptLoop(listening);
			}
		}, "standin-accept");
		acceptor.start();
	}

	/** Closes the port (it is free again on return) and drops the callbacks not sent yet. */
	public synchronized void stop() throws IOException
	{
		if (serverSocket == null)
			return;
		serverSocket.close();
		callbacks.shutdownNow();
		try
		{
			acceptor.join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		serverSocket = null;
	}

	private void acceptLoop(ServerSocket listening)
	{
		while (!listening.isClosed())
		{
			try
			{
				final Socket peer = listening.accept();
				Thread handler = new Thread(new Runnable()
				{
					public void run()
					{
						serve(peer);
					}
				}, "standin-connection");
				handler.setDaemon(true);
				handler.start();
			}
			catch (IOException e)
			{
				// closed by stop(), or one failed accept: the loop condition decides
			}
		}
	}

	/** Answers the one command of a connection. */
	private void serve(Socket peer)
	{
		try (Socket socket = peer)
		{
			NetworkPacket request = KernelNetworkManager.readPacket(new DataInputStream(socket.getInputStream()));
			byte[] header = request.getHeader();
			byte[] data = request.getDatabuffer();
			int command = NetworkToJavaConverter.byteArrayToInt(header, 0);
			String source = NetworkPacket.convertByteArrayToWWNString(header, 4);
			String destination = NetworkPacket.convertByteArrayToWWNString(header, 28);

			ControllerStandIn controller = null;
			byte[] reply = null;
			if (SERVER_WWN.equals(destination))
			{
				switch (command)
				{
					case CMD_REGISTER:
					case CMD_REGISTER_REMOTE:
						reply = register(source, data);
						break;
					case CMD_UNREGISTER:
						reply = unregister(data);
						break;
					case CMD_QUERY_SERVERS:
						reply = new byte[4 + NetworkPacket.WWN_LENGTH];
						NetworkToJavaConverter.intToByteArray(1, reply, 0);
						System.arraycopy(NetworkPacket.convertWWNStringToByteArray(SERVER_WWN), 0, reply, 4, NetworkPacket.WWN_LENGTH);
						break;
					case CMD_SERVER_INFO:
						reply = new byte[4];
						reply[0] = SYSTEM_TYPE;
						break;
					case CMD_LOGIN:
						reply = login(data);
						break;
					case CMD_STORAGE:
						if (isRegistered(source))
						{
							controller = controllerOf(data);
							reply = storageCommand(source, data, controller);
						}
						break;
				}
			}

			byte[] replyHeader = new byte[NetworkPacket.HEADER_LENGTH];
			if (reply == null)
			{
				NetworkToJavaConverter.intToByteArray(1, replyHeader, 0);
				reply = new byte[0];
			}
			KernelNetworkManager.writePacket(socket.getOutputStream(), replyHeader, reply);

			// the events of a change go out once its reply has
			if (controller != null)
				pushEvents(controller);
		}
		catch (IOException e)
		{
			// the client went away; nothing to answer
		}
	}

	private synchronized byte[] register(String source, byte[] clientInfo)
	{
		if (clientInfo.length < 44)
			return null;
		String ip = source.substring(0, source.indexOf(':'));
		int listenPort = NetworkToJavaConverter.byteArrayToInt(clientInfo, 40);
		String wwn = ip + ":" + listenPort + ":" + (++lastClient);
		clients.put(wwn, new InetSocketAddress(ip, listenPort));
		return NetworkPacket.convertWWNStringToByteArray(wwn);
	}

	private synchronized byte[] unregister(byte[] data)
	{
		if (data.length < NetworkPacket.WWN_LENGTH)
			return null;
		String wwn = NetworkPacket.convertByteArrayToWWNString(data, 0);
		if (clients.remove(wwn) == null)
			return null;
		for (Iterator<Registration> it = aenRegistrations.iterator(); it.hasNext();)
		{
			if (wwn.equals(it.next().client))
				it.remove();
		}
		return new byte[0];
	}

	private synchronized boolean isRegistered(String wwn)
	{
		return clients.containsKey(wwn);
	}

	private static byte[] login(byte[] data)
	{
		if (data.length < 64)
			return null;
		String user = text(data, 0, 32);
		String password = text(data, 32, 32);
		byte[] reply = new byte[8];
		NetworkToJavaConverter.intToByteArray(1, reply, 0);
		for (String[] entry : USERS)
		{
			if (entry[0].equals(user) && entry[1].equals(password))
			{
				NetworkToJavaConverter.intToByteArray(0, reply, 0);
				NetworkToJavaConverter.intToByteArray(Integer.parseInt(entry[2]), reply, 4);
			}
		}
		return reply;
	}

	private static String text(byte[] data, int offset, int length)
	{
		int end = offset;
		while (end < offset + length && data[end] != 0)
			end++;
		return new String(data, offset, end - offset, StandardCharsets.US_ASCII);
	}

	private ControllerStandIn controllerOf(byte[] command)
	{
		if (command.length < ControllerStandIn.HEADER)
			return null;
		int ctrlId = NetworkToJavaConverter.byteArrayToInt(command, 8);
		for (ControllerStandIn controller : controllers)
		{
			if (controller.getId() == ctrlId)
				return controller;
		}
		return null;
	}

	/**
	 * The storage server's part of a storage command: the controller list and the AEN
	 * registrations (type 0); everything else goes to the controller named in the command.
	 */
	private byte[] storageCommand(String client, byte[] command, ControllerStandIn controller)
	{
		if (command.length < ControllerStandIn.HEADER)
			return null;
		byte[] reply = command.clone();
		if (command[4] == 0 && command[5] == 3)
		{
			int count = Math.min(controllers.size(), (reply.length - 48) / 4);
			NetworkToJavaConverter.intToByteArray(count, reply, 44);
			for (int i = 0; i < count; i++)
				NetworkToJavaConverter.intToByteArray(controllers.get(i).getId(), reply, 48 + 4 * i);
			NetworkToJavaConverter.intToByteArray(0, reply, 0);
		}
		else if (controller == null)
			NetworkToJavaConverter.intToByteArray(ControllerStandIn.ST_INVALID_CONTROLLER, reply, 0);
		else if (command[4] == 0 && command[5] == 1)
			registerForEvents(client, controller, reply);
		else if (command[4] == 0 && command[5] == 2)
			unregisterForEvents(client, reply);
		else
			return controller.process(command);
		return reply;
	}

	/** 0/1: the input block at 116 is: count, controller id, ushort locale, class @11, sequence number @12. */
	private synchronized void registerForEvents(String client, ControllerStandIn controller, byte[] reply)
	{
		if (reply.length < 132)
		{
			NetworkToJavaConverter.intToByteArray(ControllerStandIn.ST_INVALID_PARAMETER, reply, 0);
			return;
		}
		Registration registration = new Registration(++lastAenId, client, controller.getId(),
			NetworkToJavaConverter.byteArrayToUnsignedShort(reply, 124), reply[127], NetworkToJavaConverter.byteArrayToInt(reply, 128));
		aenRegistrations.add(registration);
		NetworkToJavaConverter.intToByteArray(0, reply, 0);
		NetworkToJavaConverter.intToByteArray(1, reply, 44);
		NetworkToJavaConverter.intToByteArray(registration.id, reply, 112);
	}

	/** 0/2: the registration id at 20. */
	private synchronized void unregisterForEvents(String client, byte[] reply)
	{
		int id = NetworkToJavaConverter.byteArrayToInt(reply, 20);
		int status = ControllerStandIn.ST_INVALID_PARAMETER;
		for (Iterator<Registration> it = aenRegistrations.iterator(); it.hasNext();)
		{
			Registration registration = it.next();
			if (registration.id == id && registration.client.equals(client))
			{
				it.remove();
				status = 0;
			}
		}
		NetworkToJavaConverter.intToByteArray(status, reply, 0);
	}

	/**
	 * Sends each new event of the controller to every registration of that controller that
	 * takes it, from the callback thread: a connection to the client's listen port, one message.
	 */
	private void pushEvents(ControllerStandIn controller)
	{
		for (ControllerStandIn.Event event : controller.takeEvents())
		{
			synchronized (this)
			{
				for (Registration registration : aenRegistrations)
				{
					InetSocketAddress address = clients.get(registration.client);
					if (address != null && registration.ctrlId == controller.getId() && registration.takes(event))
						callback(address, registration, event);
				}
			}
		}
	}

	private void callback(final InetSocketAddress address, Registration registration, ControllerStandIn.Event event)
	{
		final byte[] data = new byte[12 + event.detail.length];
		NetworkToJavaConverter.intToByteArray(registration.ctrlId, data, 4);
		NetworkToJavaConverter.intToByteArray(registration.id, data, 8);
		System.arraycopy(event.detail, 0, data, 12, event.detail.length);
		final byte[] header = new byte[NetworkPacket.HEADER_LENGTH];
		NetworkToJavaConverter.intToByteArray(CMD_CALLBACK, header, 0);
		System.arraycopy(NetworkPacket.convertWWNStringToByteArray(SERVER_WWN), 0, header, 4, NetworkPacket.WWN_LENGTH);
		System.arraycopy(NetworkPacket.convertWWNStringToByteArray(registration.client), 0, header, 28, NetworkPacket.WWN_LENGTH);
		Runnable send = new Runnable()
		{
			public void run()
			{
				try (Socket socket = new Socket(address.getAddress(), address.getPort()))
				{
					KernelNetworkManager.writePacket(socket.getOutputStream(), header, data);
				}
				catch (IOException e)
				{
					// the client is gone; its registration stays until it unregisters
				}
			}
		};
		try
		{
			callbacks.execute(send);
		}
		catch (RejectedExecutionException e)
		{
			// stopped meanwhile: the event is dropped
		}
	}
}
