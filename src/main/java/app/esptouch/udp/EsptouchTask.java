/*
 * Holds the state of one provisioning run: the access point's SSID, password and BSSID bytes, a
 * UDP sender, and a UDP receiver on port 18266 whose replies a UdpReceiverThread decodes. That
 * thread calls addResult for each reply, which records each new BSSID once and posts it to the UI
 * when a callback is set. getResults and addResult both lock on the results list. interrupt stops
 * the sender, closes the receiver and interrupts the thread, and the thread also calls interrupt
 * itself when its loop ends.
 */
package app.esptouch.udp;

import app.esptouch.result.EsptouchResult;
import app.esptouch.socket.UdpSocketClient;
import app.esptouch.socket.UdpSocketServer;
import app.ui.ScreenDispatchRunnable;
import app.ui.TaggedWrapper;

import callbacks.RefreshCallback;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.meltavex.au.EsptouchActivity;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class EsptouchTask {

	public RefreshCallback callback;

	public final byte[] apSsid;
	public final byte[] apPassword;
	public final byte[] apBssid;

	/**
	 * Read only by getResults, which copies it into the failure result's cancelled flag.
	 */
	public final AtomicBoolean connected;

	public final Context context;

	public final UdpSocketClient sender;
	public final UdpSocketServer receiver;
	/**
	 * Devices found, one entry per BSSID, plus the failure entry getResults adds when the list is
	 * empty; it also serves as the lock guarding countMap.
	 */
	public final ArrayList results;
	/**
	 * Number of replies received per BSSID, changed only while holding the results lock.
	 */
	public volatile HashMap countMap;
	public final FakeIpGenerator config;

	public volatile boolean finished = false;
	public volatile boolean interrupted = false;
	public volatile boolean executed = false;
	public UdpReceiverThread receiverThread;

	/**
	 * Counts the reply, then appends a success result only when no entry has this bssid yet, so
	 * repeated replies from one device give one result and one UI notification.
	 */
	public static void addResult(EsptouchTask task, String bssid, InetAddress userIp) {
		synchronized (task.results) {
			var counts = task.countMap;

			Integer current = (Integer) counts.get(bssid);
			int count = (current == null ? Integer.valueOf(0) : current).intValue();
			count += 1;

			counts.put(bssid, count);

			if (count < 1) {
				return;
			}

			int index = 0;

			while (true) {
				if (index >= task.results.size()) {
					EsptouchResult result = new EsptouchResult(true, bssid, userIp);

					task.results.add(result);

					// addResult runs on the receiver thread, so the result is posted to the
					// activity's UI thread as a ScreenDispatchRunnable with code 21.
					if (task.callback != null) {
						int i = EsptouchActivity.DEFAULT_VALUE;

						((EsptouchActivity)task.callback.activity).runOnUiThread(
								new ScreenDispatchRunnable(21, result));
					}

					return;
				}

				// The failure entry that getResults may add has no bssid.
				if (bssid.equals(((EsptouchResult) task.results.get(index)).bssid)) {
					return;
				}

				index = index + 1;
			}
		}
	}

	/**
	 * Opens both sockets up front; a failed socket creation is only printed, which can leave a
	 * socket missing or unbound while construction continues.
	 */
	public EsptouchTask(Context context, TaggedWrapper ssid, TaggedWrapper password, TaggedWrapper bssid, FakeIpGenerator settings) {
		Log.i("__EsptouchTask", "Welcome Esptouch " + "1.1.1");
		this.context = context;

		this.apSsid = (byte[]) ssid.target;
		this.apBssid = (byte[]) bssid.target;
		this.apPassword = (byte[]) password.target;

		this.connected = new AtomicBoolean(false);

		final var client = new UdpSocketClient();

		try {
			client.socket = new DatagramSocket();
			client.stopped = false;
			client.closed = false;
		} catch (SocketException e) {
			e.printStackTrace();
		}

		this.sender = client;

		this.config = settings;
		final var server = new UdpSocketServer();
		server.context = context;

		try {
			// The socket is created unbound so reuse-address can be set before binding to 18266;
			// receives time out after 60 s, a limit UdpReceiverThread later shortens.
			DatagramSocket socket = new DatagramSocket(null);
			server.serverSocket = socket;
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(18266));
			socket.setSoTimeout(60000);
		} catch (IOException e) {
			Log.w("UDPSocketServer", "IOException");
			e.printStackTrace();
		}

		server.closed = false;
		// The multicast lock is only created here; UdpReceiverThread acquires it before receiving.
		server.multicastLock = ((WifiManager) server.context.getApplicationContext().getSystemService("wifi")).createMulticastLock("test wifi");
		Log.d("UDPSocketServer", "mServerSocket is created, socket read timeout: 60000, port: 18266");

		this.receiver = server;
		this.results = new ArrayList();
		this.countMap = new HashMap();
	}

	/**
	 * Never returns an empty list: with no device found it adds one unsuccessful result whose
	 * cancelled flag copies connected, and it returns the shared field list itself.
	 */
	public ArrayList getResults() {
		synchronized (results) {
			if (results.isEmpty()) {
				EsptouchResult result = new EsptouchResult(false, null, null);

				boolean currentFlag = connected.get();
				result.cancelled.set(currentFlag);

				final var results = this.results;
				results.add(result);
			}

			return results;
		}
	}

	/**
	 * The interrupted flag makes repeat calls do nothing, which matters because
	 * UdpReceiverThread.run calls this when its loop ends, possibly after another caller did;
	 * setting the flag also ends that loop at its next check.
	 */
	public synchronized void interrupt() {
		if (this.interrupted) {
			return;
		}

		this.interrupted = true;
		this.sender.stopped = true;

		Log.i("UDPSocketServer", "USPSocketServer is interrupt");
		this.receiver.close();

		final var thread = this.receiverThread;
		if (thread != null) {
			thread.interrupt();

			this.receiverThread = null;
		}
	}
}
