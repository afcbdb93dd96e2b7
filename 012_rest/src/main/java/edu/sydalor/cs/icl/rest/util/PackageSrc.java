package edu.sydalor.cs.icl.rest.util;

import java.net.URI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A source of a package: where it is fetched from, written out as a "packagesrc" element.
 */
public class PackageSrc {

	protected URI uri;

	public PackageSrc(URI uri) {
		this.uri = uri;
	}

	public Node getDocumentNode(Document doc, String namespace) {
		Element item = doc.createElementNS(namespace, "packagesrc");
		item.appendChild(doc.createTextNode(uri.toString()));
		return item;
	}
}
