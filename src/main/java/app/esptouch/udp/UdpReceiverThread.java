/*
 * Runs the receive loop for one EsptouchTask until enough devices reply, the task is interrupted
 * or 60 s pass. Each pass waits for a datagram on the task's receiver and keeps it only if it is
 * exactly 11 bytes and starts with the expected header. It then decodes bytes 1..6 as a hex MAC
 * and bytes 7..10 as an IPv4 address and hands both to EsptouchTask.addResult. After each pass the
 * socket timeout is set to the time left.
 */
package app.esptouch.udp;

import util.SqlFormatter;

import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Collects device replies until config.expectedCount distinct results arrive or the task is interrupted,
 * then ends the task.
 */
public final class UdpReceiverThread extends Thread {
	public final EsptouchTask task;
	public final int expectedLength;

	public UdpReceiverThread(EsptouchTask esptouchTask) {
		super();

		this.task = esptouchTask;
		// 11 = 1 header byte + 6 MAC bytes + 4 IPv4 bytes.
		this.expectedLength = 11;
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();

		final var task = this.task;
		// E.g. an 8-byte SSID and a 6-byte BSSID expect header 23; the byte cast wraps sums above
		// 127 to negative values.
		byte expectedHeader = (byte) (9 + task.apSsid.length + task.apBssid.length);

		while (task.results.size() < task.config.expectedCount && !task.interrupted) {
			var receiver = task.receiver;
			int length = this.expectedLength;

			Log.d("UDPSocketServer", "receiveSpecLenBytes() entrance: len = " + length);

			byte[] resultBuffer;

			try {
				// The held check and the acquire run under the receiver's monitor so they happen
				// together; Android filters multicast packets unless a MulticastLock is held.
				synchronized (receiver) {
					WifiManager.MulticastLock lock = receiver.multicastLock;

					if (lock != null && !lock.isHeld()) {
						receiver.multicastLock.acquire();
					}
				}

				// A 64-byte buffer lets longer datagrams be received and then rejected by the
				// length check, instead of being cut down to 11 bytes.
				DatagramPacket packet = new DatagramPacket(new byte[64], 64);
				receiver.serverSocket.receive(packet);

				resultBuffer = Arrays.copyOf(packet.getData(), packet.getLength());

				Log.d("UDPSocketServer", "received len : " + resultBuffer.length);

				for (int i = 0; i < resultBuffer.length; ++i) {
					Log.w("UDPSocketServer", "recDatas[" + i + "]:" + (int) resultBuffer[i]);
				}

				Log.w("UDPSocketServer", "receiveSpecLenBytes: " + new String(resultBuffer));

				if (resultBuffer.length != length) {
					Log.w("UDPSocketServer", "received len is different from specific len, return null");
					resultBuffer = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				resultBuffer = null;
			}

			long timeElapsed = System.currentTimeMillis() - startTime;

			var timeoutMs = 60000;

			// E.g. after 45 s the next receive may wait at most 15 s, keeping the whole loop near
			// 60 s.
			int remaining = (int) (timeoutMs - timeElapsed);

			// At 0, setSoTimeout would wait without end.
			if (remaining <= 0) {
				break;
			}

			try {
				task.receiver.serverSocket.setSoTimeout(remaining);
			} catch (SocketException e) {
				e.printStackTrace();
			}

			// Header is first byte of buffer, if it does not matches, just ignore it
			byte header = (resultBuffer != null ? resultBuffer[0] : -1);

			if (header != expectedHeader) {
				continue;
			}

			// Needed even after the header check: if the expected header wraps to -1, a null
			// buffer would pass that check.
			if (resultBuffer == null) {
				continue;
			}

			int macLength = 6;
			var startIndex = 1;

			byte[] macBytes = new byte[macLength];

			System.arraycopy(resultBuffer, startIndex, macBytes, 0, macLength);

			var sb = new StringBuilder();

			for (int i = 0; i < macBytes.length; ++i) {
				int value = macBytes[i] & 0xff;
				String hexString = Integer.toHexString(value);

				if (value < 16) {
					hexString = SqlFormatter.concat("0", hexString);
				}

				sb.append(hexString);
			}

			String macHex = sb.toString();

			var addressIndex = 7;
			int addressLength = 4;

			var addressBuilder = new StringBuilder();

			for (int i = 0; i < addressLength; ++i) {
				addressBuilder.append(resultBuffer[i + addressIndex] & 0xff);

				if (i != addressLength - 1) {
					addressBuilder.append('.');
				}
			}

			String addressString = addressBuilder.toString();
			InetAddress inet = null;

			// If parsing fails, inet stays null and the result is still recorded.
			try {
				inet = InetAddress.getByName(addressString);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}

			EsptouchTask.addResult(task, macHex, inet);
		}

		// finished is true only when enough distinct devices replied, not after a timeout or an
		// interruption.
		task.finished = (task.results.size() >= task.config.expectedCount);

		task.interrupt();
	}

}
