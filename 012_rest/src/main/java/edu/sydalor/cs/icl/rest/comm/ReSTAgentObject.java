/*
 * Serializable value holder for a key split into byte-array parts, with equality and hashing based
 * on the contents of every part.
 */
package edu.sydalor.cs.icl.rest.comm;

import java.io.Serializable;
import java.util.Arrays;

public class ReSTAgentObject implements Serializable {
	
	public byte[][] keyparts;
	
	/**
	 * Compares the part count, then each part's length, then each byte; {{1,2},{3}} equals another
	 * {{1,2},{3}} but not {{1,2,3}}.
	 */
	public boolean equals(Object object) {
		
		if (!(object instanceof ReSTAgentObject)) {
			return false;
		} else {
			ReSTAgentObject temp = (ReSTAgentObject) object;
			
			if (keyparts.length != temp.keyparts.length) {
				return false;
			} else {
				for (int i = 0; i < keyparts.length; i++) {
					if (keyparts[i].length != temp.keyparts[i].length) {
						return false;
					} else {
						for (int j = 0; j < keyparts[i].length; j++) {
							if (keyparts[i][j] != temp.keyparts[i][j]) {
								return false;
							}
						}
					}
				}
			}
			
			return true;
		}
	}
	
	public int hashCode() {
		// deepHashCode follows the array contents, so objects that equals treats as equal hash
		// alike.
		return Arrays.deepHashCode(keyparts);
	}
	
	public void finalize() {
	}
}
