package edu.sydalor.cs.icl.rest.comm;

import com.jcraft.jsch.Identity;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SSHAgent;

import java.rmi.RemoteException;

/**
 * One key of the RMI agent (ReSTAgentDaemon) given to JSch as an Identity. The agent answers for
 * the key selected per calling thread, so each signature first walks nextIdentity to this key.
 */
class AgentIdentity implements Identity {

	private final SSHAgent agent;
	private final int index;
	private final String name;
	private final String alg;
	private final byte[] blob;

	private AgentIdentity(SSHAgent agent, int index) throws RemoteException {
		this.agent = agent;
		this.index = index;
		name = agent.getName();
		alg = agent.getAlgName();
		blob = agent.getPublicKeyBlob();
	}

	/** Adds every key the agent holds to jsch. */
	static void addTo(JSch jsch, SSHAgent agent) throws RemoteException, JSchException {
		int slot = agent.nextIdentity(-1);
		if (slot < 0)
			return;
		int n = 0;
		do {
			jsch.addIdentity(new AgentIdentity(agent, n++), null);
		} while (agent.nextIdentity(slot) >= 0);
	}

	public byte[] getSignature(byte[] data) {
		try {
			synchronized (agent) {
				int slot = agent.nextIdentity(-1);
				for (int i = 0; i < index; i++)
					agent.nextIdentity(slot);
				return agent.getSignature(data);
			}
		} catch (RemoteException e) {
			return null;
		}
	}

	public byte[] getSignature(byte[] data, String alg) {
		return getSignature(data);
	}

	public boolean setPassphrase(byte[] passphrase) {
		return true;
	}

	public boolean decrypt() {
		return true;
	}

	public byte[] getPublicKeyBlob() {
		return blob;
	}

	public String getAlgName() {
		return alg;
	}

	public String getName() {
		return name;
	}

	public boolean isEncrypted() {
		return false;
	}

	public void clear() {
	}
}
