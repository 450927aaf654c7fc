package MolComML2;

import org.w3c.dom.Element;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;

/**
 * The MolComML document of a run, read once into a tree of MolComNode.
 */
public class ConfiguratorTree {

	/** The document to read; Launcher sets it. */
	public static String fileName = "molcomml.xml";
	public static MolComNode xmlRootNode = null;

	/**
	 * Reads the document, the first time.
	 */
	public static synchronized void getConfigurator() {
		// Read once only; setting fileName after the first call has no effect on the tree.
		if (xmlRootNode == null) {
			try {
				// without such a file, the document of that name shipped with the program
				File file = new File(fileName);
				// A file in the working directory wins over the classpath resource of the same
				// name.
				URL url = file.exists() ? file.toURI().toURL() : ConfiguratorTree.class.getResource("/" + fileName);
				if (url == null) {
					throw new FileNotFoundException(fileName);
				}
				xmlRootNode = new MolComNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.toString()).getDocumentElement());
			} catch (Exception e) {
				// The tree stays null, so a later call tries to read again.
				System.out.println(">>>  ERROR reading the MolComML file " + fileName + ": " + e);
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Writes the positions of a node's receptors under the element (named elementName, with the
	 * id interfaceID) of the network element refIDNetElement, one "receptor" element each, and
	 * saves the document as N3SIM_<file>.
	 */
	public static synchronized void exportReceptorsForN3SIM(String elementName, String refIDNetElement, String interfaceID, ArrayList<Float[]> positions,
			String unit, String refUnit, String refShape) {
		getConfigurator();
		// Searches elements at any depth; the first one with a matching id is taken.
		MolComNode target = MolComNode.searchNodeByValue(xmlRootNode.getNodeListByName(elementName), "id", interfaceID);
		if (target == null) {
			System.out.println(">>>  " + elementName + " " + interfaceID + " not found: receptors of " + refIDNetElement + " not exported");
			return;
		}
		Element e = (Element) target.getNode();
		// The receptors go into the document held in memory, so a later export also writes those
		// of earlier calls.
		for (Float[] p : positions) {
			Element r = e.getOwnerDocument().createElement("receptor");
			r.setAttribute("refNetElement", refIDNetElement);
			// Each position needs at least three entries; a null entry is written as "null".
			r.setAttribute("x", "" + p[0]);
			r.setAttribute("y", "" + p[1]);
			r.setAttribute("z", "" + p[2]);
			r.setAttribute("unit", unit);
			r.setAttribute("refUnit", refUnit);
			r.setAttribute("refShape", refShape);
			e.appendChild(r);
		}
		try {
			File in = new File(fileName);
			// Written to the working directory under the file's base name, even when the document
			// came from the classpath.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(e.getOwnerDocument()), new StreamResult(new File("N3SIM_" + in.getName())));
		} catch (Exception ex) {
			// A write failure is only printed; the receptors stay in memory.
			System.out.println(">>>  ERROR writing the receptors for N3SIM: " + ex);
		}
	}
}
