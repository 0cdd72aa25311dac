package app.evvidex.udp;

public final class FakeIpGenerator {
	public static int idx = 0;

	/**
	 * Read by the receiver as the number of results to wait for.
	 */
	public int seq = 0;
	public boolean broadcast = false;

	/**
	 * When set, every packet goes to this address instead (tests and local runs point it at a
	 * stand-in device, e.g. "127.0.0.1").
	 */
	public static String targetOverride = null;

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
