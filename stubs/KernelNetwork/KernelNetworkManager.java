/*
 * Replacement of the framework's client library (stubs/): the kernel's connections to the
 * framework. The client connection sends a 60-byte header and its data to the framework named in
 * the header's destination WWN and reads the reply (header, then data); a reply whose first int is
 * not 0 is a protocol error. The server connection listens on a free loopback port for the
 * framework's callbacks and hands each to the kernel as NotifyObject(1052673, NetworkPacket).
 */
package KernelNetwork;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelServices.NotifyObject;

import Services.NetworkDataPacket;
import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Observable;
import java.util.Observer;

public class KernelNetworkManager extends Observable
{
	public static final int NOTIFY_CALLBACK = 1052673;

	private final int frameworkPort;
	private final ClientConnection clientConnection = new ClientConnection();
	private final ServerConnection serverConnection = new ServerConnection();

	public KernelNetworkManager(Observer kernel, int frameworkPort)
	{
		this.frameworkPort = frameworkPort;
		addObserver(kernel);
	}

	public void start()
	{
		Thread listener = new Thread(serverConnection, "kernel-callbacks");
		listener.setDaemon(true);
		listener.start();
	}

	public ClientConnection getClientConnectionInstance()
	{
		return clientConnection;
	}

	public ServerConnection getServerConnectionInstance()
	{
		return serverConnection;
	}

	public void closeServerConnection() throws IOException
	{
		serverConnection.close();
	}

	public void shutdown()
	{
		try
		{
			serverConnection.close();
		}
		catch (IOException e) {}
		deleteObservers();
	}

	/** Reads one message: the 60-byte header, then the data whose length it gives at 56. */
	public static NetworkPacket readPacket(DataInputStream in) throws IOException
	{
		byte[] header = new byte[NetworkPacket.HEADER_LENGTH];
		in.readFully(header);
		byte[] data = new byte[NetworkToJavaConverter.byteArrayToInt(header, 56)];
		in.readFully(data);
		return new NetworkPacket(header, data);
	}

	public static void writePacket(OutputStream out, byte[] header, byte[] data) throws IOException
	{
		NetworkToJavaConverter.intToByteArray(data.length, header, 56);
		out.write(header);
		out.write(data);
		out.flush();
	}

	public class ClientConnection
	{
		public void processCommand(byte[] header, NetworkDataPacket packet) throws IOException, VivaldiFrameworkProtocolErrorException
		{
			String destination = NetworkPacket.convertByteArrayToWWNString(header, 28);
			String ip = destination.substring(0, destination.indexOf(':'));
			try (Socket socket = new Socket(ip, frameworkPort))
			{
				writePacket(socket.getOutputStream(), header, packet.getDataBuffer());
				NetworkPacket reply = readPacket(new DataInputStream(socket.getInputStream()));
				int status = NetworkToJavaConverter.byteArrayToInt(reply.getHeader(), 0);
				if (status != 0)
					throw new VivaldiFrameworkProtocolErrorException(status);
				packet.setDataBuffer(reply.getDatabuffer());
			}
		}
	}

	public class ServerConnection implements Runnable
	{
		private volatile ServerSocket serverSocket;

		public int getPort()
		{
			ServerSocket socket = serverSocket;
			return socket == null ? -1 : socket.getLocalPort();
		}

		void close() throws IOException
		{
			if (serverSocket != null)
				serverSocket.close();
		}

		public void run()
		{
			try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()))
			{
				serverSocket = socket;
				while (true)
				{
					NetworkPacket callback;
					try (Socket peer = socket.accept())
					{
						callback = readPacket(new DataInputStream(peer.getInputStream()));
					}
					catch (IOException e)
					{
						if (socket.isClosed())
							return;
						continue;
					}
					try
					{
						setChanged();
						notifyObservers(new NotifyObject(NOTIFY_CALLBACK, callback));
					}
					catch (RuntimeException e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
