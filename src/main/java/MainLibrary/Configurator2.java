/*
 * Fills a ConfiguratorModel and a ConfigWrapper from an XML settings file: the constructor picks
 * the file and parses it with DOM, then read walks the root's direct child elements and handles
 * each attribute by its element's tag. Any failure, parsing or number format, is printed and
 * rethrown as a RuntimeException, so no Manager can be built without readable settings.
 */
package MainLibrary;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the settings file: config.xml in the working directory (or the file named by the system
 * property "config"), else the config.xml shipped with the program.
 */
public class Configurator2 {

	public ConfiguratorModel m = new ConfiguratorModel();
	public ConfigWrapper configWrapper = new ConfigWrapper();

	public Configurator2() {
		// The "config" system property, if set, names the file.
		String fileName = System.getProperty("config", "config.xml");
		try {
			Document doc;
			File file = new File(fileName);
			if (file.exists()) {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			} else {
				// Fallback on the classpath; if the resource is missing the stream is null,
				// parsing fails, and the catch reports it.
				InputStream in = Configurator2.class.getResourceAsStream("/config.xml");
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}
			read(doc.getDocumentElement());
		} catch (Exception e) {
			System.out.println(">>> ERROR reading the settings (Check config.xml): " + e);
			throw new RuntimeException(e);
		}
	}

	private void read(Element root) {
		NodeList list = root.getChildNodes();
		// Only direct children count, and elements with other tags are ignored; if two elements
		// set the same attribute, the later one wins.
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) list.item(i);
			NamedNodeMap attributes = e.getAttributes();
			for (int j = 0; j < attributes.getLength(); j++) {
				String name = attributes.item(j).getNodeName();
				String value = attributes.item(j).getNodeValue();
				// The tag is checked per attribute, so each attribute of an element goes to that
				// element's handler.
				switch (e.getTagName()) {
					case "simulation":
						setScalar(name, value);
						break;
					case "octree":
						if (name.equals("nodeTreeLimit")) {
							m.nodeTreeLimit = Integer.parseInt(value);
						} else if (name.equals("nodeSideLimit")) {
							m.nodeSideLimit = Integer.parseInt(value);
						}
						break;
					case "node":
						put(configWrapper.nodeConfig, e, name, value);
						break;
					case "carrier":
						put(configWrapper.carrierConfig, e, name, value);
						break;
					case "receptor":
						put(configWrapper.receptorStateConfig, e, name, value);
						break;
				}
			}
		}
	}

	private void put(HashMap<String, Float> map, Element e, String name, String value) {
		if (!name.equals("type")) {
			// The type attribute is only used in keys: carrier type="1" radius="5" stores 5.0
			// under "1-radius". A value that is not a number throws.
			map.put(e.getAttribute("type") + "-" + name, Float.valueOf(value));
		}
	}

	/**
	 * Attribute names not listed here are ignored.
	 */
	private void setScalar(String name, String value) {
		ConfigWrapper w = configWrapper;
		switch (name) {
			case "u": w.u = Integer.parseInt(value); break;
			case "dt": w._dt = Float.parseFloat(value); break;
			case "ddt": w.ddt = Float.parseFloat(value); break;
			case "timeUnit": w.timeUnit = Long.parseLong(value); break;
			case "exportTimeLength": w.exportTimeLength = Long.parseLong(value); break;
			case "viscosity": w.viscosity = Float.parseFloat(value); break;
			case "T": w.T = Float.parseFloat(value); break;
			case "printTimeOnScreen": w.printTimeOnScreen = Integer.parseInt(value); break;
			case "dbAddress": w.dbAddress = value; break;
			case "dbPort": w.dbPort = Integer.parseInt(value); break;
			case "dbUser": w.dbUser = value; break;
			case "dbPassword": w.dbPassword = value; break;
			case "dbName": w.dbName = value; break;
		}
	}
}
