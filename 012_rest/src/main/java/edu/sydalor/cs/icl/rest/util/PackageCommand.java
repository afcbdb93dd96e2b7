package edu.sydalor.cs.icl.rest.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One shell command of a package section (see PackageInfo) or of an action, written out as a
 * "command" element.
 */
public class PackageCommand {

	protected String command;

	public PackageCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public Node getDocumentNode(Document doc, String namespace) {
		Element item = doc.createElementNS(namespace, "command");
		item.appendChild(doc.createTextNode(command));
		return item;
	}
}
