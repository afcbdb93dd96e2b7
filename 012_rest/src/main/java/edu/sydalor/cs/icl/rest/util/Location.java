package edu.sydalor.cs.icl.rest.util;

/**
 * A machine a package is installed on: the user name, host and SSH port to reach it, and the
 * location group it belongs to (GsapSSH works under ~/rest/<group>/<package> there).
 */
public class Location {

	/** Returned by the file transfers when the transfer itself failed. */
	public static final int LOC_ERROR = -99;

	/** A named group of locations. */
	public static class LocGrp {
		private final String name;

		public LocGrp(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private final String userName;
	private final String location;
	private final int port;
	private final LocGrp locGrp;

	public Location(String userName, String location, int port, String group) {
		this.userName = userName;
		this.location = location;
		this.port = port;
		this.locGrp = new LocGrp(group);
	}

	public String getUserName() {
		return userName;
	}

	/** The host name or address. */
	public String getLocation() {
		return location;
	}

	public int getPort() {
		return port;
	}

	/** The host name without its domain ("build1.example.org" gives "build1"); addresses stay whole. */
	public String getShortLocation() {
		int dot = location.indexOf('.');
		return (dot > 0 && !Character.isDigit(location.charAt(0))) ? location.substring(0, dot) : location;
	}

	public LocGrp getLocGrp() {
		return locGrp;
	}
}
