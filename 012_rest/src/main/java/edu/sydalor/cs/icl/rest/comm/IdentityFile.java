package edu.sydalor.cs.icl.rest.comm;

import com.jcraft.jsch.Identity;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;

/**
 * A private key file as ReSTAgentDaemon holds it, over JSch's public KeyPair API. RSA keys sign
 * with rsa-sha2-512, as current servers accept.
 */
class IdentityFile implements Identity {

	private static final JSch JSCH = new JSch();
	private final String name;
	private final KeyPair kpair;

	IdentityFile(String name) throws JSchException {
		this.name = name;
		kpair = KeyPair.load(JSCH, name);
	}

	public boolean setPassphrase(byte[] phrase) {
		return kpair.decrypt(phrase);
	}

	public boolean setPassphrase(String phrase) {
		return phrase != null && setPassphrase(phrase.getBytes());
	}

	public boolean setPassphrase(char[] phrase) {
		return phrase != null && setPassphrase(new String(phrase));
	}

	/** True once the key is usable: never encrypted, or decrypted by setPassphrase. */
	public boolean decrypt() {
		return !kpair.isEncrypted();
	}

	public byte[] getPublicKeyBlob() {
		return kpair.getPublicKeyBlob();
	}

	public byte[] getSignature(byte[] data) {
		return kpair.getKeyType() == KeyPair.RSA ? kpair.getSignature(data, "rsa-sha2-512") : kpair.getSignature(data);
	}

	public String getAlgName() {
		return kpair.getKeyTypeString();
	}

	public String getName() {
		return name;
	}

	public boolean isEncrypted() {
		return kpair.isEncrypted();
	}

	public void clear() {
		kpair.dispose();
	}
}
