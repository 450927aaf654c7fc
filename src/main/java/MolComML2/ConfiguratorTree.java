package MolComML2;

import javax.xml.parsers.DocumentBuilderFactory;

import java.io.File;

/**
 * The MolComML document of a run, read once into a tree of MolComNode.
 */
public class ConfiguratorTree {

	/** The document to read; the start sets it. */
	public static String fileName = "molcomml.xml";
	public static MolComNode xmlRootNode = null;

	/**
	 * Reads the document, the first time.
	 */
	public static synchronized void getConfigurator() {
		if (xmlRootNode == null) {
			try {
				xmlRootNode = new MolComNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName)).getDocumentElement());
			} catch (Exception e) {
				System.out.println(">>>  ERROR reading the MolComML file " + fileName + ": " + e);
				throw new RuntimeException(e);
			}
		}
	}
}
