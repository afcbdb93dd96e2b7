package edu.sydalor.cs.icl.rest.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One submission setting of a config file (PackageConfigFile): a name and its value, written out
 * as a "sub" element.
 */
public class PackageSub implements Cloneable {

	protected String name;
	protected String value;

	public PackageSub(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Node getDocumentNode(Document doc, String namespace) {
		Element sub = doc.createElementNS(namespace, "sub");
		sub.setAttributeNS(namespace, "name", name);
		sub.appendChild(doc.createTextNode(value));
		return sub;
	}

	public Object clone() {
		return new PackageSub(name, value);
	}

	public boolean equals(Object o) {
		return o instanceof PackageSub && ((PackageSub) o).name.equals(name) && ((PackageSub) o).value.equals(value);
	}

	public int hashCode() {
		return name.hashCode() * 31 + value.hashCode();
	}
}
