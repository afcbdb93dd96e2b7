package edu.sydalor.cs.icl.rest.comm;

import java.io.PrintStream;

/**
 * Masks console echo while GsapTextUserInfo.readPassword reads: until interrupted it keeps
 * overwriting the last character typed on the console with a blank.
 */
class Eraser extends Thread {

	private final PrintStream out;

	Eraser(PrintStream out) {
		this.out = out;
		setDaemon(true);
	}

	public void run() {
		while (!isInterrupted()) {
			out.print("\010 ");
			out.flush();
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
