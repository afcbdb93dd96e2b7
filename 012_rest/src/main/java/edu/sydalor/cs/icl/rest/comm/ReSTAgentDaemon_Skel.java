/*
 * Server-side dispatcher that receives one remote call, works out which of ten operations it
 * names, reads that operation's arguments from the call stream, invokes the matching method on the
 * target object and writes the result back. A call names its operation in one of two ways. With a
 * negative opnum it names it by a per-method hash. Otherwise it gives an index into the operations
 * table, checked against a single interface hash. Both routes end in the same switch on opnum, so
 * the table order and hashes must line up with the client stub's for a call to reach the intended
 * method.
 */
package edu.sydalor.cs.icl.rest.comm;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class ReSTAgentDaemon_Skel implements Skeleton {
	/**
	 * Position in this array is the operation number: the index chosen in dispatch and the index
	 * the stub sends for each method both refer to these entries, so reordering it changes which
	 * method an index reaches.
	 */
	private static final Operation[] operations = new Operation[] {
		new Operation("boolean decrypt()"),
		new Operation("java.lang.String getAlgName()"),
		new Operation("java.lang.String getName()"),
		new Operation("byte getPublicKeyBlob()[]"),
		new Operation("byte getSignature(byte[])[]"),
		new Operation("boolean isEncrypted()"),
		new Operation("int nextIdentity(int)"),
		new Operation("boolean setPassphrase(java.lang.String)"),
		new Operation("boolean setPassphrase(byte[])"),
		new Operation("boolean setPassphrase(char[])")
	};
	
	/**
	 * Single hash for the whole interface, checked only on calls that arrive with a non-negative
	 * operation number.
	 */
	private static final long interfaceHash = -8578067209665421108L;
	
	/**
	 * Exceptions thrown by the target method itself are not caught here and leave dispatch as they
	 * are; only stream failures are wrapped into MarshalException or UnmarshalException.
	 */
	public void dispatch(Remote obj, RemoteCall call, int opnum, long hash) throws Exception {
		// A negative opnum means the caller identified the method by its own hash, so the hash is
		// translated to a table index; for example opnum -1 with hash 894217937826510686L becomes
		// opnum 6 and is handled as nextIdentity.
		if (opnum < 0) {
			if (hash == -7435819451595813065L) {
				opnum = 0;
			}
			else if (hash == -3196297478792460930L) {
				opnum = 1;
			}
			else if (hash == 6317137956467216454L) {
				opnum = 2;
			}
			else if (hash == 3928115946142719779L) {
				opnum = 3;
			}
			else if (hash == -8357712737341476212L) {
				opnum = 4;
			}
			else if (hash == -8015420528359509612L) {
				opnum = 5;
			}
			else if (hash == 894217937826510686L) {
				opnum = 6;
			}
			else if (hash == -6933471563732901307L) {
				opnum = 7;
			}
			else if (hash == 133352915974741134L) {
				opnum = 8;
			}
			else if (hash == 773390728977681993L) {
				opnum = 9;
			}
			else {
				// Any hash not in this chain is rejected before the target object is touched.
				throw new UnmarshalException("invalid method hash");
			}
		}
		else {
			// With an explicit index the caller must agree on the interface hash, since otherwise
			// the index could refer to a different method layout.
			if (hash != interfaceHash) {
				throw new SkeletonMismatchException("interface hash mismatch");
			}
		}
		// The cast throws ClassCastException if obj is not of the expected server type.
		ReSTAgentDaemon server = (ReSTAgentDaemon) obj;
		switch (opnum) {
		case 0:
			// Methods without arguments release the input stream at once, before the server method
			// runs.
			call.releaseInputStream();
			boolean $result = server.decrypt();
			try {
				// Passing true asks for a result stream that marks a normal return; the break sits
				// inside try, so the switch is left only after a successful write.
				ObjectOutput out = call.getResultStream(true);
				out.writeBoolean($result);
				break;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		case 1:
			call.releaseInputStream();
			String $result_0 = server.getAlgName();
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result_0);
				break;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		case 2:
			call.releaseInputStream();
			String $result_1 = server.getName();
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result_1);
				break;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		case 3:
			call.releaseInputStream();
			byte[] $result_2 = server.getPublicKeyBlob();
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result_2);
				break;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		case 4:
			// Methods with arguments read them first and release the input stream in finally, so
			// it is released whether unmarshalling succeeds or fails.
			byte[] $param_byte$array_1;
			try {
				ObjectInput in = call.getInputStream();
				// The cast throws ClassCastException if the caller sent an object of another type.
				$param_byte$array_1 = (byte[]) in.readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			byte[] $result_3 = server.getSignature($param_byte$array_1);
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeObject($result_3);
				break;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		case 5:
			call.releaseInputStream();
			boolean $result_4 = server.isEncrypted();
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeBoolean($result_4);
				break;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		case 6:
			int $param_int_1;
			try {
				ObjectInput in = call.getInputStream();
				// The int argument is read with readInt, matching the writeInt the stub uses,
				// rather than as an object.
				$param_int_1 = in.readInt();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			int $result_5 = server.nextIdentity($param_int_1);
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeInt($result_5);
				break;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		case 7:
			String $param_String_2;
			try {
				ObjectInput in = call.getInputStream();
				$param_String_2 = (String) in.readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			// The three setPassphrase overloads are told apart only by opnum 7, 8 and 9, each of
			// which reads its own argument type.
			boolean $result_6 = server.setPassphrase($param_String_2);
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeBoolean($result_6);
				break;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		case 8:
			byte[] $param_byte$array_3;
			try {
				ObjectInput in = call.getInputStream();
				$param_byte$array_3 = (byte[]) in.readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			boolean $result_7 = server.setPassphrase($param_byte$array_3);
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeBoolean($result_7);
				break;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		case 9:
			char[] $param_arrayOf_char_4;
			try {
				ObjectInput in = call.getInputStream();
				$param_arrayOf_char_4 = (char[]) in.readObject();
			} catch (IOException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} catch (ClassNotFoundException e) {
				throw new UnmarshalException("error unmarshalling arguments", e);
			} finally {
				call.releaseInputStream();
			}
			boolean $result_8 = server.setPassphrase($param_arrayOf_char_4);
			try {
				ObjectOutput out = call.getResultStream(true);
				out.writeBoolean($result_8);
				break;
			} catch (IOException e) {
				throw new MarshalException("error marshalling return", e);
			}
		default:
			// Reached when an explicit opnum lies outside 0 to 9.
			throw new UnmarshalException("invalid method number");
		}
	}
	
	public Operation[] getOperations() {
		// A clone is returned so callers cannot replace entries in the shared static table.
		return ((Operation[]) operations.clone());
	}
}
