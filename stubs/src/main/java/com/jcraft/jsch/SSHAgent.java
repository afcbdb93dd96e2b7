package com.jcraft.jsch;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Stand-in for the remote key-agent interface of the extended JSch the 012_rest code was written
 * against (the served JSch has none). It is what ReSTAgentDaemon_Stub and _Skel speak: the agent
 * selects a key per calling thread with nextIdentity and then answers for that key.
 */
public interface SSHAgent extends Remote {
	int nextIdentity(int requestId) throws RemoteException;
	String getName() throws RemoteException;
	String getAlgName() throws RemoteException;
	boolean isEncrypted() throws RemoteException;
	boolean decrypt() throws RemoteException;
	byte[] getPublicKeyBlob() throws RemoteException;
	byte[] getSignature(byte[] data) throws RemoteException;
	boolean setPassphrase(String phrase) throws JSchException, RemoteException;
	boolean setPassphrase(char[] phrase) throws JSchException, RemoteException;
	boolean setPassphrase(byte[] phrase) throws JSchException, RemoteException;
}
