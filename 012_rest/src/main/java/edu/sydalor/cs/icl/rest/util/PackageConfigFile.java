/*
 * Holds one configuration-file entry of a package: a path relative to the package root, a path on
 * the client machine, a description and an ordered list of PackageSub settings. setSub keeps at
 * most one setting per non-null name by replacing the older one. getDocumentNode writes the entry
 * as a "configfile" element, with each setting as a child element and the paths and description as
 * attributes. equals and hashCode look at the settings list and both paths, but never at the
 * description.
 */
package edu.sydalor.cs.icl.rest.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PackageConfigFile implements Cloneable{
	protected Vector sub = null; 		//submission settings
	protected String description = null;
	protected URI packagefile = null; 	//path relative to the package root
	protected URI remotefile = null;	//path and name of the config. file on the client machine
	
	/**
	 * The value hashCode last computed. hashCode recomputes it on every call, as the fields and
	 * the settings list can change.
	 */
	private int hash = -1234567890;
	
	public PackageConfigFile() {
		sub = new Vector();
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	public String getDescription(){
		return description;
	}
	
	public Node getDocumentNode(Document doc, String namespace) {
		Element configfile = doc.createElementNS(namespace, "configfile");
		if (sub != null){
			for (Enumeration e = sub.elements(); e.hasMoreElements();)
				configfile.appendChild(((PackageSub)e.nextElement()).getDocumentNode(doc, namespace));
		}
		if (packagefile != null) configfile.setAttributeNS(namespace, "packagefile", packagefile.toString());
		if (remotefile != null) configfile.setAttributeNS(namespace, "remotefile", remotefile.toString());
		if (description != null) configfile.setAttributeNS(namespace, "description", description);
		return configfile;
	}
	
	public void setPackagefile(URI pfile){
		packagefile = pfile;
	}
	/**
	 * On a malformed string the error is printed to standard error and the previous packagefile
	 * value is kept; setRemotefile(String) behaves the same way.
	 */
	public void setPackagefile(String pfile){
		try {
			packagefile = new URI(pfile);
		} catch (URISyntaxException e) {
			e.printStackTrace(System.err);
		}
	}
	public URI getPackagefile(){
		return packagefile;
	}
	
	public void setRemotefile(URI remotefile){
		this.remotefile = remotefile;
	}
	public void setRemotefile(String remotefile){
		try {
			this.remotefile = new URI(remotefile);
		} catch (URISyntaxException e) {
			e.printStackTrace(System.err);
		}
	}
	public URI getRemotefile(){
		return remotefile;
	}
	
	public void setSub(PackageSub psub){
		// Walks backwards so that removing an element does not shift indices not yet visited; a
		// setting with a null name never replaces another and is always appended.
		for (int i = sub.size() - 1; i >= 0; i--)
			if (psub.getName() != null && psub.getName().equals(((PackageSub)sub.get(i)).getName())) sub.remove(i);
		sub.add(psub);
	}
	public Vector getSub(){
		return sub;
	}
	/**
	 * Each setting must have a non-null name, since Hashtable throws on null keys; later settings
	 * with equal names would overwrite earlier ones.
	 */
	public Hashtable getSubHash(){
		Hashtable result = new Hashtable(); 
		for (int i=0; i<sub.size(); i++){
			PackageSub s = (PackageSub)sub.get(i);
			result.put(s.getName(), s);
		}
		return result;
	}
	
	public Object clone() throws CloneNotSupportedException {
		// Builds the copy through the setters and clones every setting, so the copy gets its own
		// settings list.
		PackageConfigFile pcfg = new PackageConfigFile();
		if (this.description != null)
			pcfg.setDescription(this.description);
		if (this.remotefile != null)
			pcfg.setRemotefile(this.remotefile);
		if (this.packagefile != null)
			pcfg.setPackagefile(this.packagefile);
		if (this.sub != null){
			for (Enumeration e = this.sub.elements(); e.hasMoreElements();)
				pcfg.setSub((PackageSub)(((PackageSub)e.nextElement())).clone());
		}
		
		return pcfg;
	}
	
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof PackageConfigFile){
			PackageConfigFile pcf = (PackageConfigFile)o;
			// Vector.equals compares element by element in order, so the same settings in a
			// different order make the objects unequal.
			result = (this.sub == null ? pcf.getSub() == null : this.sub.equals(pcf.getSub()));
			result = result && (this.packagefile == null ? pcf.getPackagefile() == null : this.packagefile.equals(pcf.getPackagefile()));
			result = result && (this.remotefile == null ? pcf.getRemotefile() == null : this.remotefile.equals(pcf.getRemotefile())); 
		}
		return result;
	}
	
	public int hashCode() {
		hash = 0;
		if (packagefile != null) hash = packagefile.hashCode();
		if (remotefile != null) hash += remotefile.hashCode();
		for(int i=0; i<sub.size(); i++){
			PackageSub str = (PackageSub)sub.get(i);
			// Settings at even indices are subtracted and odd ones added, so order matters: hashes
			// 5 then 7 give -5+7=2.
			hash += str.hashCode()*(i%2 == 0 ? -1 : 1);
		}

		return hash;
	}
	
}
