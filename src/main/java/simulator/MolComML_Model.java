package simulator;

import MainLibrary.LigandObserver;

import MolComML2.ConfiguratorTree;
import MolComML2.MolComNode;

import java.util.ArrayList;

/**
 * A run described by a MolComML document, which the start reads into ConfiguratorTree: a cube
 * 2000 nm wide centred at (1000, 1000, 1000), whose bounds destroy the carriers reaching them, and
 * in it a node for each networkElement of type "transmitter" (MolcomML_TX_Punctiform) or
 * "receiver" (MolComML_Node). The node is built from that element (the general one, with its
 * initialization and its position) and the networkElement its refID names (the child one, with
 * its size and interface).
 */
public class MolComML_Model extends DiffusionModel {

	/** The MolComML document: a file, else the document of that name shipped with the program */
	public String file = "molcomml.xml";

	@Override
	public void networkCreation() {
		float[] center = {1000, 1000, 1000};
		CubicDomain cd = new CubicDomain(getManager().rootDomain, new DiffusionModel(getManager().rootDomain), new TCPLike_CubicStrategy(0), true, false, 1000, center, false);

		// the nodes take their properties from the document, not from the node settings
		int nodeNumberType = -1;

		ConfiguratorTree.getConfigurator();
		MolComNode listOfNE = ConfiguratorTree.xmlRootNode.searchNodeByName("listOfNetworkElement");
		for (MolComNode general : listOfNE.getNodeListByName("networkElement")) {
			// the child elements and the molecules have no type
			MolComNode type = general.searchAttributeByName("type");
			if (type == null) {
				continue;
			}
			MolComNode child = listOfNE.searchChildNodeByValue("id", general.searchAttributeByName("refID").getValue());
			float[] p = position(general.searchNodeByName("position"));
			switch (type.getValue()) {
				case "transmitter":
					new MolcomML_TX_Punctiform(cd, p[0], p[1], p[2], nodeNumberType, new ArrayList<LigandObserver>(), general, child);
					break;
				case "receiver":
					MolComNode size = child.searchNodeByName("size");
					new MolComML_Node(cd, p[0], p[1], p[2], nodeNumberType, new ArrayList<LigandObserver>(), general, child,
							size.searchAttributeByName("refUnit").getValue(), size.searchAttributeByName("unit").getValue());
					break;
			}
		}
	}

	/**
	 * The x, y and z of a position element, from its unit to nanometres.
	 */
	static float[] position(MolComNode position) {
		MolComNode unit = ConfiguratorTree.xmlRootNode.searchNodeByName("listOfUnit").searchChildNodeByValue("id", position.searchAttributeByName("refUnit").getValue());
		float scale = (float) Math.pow(10, Integer.parseInt(unit.searchAttributeByName("scale").getValue()) + 9);
		float[] p = new float[3];
		String[] axes = {"x", "y", "z"};
		for (int i = 0; i < 3; i++) {
			p[i] = Float.parseFloat(position.searchAttributeByName(axes[i]).getValue()) * scale;
		}
		return p;
	}
}
