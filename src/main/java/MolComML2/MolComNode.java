package MolComML2;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * An element of a MolComML document, or one of its attributes.
 */
public class MolComNode {

	private Node node;

	public MolComNode(Node node) {
		this.node = node;
	}

	Node getNode() {
		return node;
	}

	/**
	 * Every element under this one with the given name, in document order.
	 */
	public ArrayList<MolComNode> getNodeListByName(String name) {
		ArrayList<MolComNode> list = new ArrayList<MolComNode>();
		// Only valid on an element; called on an attribute, the cast throws. Descendants at any
		// depth are returned, not the element itself.
		NodeList nodes = ((Element) node).getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add(new MolComNode(nodes.item(i)));
		}
		return list;
	}

	/**
	 * The first element under this one with the given name, or null.
	 */
	public MolComNode searchNodeByName(String name) {
		ArrayList<MolComNode> list = getNodeListByName(name);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The first element under this one whose attribute has the given value, or null.
	 */
	public MolComNode searchChildNodeByValue(String attribute, String value) {
		// "*" matches every descendant element, not only direct children.
		return searchNodeByValue(getNodeListByName("*"), attribute, value);
	}

	/**
	 * The attribute of this element with the given name, or null.
	 */
	public MolComNode searchAttributeByName(String name) {
		// Non-element nodes have no attribute map, so they yield null.
		Node a = node.getAttributes() == null ? null : node.getAttributes().getNamedItem(name);
		return a == null ? null : new MolComNode(a);
	}

	/**
	 * The value of an attribute, or the text of an element.
	 */
	public String getValue() {
		// Element text includes that of all descendants and is trimmed; attribute values are not
		// trimmed.
		return node.getNodeType() == Node.ATTRIBUTE_NODE ? node.getNodeValue() : node.getTextContent().trim();
	}

	/**
	 * The first node of the list whose attribute has the given value, or null.
	 */
	public static MolComNode searchNodeByValue(ArrayList<MolComNode> list, String attribute, String value) {
		for (MolComNode n : list) {
			MolComNode a = n.searchAttributeByName(attribute);
			// Exact, case-sensitive match.
			if (a != null && a.getValue().equals(value)) {
				return n;
			}
		}
		return null;
	}
}
