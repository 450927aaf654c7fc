/*
 * Runs the simulator from a MolComML document and checks what it prints and writes, then reads
 * small documents to test the tree searches and the rescaling of units. read writes the xml to a
 * temporary file, points the static ConfiguratorTree.fileName at it and clears the static root
 * before calling getConfigurator, which fills that root from the file. The missing-timestep test
 * starts the Launcher in a child JVM and checks its exit code and combined output.
 */
package simulator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MolComML2.ConfiguratorTree;
import MolComML2.MolComNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs described by a MolComML document, and the reading of the document.
 */
class MolComMLTest {

	/**
	 * JUnit supplies a fresh temporary directory, removed after the test, for the documents
	 * written below.
	 */
	@TempDir
	Path dir;

	/**
	 * The root of the document xml, read as a run reads its document.
	 */
	MolComNode read(String xml) throws Exception {
		Path file = dir.resolve("doc.xml");
		Files.write(file, xml.getBytes());
		// Both fields are static and shared across the JVM, so each parse resets them first.
		ConfiguratorTree.fileName = file.toString();
		ConfiguratorTree.xmlRootNode = null;
		ConfiguratorTree.getConfigurator();
		return ConfiguratorTree.xmlRootNode;
	}

	@Test
	void shippedDocumentSendsTheMessageToTheReceiver() throws Exception {
		iManager[] m = new iManager[1];
		// Runs the shipped scenario for 1000 steps with TXT output; the manager leaves the lambda
		// through the array, and quietly returns the console text.
		String console = BloodFlowTest.quietly(() -> m[0] = Launcher.run(new String[] {"MolComML", "-steps1000", "-outTXT"}));
		// the timestep, 500 ps, in the simulator's nanoseconds
		assertEquals(0.5f, m[0].get_dt());
		assertTrue(console.contains(">>> Node RADIUS: 5.0 [nm]") && console.contains(">>> Node RADIUS: 4.0 [nm]"), console);
		// after the 5 ns of its action, a burst for each symbol of the message, 10 ns apart
		assertTrue(console.contains("[RELEASE BURST OF CARRIERS: (50) ]  @  10") && console.contains("[RELEASE BURST OF CARRIERS: (100) ]  @  31"), console);
		// The first child of the root domain is the cube holding the nodes; its transmitter must
		// be idle again and its receiver must have counted carriers.
		CubicDomain cube = (CubicDomain) m[0].rootDomain.getAllChildDomains().get(0);
		assertTrue(BloodFlowTest.all(cube, MolcomML_TX_Punctiform.class).get(0).getState() instanceof MolComML_IdleState);
		MolComML_Node rx = BloodFlowTest.all(cube, MolComML_Node.class).get(0);
		assertTrue(rx.informationCount > 0);
		// The receiver's count appears in export_id as Assimilationsv=<count>.
		assertTrue(FreeDiffusionTest.read("export_id").contains("Assimilationsv=" + rx.informationCount));
		// Read from the working directory; split gives one piece more than there are matches,
		// hence the -1 when counting 20 receptors referring to NE02-1.
		String n3sim = new String(Files.readAllBytes(Path.of("N3SIM_molcomml.xml")));
		assertEquals(20, n3sim.split("<receptor refNetElement=\"NE02-1\"").length - 1);
	}

	@Test
	void withoutTheTimestepTheRunStops() throws Exception {
		// Removes each line that holds "timestep" in quotes from the bundled document, so no
		// timestep parameter is left.
		String doc = new String(getClass().getResourceAsStream("/molcomml.xml").readAllBytes()).replaceAll(".*\"timestep\".*\n", "");
		Path file = dir.resolve("no-timestep.xml");
		Files.write(file, doc.getBytes());
		// A child JVM on the same class path runs the Launcher on that file for 10 steps, with
		// stderr merged into stdout.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				"simulator.Launcher", "MolComML", "-file" + file, "-steps10").redirectErrorStream(true).start();
		String out = new BufferedReader(new InputStreamReader(p.getInputStream())).lines().collect(Collectors.joining("\n"));
		// The exit code is 0 even here, so the stop shows only in the error line and the absence
		// of any timestep line.
		assertEquals(0, p.waitFor());
		assertTrue(out.contains(">>>  ERROR: Required *timestep* parameter has not found on the MolComML file."), out);
		assertTrue(!out.contains("[TimeStep:"));
	}

	@Test
	void treeSearchesLookAtEveryDescendant() throws Exception {
		// B is nested inside A, so getNodeListByName yields A, B, C in document order, reaching
		// below the direct children.
		MolComNode root = read("<molcomml><list><item id=\"A\" name=\"first\"><item id=\"B\" name=\"deep\"/></item><item id=\"C\" name=\"last\"/></list></molcomml>");
		List<String> ids = new ArrayList<String>();
		for (MolComNode n : root.getNodeListByName("item")) {
			ids.add(n.searchAttributeByName("id").getValue());
		}
		assertEquals(List.of("A", "B", "C"), ids);
		// searchNodeByName gives the first match in that order; missing nodes, values or
		// attributes give null below.
		assertEquals("A", root.searchNodeByName("item").searchAttributeByName("id").getValue());
		assertNull(root.searchNodeByName("none"));
		assertEquals("B", root.searchNodeByName("list").searchChildNodeByValue("name", "deep").searchAttributeByName("id").getValue());
		assertNull(root.searchChildNodeByValue("name", "none"));
		assertNull(root.searchNodeByName("item").searchAttributeByName("none"));
		assertEquals("C", MolComNode.searchNodeByValue(root.getNodeListByName("item"), "name", "last").searchAttributeByName("id").getValue());
		assertNull(MolComNode.searchNodeByValue(root.getNodeListByName("item"), "name", "none"));
	}

	@Test
	void timestepAndPositionsAreRescaledToTheSimulatorsUnit() throws Exception {
		// Scale -6 against nanoseconds is a factor of 1000: timestep 5 becomes 5000, and positions
		// 1.5, 2, 0.25 become 1500, 2000, 250.
		MolComNode root = read("<molcomml><listOfUnit><unit id=\"UN01\" scale=\"-6\"/></listOfUnit><listOfConfigurationParameter>"
				+ "<parameter name=\"timestep\" value=\"5\" refUnit=\"UN01\"/></listOfConfigurationParameter>"
				+ "<position x=\"1.5\" y=\"2\" z=\"0.25\" refUnit=\"UN01\"/></molcomml>");
		// 5 us in nanoseconds
		iManager m = new iManager(new MolComML_Model(), null, null, false, root);
		assertEquals(5000f, m.get_dt());
		// timeUnit takes the same rescaled value as dt.
		assertEquals(5000, m.configWrapper.timeUnit);
		assertArrayEquals(new float[] {1500, 2000, 250}, MolComML_Model.position(root.searchNodeByName("position")));
	}
}
