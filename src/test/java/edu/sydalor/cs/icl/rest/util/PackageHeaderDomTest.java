/*
 * Fills every part of a PackageHeader, renders it with getDocumentNode into an empty DOM under one
 * namespace, and reads values back through namespace-aware lookups. Attributes are looked up in
 * that namespace too.
 */
package edu.sydalor.cs.icl.rest.util;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A package header with its config file, source, action and application settings as one DOM node. */
class PackageHeaderDomTest {
    static final String NS = "urn:rest:package";

    @Test
    void headerBuildsItsDomNode() throws Exception {
        PackageHeader h = new PackageHeader();
        h.setTitle("A rather long package title here", null);
        h.setBase("pkg");
        h.setVersion("1.2");
        h.setDescription("First.   Second  part");
        h.setLicense("GPL");
        h.setForceLicenceAccept(true);
        PackageConfigFile cfg = new PackageConfigFile();
        cfg.setPackagefile("etc/app.conf");
        cfg.setRemotefile("/etc/app.conf");
        cfg.setSub(new PackageSub("PORT", "8080"));
        h.setConfigfiles(cfg);
        h.setPackagesrc(new PackageSrc(new URI("http://localhost/pkg.tgz")));
        h.setActions(new PackageAction[] {new PackageAction("restart", new PackageCommand[] {new PackageCommand("make restart")})});
        ApplicationAttributes attrs = new ApplicationAttributes("installer");
        attrs.setAttribute("advanced", "true");
        h.setAppAttrs(attrs, PackageHeader.INSTALLER);

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element e = (Element) h.getDocumentNode(doc, NS);
        // The title keeps its first 25 characters, 'A rather long package tit', followed by '...'.
        assertEquals("A rather long package tit...", h.getShortTitle());
        // The three spaces after 'First.' are expected to become two, and the two before 'part' to
        // become one.
        assertEquals("First.  Second part", text(e, "description"));
        // toString joins base and version with nothing between: 'pkg' and '1.2' give 'pkg1.2'.
        assertEquals("pkg1.2", h.toString());
        assertEquals("true", ((Element) e.getElementsByTagNameNS(NS, "license").item(0)).getAttributeNS(NS, "forceaccept"));
        Element c = (Element) e.getElementsByTagNameNS(NS, "configfile").item(0);
        assertEquals("/etc/app.conf", c.getAttributeNS(NS, "remotefile"));
        assertEquals("8080", text(c, "sub"));
        assertEquals("http://localhost/pkg.tgz", text(e, "packagesrc"));
        assertEquals("make restart", text(e, "command"));
        assertEquals("true", ((Element) e.getElementsByTagNameNS(NS, "application").item(0)).getAttributeNS(NS, "advanced"));
    }

    static String text(Element e, String tag) {
        // Returns the text of the first element with the tag anywhere below e. item(0) is null
        // when none exists, and the call then throws NullPointerException.
        return e.getElementsByTagNameNS(NS, tag).item(0).getTextContent();
    }
}
