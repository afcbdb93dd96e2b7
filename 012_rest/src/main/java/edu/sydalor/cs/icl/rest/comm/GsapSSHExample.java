package edu.sydalor.cs.icl.rest.comm;

import edu.sydalor.cs.icl.rest.util.Location;
import edu.sydalor.cs.icl.rest.util.PackageHeader;

/**
 * Example caller of GsapSSH (nothing else in the program calls it). Arguments: user host port
 * group package command. Opens a session (questions on the console, or the ReSTAgent's keys when
 * the agent runs), runs the command in ~/rest/group/package on the host and writes the XML log
 * to ./host.xml.
 */
public class GsapSSHExample {

	public static void main(String[] args) {
		Location loc = new Location(args[0], args[1], Integer.parseInt(args[2]), args[3]);
		PackageHeader header = new PackageHeader();
		header.setBase(args[4]);
		header.setTitle(args[4], null);
		GsapSSH ssh = new GsapSSH(new GsapTextUserInfo());
		int status = ssh.setupSession(loc, header);
		if (status < 0) {
			System.out.println("Session failed: " + status);
			System.exit(1);
		}
		status = ssh.runRemoteCommand(loc, args[5]);
		ssh.getOutputFile(args[1] + ".xml");
		ssh.endSession(loc);
		System.out.println("Exit status " + status + ", log in " + args[1] + ".xml");
		System.exit(status);
	}
}
