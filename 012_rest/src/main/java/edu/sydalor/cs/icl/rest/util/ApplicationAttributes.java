package edu.sydalor.cs.icl.rest.util;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Settings of a package for one ReST application (PackageHeader.INSTALLER, EXPLORER or MONITOR),
 * written out as an "application" element with one attribute per setting.
 */
public class ApplicationAttributes {

	protected String application;
	protected Hashtable attributes = new Hashtable();

	public ApplicationAttributes(String application) {
		this.application = application;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public Node getDocumentNode(Document doc, String namespace) {
		Element app = doc.createElementNS(namespace, "application");
		app.setAttributeNS(namespace, "name", application);
		for (Enumeration e = attributes.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			app.setAttributeNS(namespace, key, (String) attributes.get(key));
		}
		return app;
	}
}
