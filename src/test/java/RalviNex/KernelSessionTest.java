package RalviNex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import Framework.Network.VivaldiFrameworkProtocolErrorException;

import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.SASAdapter.SASAdapter;

import Services.NetworkToJavaConverter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Framework registration, server discovery and login, and the faults they rest on. */
class KernelSessionTest extends StandInTest
{
	/**
	 * A WWN has the form ip:port:suffix; the server uses suffix 0.
	 */
	private static final String SERVER_WWN = "127.0.0.1:3071:0";

	/** A storage command (the controller list) as the logged-in client: the stand-in answers only registered clients. */
	private int listControllers() throws Exception
	{
		return server.processCommand(server.getWWN(), SASAdapter.getBufferforControllerList());
	}

	private int listenPort()
	{
		return kernel.getNetworkManager().getServerConnectionInstance().getPort();
	}

	@Test
	void registersChangesFrameworkAndUnregisters() throws Exception
	{
		ClientInfo info = kernel.getClientInfo();
		int port = listenPort();
		assertEquals(port, info.getListenPort());
		// the stand-in builds the WWN from the client's IP and the listen port it registered
		assertEquals("127.0.0.1:" + port + ":1", info.getWWN());
		assertEquals("2.21", kernel.getRalviNexVersion());

		// 127.0.0.2 is not served: refused, the old framework kept and registered with again
		VKNotRespondingException refused = assertThrows(VKNotRespondingException.class, () -> kernel.changeDefaultFramework("127.0.0.2"));
		assertEquals(5, refused.GetErrorCode());
		assertEquals("127.0.0.1", kernel.getDefaultFrameworkIP());
		assertEquals("127.0.0.1:" + port + ":2", info.getWWN());
		// Commands still work because the client registered again with the old framework.
		assertEquals(0, listControllers());

		kernel.changeDefaultFramework("127.0.0.1");
		assertEquals("127.0.0.1:" + port + ":3", info.getWWN());
		assertEquals(0, listControllers());

		// destroyed: unregistered, so the stand-in refuses the old client; a new kernel is made
		RalviNex_2 destroyed = kernel;
		destroyed.destroyKernel();
		assertThrows(VivaldiFrameworkProtocolErrorException.class, this::listControllers);
		kernel = RalviNex_2.getInstance("127.0.0.1");
		// After destroyKernel, getInstance makes a new kernel.
		assertNotSame(destroyed, kernel);
	}

	@Test
	void discoversServers() throws Exception
	{
		SASServer[] servers = kernel.queryServerList();
		assertEquals(1, servers.length);
		assertEquals(SERVER_WWN, servers[0].getWWN());
		assertEquals(1, servers[0].getInformation().getSystemType());

		ArrayList list = kernel.queryServerArrayList();
		assertEquals(1, list.size());
		assertEquals(SERVER_WWN, ((SASServer) list.get(0)).getWWN());

		// the single server replaces the cache, which then becomes the kernel's list
		SASServer single = kernel.getSingleServer();
		assertEquals(SERVER_WWN, single.getWWN());
		assertEquals(1, single.getInformation().getSystemType());
		kernel.updateSasServerArrayListFromCache();
		assertArrayEquals(new SASServer[] { single }, kernel.getSASServerList());
		// Both the array and the list forms now hold only the single server.
		assertEquals(Arrays.asList(single), kernel.getSASServerArrayList());
	}

	/** A kernel made without an IP must find the framework's server at the local address. */
	@Test
	void singleServerOfKernelWithoutIP() throws Exception
	{
		// Destroyed first so that a new kernel is made, as in the test above.
		kernel.destroyKernel();
		kernel = RalviNex_2.getInstance();

		SASServer single = kernel.getSingleServer();
		assertEquals(SERVER_WWN, single.getWWN());
		assertEquals(1, single.getInformation().getSystemType());
	}

	@Test
	void logsInWithAccessModes() throws Exception
	{
		assertSame(server, kernel.getLoggedinServer());
		assertEquals(SASServer.ACCESS_FULL, server.getAccMode());
		// The two adapters are the MR one and the IR one, in that order.
		assertEquals(2, server.getSASAdapterArrayList().size());

		login("viewer");
		// Logging in again keeps the same server object, and only the access mode changes.
		assertSame(server, kernel.getLoggedinServer());
		assertEquals(SASServer.ACCESS_VIEW_ONLY, server.getAccMode());

		VKOperationFailedException refused = assertThrows(VKOperationFailedException.class, () -> server.login("admin", "wrong"));
		// A wrong password gives error code 1 and leaves no server logged in.
		assertEquals(1, refused.GetErrorCode());
		assertFalse(server.isLoggedin());
		assertNull(kernel.getLoggedinServer());
	}

	/**
	 * Registration sends getBytes(): the stand-in reads the listen port at 40, so an over-long
	 * version must be cut to its 32 bytes and an over-long description to its 256.
	 */
	@Test
	void registrationBytesKeepTheirFieldsWithLongTexts() throws Exception
	{
		ClientInfo info = kernel.getClientInfo();
		// 600 bytes is longer than both the 32-byte version field and the 256-byte description
		// field.
		byte[] version = new byte[600];
		Arrays.fill(version, (byte) '9');
		byte[] description = new byte[600];
		Arrays.fill(description, (byte) 'd');
		info.setVersion(version, 0, version.length);
		info.setDescription(description, 0, description.length);

		kernel.changeDefaultFramework("127.0.0.1");
		// Suffix 2: the change registers again with the cut texts, and commands still work.
		assertEquals("127.0.0.1:" + listenPort() + ":2", info.getWWN());
		assertEquals(0, listControllers());

		byte[] bytes = info.getBytes();
		assertEquals(ClientInfo.CLIENTINFO_LENGTH, bytes.length);
		// Worked layout: ints at 0 and 4, version at 8 to 40, port at 40, description at 44 to 300
		// (44 + 256), then zero.
		assertEquals(1, NetworkToJavaConverter.byteArrayToInt(bytes, 0));
		assertEquals(0, NetworkToJavaConverter.byteArrayToInt(bytes, 4));
		assertEquals(new String(version, 0, 32, StandardCharsets.US_ASCII), new String(bytes, 8, 32, StandardCharsets.US_ASCII));
		assertEquals(listenPort(), NetworkToJavaConverter.byteArrayToInt(bytes, 40));
		assertEquals(new String(description, 0, 256, StandardCharsets.US_ASCII), new String(bytes, 44, 256, StandardCharsets.US_ASCII));
		assertEquals(0, bytes[300]);
	}

	/** A framework that answers with a protocol error: that error comes out, the old framework is kept. */
	@Test
	void changeToRefusingFrameworkKeepsTheOldOne() throws Exception
	{
		// "localhost" reaches the stand-in, which knows no framework "localhost:3071:0"
		assertThrows(VivaldiFrameworkProtocolErrorException.class, () -> kernel.changeDefaultFramework("localhost"));
		assertEquals("127.0.0.1", kernel.getDefaultFrameworkIP());
		// The refused change registered again with the old framework, so the suffix is 2.
		assertEquals("127.0.0.1:" + listenPort() + ":2", kernel.getClientInfo().getWWN());
		assertEquals(0, listControllers());
	}
}
