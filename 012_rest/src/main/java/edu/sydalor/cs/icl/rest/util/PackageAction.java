package edu.sydalor.cs.icl.rest.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A named action of a package (PackageHeader.getActions) and its commands, written out as an
 * "action" element.
 */
public class PackageAction {

	protected String name;
	protected PackageCommand[] commands;

	public PackageAction(String name, PackageCommand[] commands) {
		this.name = name;
		this.commands = commands;
	}

	public Node getDocumentNode(Document doc, String namespace) {
		Element action = doc.createElementNS(namespace, "action");
		action.setAttributeNS(namespace, "name", name);
		for (int i = 0; i < commands.length; i++)
			action.appendChild(commands[i].getDocumentNode(doc, namespace));
		return action;
	}
}
