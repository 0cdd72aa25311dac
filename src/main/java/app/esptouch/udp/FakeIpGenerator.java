package app.esptouch.udp;

public final class FakeIpGenerator {
	public static int idx = 0;

	/**
	 * Read by the receiver as the number of results to wait for.
	 */
	public int expectedCount = 0;
	public boolean broadcast = false;

	/**
	 * When set, every packet goes to this address instead: the setting esptouch.target (the tests'
	 * and the start command's JVM points it at the stand-in device on 127.0.0.1).
	 */
	public static String targetOverride = System.getProperty("esptouch.target");

	public String nextAddress() {
		if (targetOverride != null) {
			return targetOverride;
		}

		if (this.broadcast) {
			return "255.255.255.255";
		}

		int value = idx++ % 100;
		value = value + 1;

		String address = "234" + "." + value + "." + value + "." + value;
		return address;
	}
}
