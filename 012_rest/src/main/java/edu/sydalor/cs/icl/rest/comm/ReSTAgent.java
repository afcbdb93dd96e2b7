/*
 * Remote interface pairing RMI's Remote with a JSch Identity, and adding calls to list, add and
 * remove identities and to step through them.
 */
package edu.sydalor.cs.icl.rest.comm;

import com.jcraft.jsch.Identity;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

public interface ReSTAgent extends Remote, Identity
{
	public Vector getIdentities ( ) throws RemoteException;
	public boolean addIdentity ( Object id ) throws RemoteException;
	public boolean removeIdentity ( Object id ) throws RemoteException;
	public int nextIdentity ( int oldStartKey ) throws RemoteException;
}
