/*
 * Calcium version of a receptor. It reports the shared CalciumObserver instance as its observer
 * and passes each carrier download on to its node, together with itself. It can also place a small
 * white box at its absolute position in the 3D engine's world.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.EventHandlerForReceptors;
import MainLibrary.LigandObserver;
import MainLibrary.NodeObj;
import MainLibrary.Receptor;

import com.threed.jpct.Object3D;
import com.threed.jpct.Primitives;
import com.threed.jpct.SimpleVector;

import engine.Engine3D;

import java.awt.Color;
import java.util.Map;

public class CalciumReceptor extends Receptor {

		public int assimilatedInfo = 0;

		// ///////////////////////////////////////////////////////////////////
		//
		//
		// CONSTRUCTORS
		//
		//
		// ///////////////////////////////////////////////////////////////////

		/**
		 * Constructor for the class CalciumReceptor
		 */
		public CalciumReceptor(NodeObj node, boolean canDownload, float[] center, float theta, float phi, short radius, int receptorType, EventHandlerForReceptors eventHandler) {
			super(node, canDownload, center, theta, phi, radius, receptorType, eventHandler);
		}

		@Override
		public LigandObserver getMyObserver() {
			// The same singleton observer is returned for every calcium receptor.
			return CalciumObserver.getInstance();
		}

		@Override
		public void finalize() {
			super.finalize();
		}

		/**
		 * @see MainLibrary.IManageable#export()
		 */
		@Override
		public Map<Object, Object> export() {
			return null;
		}

		/**
		 * The box is built before it is translated to the absolute coordinates. The parent's
		 * manager engine must be an Engine3D or the cast fails. compileAndStrip runs last, once
		 * the object is already in the world.
		 */
		public void drawSmallPoint(AbstractDomain parent) {

			SimpleVector position= new SimpleVector(getAbsoluteCoords());
			Object3D obj3D=null;

			obj3D = Primitives.getBox(15.0f,1.0f);

			obj3D.setCulling(false);
			obj3D.setAdditionalColor(Color.WHITE);
			obj3D.setEnvmapped(true);
			obj3D.build();

			obj3D.translate(position);

			Engine3D engine3d = (Engine3D) parent.getManager().engine;
			engine3d.world.addObject(obj3D);
			obj3D.compileAndStrip();
		}

	public String assignName() {
		return "CalciumReceptor";
	}

	public void downloadCarrier(CarrierObj c) {
		// The node does the actual download and gets this receptor along with the carrier.
		node.downloadInfoFrom(c, this);
	}

}
