/*
 * Client-side proxy that turns each call to the SSHAgent methods into a remote call through a
 * RemoteRef and returns the unmarshalled result. A static initializer decides once, for the whole
 * class, between two call styles. One is a reflective invoke with a Method object and a per-method
 * hash. The other builds a RemoteCall from an operation index plus the interface hash, with
 * arguments and results written and read by hand. Every method branches on that shared flag and
 * maps checked exceptions the same way, and its indices and hashes line up entry for entry with
 * the skeleton's.
 */
package edu.sydalor.cs.icl.rest.comm;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SSHAgent;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class ReSTAgentDaemon_Stub extends RemoteStub implements SSHAgent, Remote {
	/**
	 * Order must match the skeleton's table: the index each method passes to newCall selects the
	 * entry at that position, 0 for decrypt through 9 for setPassphrase(char[]).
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
	 * Sent with every call on the stream-based path; the skeleton rejects the call if its own
	 * interface hash differs.
	 */
	private static final long interfaceHash = -8578067209665421108L;
	
	/**
	 * Fixes the serialized form version of the stub, which is what a RemoteStub carries when
	 * written to an object stream.
	 */
	private static final long serialVersionUID = 2L;
	
	/**
	 * Set once in the static initializer and read by every method to pick its call path; the
	 * Method fields below are used only when it is true.
	 */
	private static boolean useNewInvoke;
	/**
	 * Method objects handed to RemoteRef.invoke, each looked up once in the static initializer;
	 * any field after a failed lookup stays null.
	 */
	private static Method $method_decrypt_0;
	private static Method $method_getAlgName_1;
	private static Method $method_getName_2;
	private static Method $method_getPublicKeyBlob_3;
	private static Method $method_getSignature_4;
	private static Method $method_isEncrypted_5;
	private static Method $method_nextIdentity_6;
	private static Method $method_setPassphrase_7;
	private static Method $method_setPassphrase_8;
	private static Method $method_setPassphrase_9;
	
	// Lazily loaded classes used for the reflective method lookups
    static Class remoteRefClass;
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class identityClass;
    static Class byteArrayClass;
    static Class sshAgentClass;
    static Class stringClass;
    static Class charArrayClass;
	
	// Uses the reflective invoke if RemoteRef supports it, otherwise falls back to the stream-based calls
	static {
		// The first getMethod probes RemoteRef for invoke(Remote, Method, Object[], long); a
		// NoSuchMethodException from it, or from any later lookup, lands in the catch and selects
		// the stream path.
		try {
			Class ref = (remoteRefClass != null) ? remoteRefClass : (remoteRefClass = classForName("java.rmi.server.RemoteRef"));
			ref.getMethod("invoke", ((remoteClass != null) ? remoteClass : (remoteClass = classForName("java.rmi.Remote"))), ((methodClass != null) ? methodClass : (methodClass = classForName("java.lang.reflect.Method"))), ((objectArrayClass != null) ? objectArrayClass : (objectArrayClass = classForName("[Ljava.lang.Object;"))), Long.TYPE);
			// Set before the method lookups, so it stays true only if every lookup below succeeds.
			useNewInvoke = true;
			// Each lookup re-checks the cached Class field, so the class is loaded on first use
			// and reused by the later lookups.
			Class remote = (identityClass != null) ? identityClass : (identityClass = classForName("com.jcraft.jsch.Identity"));
			$method_decrypt_0 = remote.getMethod("decrypt");
			remote = (identityClass != null) ? identityClass : (identityClass = classForName("com.jcraft.jsch.Identity"));
			$method_getAlgName_1 = remote.getMethod("getAlgName");
			remote = (identityClass != null) ? identityClass : (identityClass = classForName("com.jcraft.jsch.Identity"));
			$method_getName_2 = remote.getMethod("getName");
			remote = (identityClass != null) ? identityClass : (identityClass = classForName("com.jcraft.jsch.Identity"));
			$method_getPublicKeyBlob_3 = remote.getMethod("getPublicKeyBlob");
			remote = (identityClass != null) ? identityClass : (identityClass = classForName("com.jcraft.jsch.Identity"));
			// Array parameter types are named by their JVM descriptor strings, [B for byte[] and
			// [C for char[].
			$method_getSignature_4 = remote.getMethod("getSignature", ((byteArrayClass != null) ? byteArrayClass : (byteArrayClass = classForName("[B"))));
			remote = (identityClass != null) ? identityClass : (identityClass = classForName("com.jcraft.jsch.Identity"));
			$method_isEncrypted_5 = remote.getMethod("isEncrypted");
			remote = (sshAgentClass != null) ? sshAgentClass : (sshAgentClass = classForName("com.jcraft.jsch.SSHAgent"));
			// nextIdentity is looked up on SSHAgent, while the other nine methods are looked up on
			// Identity.
			$method_nextIdentity_6 = remote.getMethod("nextIdentity", Integer.TYPE);
			remote = (identityClass != null) ? identityClass : (identityClass = classForName("com.jcraft.jsch.Identity"));
			$method_setPassphrase_7 = remote.getMethod("setPassphrase", ((stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String"))));
			remote = (identityClass != null) ? identityClass : (identityClass = classForName("com.jcraft.jsch.Identity"));
			$method_setPassphrase_8 = remote.getMethod("setPassphrase", ((byteArrayClass != null) ? byteArrayClass : (byteArrayClass = classForName("[B"))));
			remote = (identityClass != null) ? identityClass : (identityClass = classForName("com.jcraft.jsch.Identity"));
			$method_setPassphrase_9 = remote.getMethod("setPassphrase", ((charArrayClass != null) ? charArrayClass : (charArrayClass = classForName("[C"))));
		} catch (NoSuchMethodException e) {
			// A single failed lookup switches every method of the class to the stream path, not
			// just the one whose lookup failed.
			useNewInvoke = false;
		}
	}
	
	/**
	 * Leaves the inherited ref unset; the constructor below supplies the RemoteRef that every
	 * method calls through.
	 */
	public ReSTAgentDaemon_Stub() {
	}
	
	public ReSTAgentDaemon_Stub(RemoteRef ref) {
		super(ref);
	}
	
    // Loads a class by name, turning a missing class into an error
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turning the checked exception into an Error lets the static initializer call this
            // without handling ClassNotFoundException, which its catch clause does not cover.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
	
	/**
	 * Both branches follow the same steps, and the other nine methods repeat them with their own
	 * index, hash and argument types.
	 */
	public boolean decrypt() throws RemoteException {
		try {
			if (useNewInvoke) {
				// A method with no arguments passes null for the argument array; the hash must
				// equal the one the skeleton maps to opnum 0, and the boxed Boolean result is
				// unboxed.
				Object $result = ref.invoke(this, $method_decrypt_0, null, -7435819451595813065L);
				return ((Boolean) $result).booleanValue();
			} else {
				// Index 0 selects the decrypt entry of the operations table.
				RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
				// With no arguments to write, the call is sent straight away.
				ref.invoke(call);
				boolean $result_9;
				try {
					// The result is read only after invoke returns, from the call's input stream.
					ObjectInput in = call.getInputStream();
					$result_9 = in.readBoolean();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					// done runs in finally so the call is released whether reading the result
					// succeeds or throws.
					ref.done(call);
				}
				return $result_9;
			}
		} catch (RuntimeException e) {
			// Runtime and remote exceptions are rethrown unchanged; the last catch wraps every
			// other checked exception in UnexpectedException because this method declares only
			// RemoteException.
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	public String getAlgName() throws RemoteException {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, $method_getAlgName_1, null, -3196297478792460930L);
				return ((String) $result);
			} else {
				RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
				ref.invoke(call);
				String $result_10;
				try {
					ObjectInput in = call.getInputStream();
					// Reading with readObject can also fail with ClassNotFoundException, so that
					// case is mapped to UnmarshalException as well.
					$result_10 = (String) in.readObject();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} catch (ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result_10;
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	public String getName() throws RemoteException {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, $method_getName_2, null, 6317137956467216454L);
				return ((String) $result);
			} else {
				RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
				ref.invoke(call);
				String $result_11;
				try {
					ObjectInput in = call.getInputStream();
					$result_11 = (String) in.readObject();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} catch (ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result_11;
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	public byte[] getPublicKeyBlob() throws RemoteException {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, $method_getPublicKeyBlob_3, null, 3928115946142719779L);
				return ((byte[]) $result);
			} else {
				RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
				ref.invoke(call);
				byte[] $result_12;
				try {
					ObjectInput in = call.getInputStream();
					$result_12 = (byte[]) in.readObject();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} catch (ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result_12;
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	public byte[] getSignature(byte[] $param_byte$array_1) throws RemoteException {
		try {
			if (useNewInvoke) {
				// The byte[] argument travels inside an Object array here, whereas the other path
				// writes it with writeObject before invoke.
				Object $result = ref.invoke(this, $method_getSignature_4, new Object[] {$param_byte$array_1}, -8357712737341476212L);
				return ((byte[]) $result);
			} else {
				RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					// Arguments go to the call's output stream before invoke sends the call; a
					// write failure becomes MarshalException and invoke is never reached.
					out.writeObject($param_byte$array_1);
				} catch (IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				byte[] $result_13;
				try {
					ObjectInput in = call.getInputStream();
					$result_13 = (byte[]) in.readObject();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} catch (ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result_13;
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	public boolean isEncrypted() throws RemoteException {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, $method_isEncrypted_5, null, -8015420528359509612L);
				return ((Boolean) $result).booleanValue();
			} else {
				RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
				ref.invoke(call);
				boolean $result_14;
				try {
					ObjectInput in = call.getInputStream();
					$result_14 = in.readBoolean();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result_14;
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	public int nextIdentity(int $param_int_1) throws RemoteException {
		try {
			if (useNewInvoke) {
				// The int is boxed into an Integer because invoke takes its arguments as an Object
				// array.
				Object $result = ref.invoke(this, $method_nextIdentity_6, new Object[] {new Integer($param_int_1)}, 894217937826510686L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					// Written as a primitive with writeInt, matching the readInt in the skeleton.
					out.writeInt($param_int_1);
				} catch (IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				int $result_15;
				try {
					ObjectInput in = call.getInputStream();
					$result_15 = in.readInt();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result_15;
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	public boolean setPassphrase(String $param_String_2) throws JSchException, RemoteException {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, $method_setPassphrase_7, new Object[] {$param_String_2}, -6933471563732901307L);
				return ((Boolean) $result).booleanValue();
			} else {
				RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_String_2);
				} catch (IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				boolean $result_16;
				try {
					ObjectInput in = call.getInputStream();
					$result_16 = in.readBoolean();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result_16;
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (JSchException e) {
			// JSchException is declared by this overload, so one thrown by the server method
			// reaches the caller as itself rather than wrapped in UnexpectedException.
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	public boolean setPassphrase(byte[] $param_byte$array_3) throws JSchException, RemoteException {
		try {
			if (useNewInvoke) {
				// Hash 133352915974741134L is the one the skeleton maps to opnum 8, the byte[]
				// overload; each overload has its own hash so the server can tell them apart.
				Object $result = ref.invoke(this, $method_setPassphrase_8, new Object[] {$param_byte$array_3}, 133352915974741134L);
				return ((Boolean) $result).booleanValue();
			} else {
				RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_byte$array_3);
				} catch (IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				boolean $result_17;
				try {
					ObjectInput in = call.getInputStream();
					$result_17 = in.readBoolean();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result_17;
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (JSchException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
	
	public boolean setPassphrase(char[] $param_arrayOf_char_4) throws JSchException, RemoteException {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, $method_setPassphrase_9, new Object[] {$param_arrayOf_char_4}, 773390728977681993L);
				return ((Boolean) $result).booleanValue();
			} else {
				// Index 9 selects setPassphrase(char[]); the char[] is sent as an object and cast
				// back to char[] on the server.
				RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject($param_arrayOf_char_4);
				} catch (IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				boolean $result_18;
				try {
					ObjectInput in = call.getInputStream();
					$result_18 = in.readBoolean();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result_18;
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (JSchException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
}
