package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.NanoObj;

/**
 * SPECIALIZED STRATEGY FOR OBJECT ON CUBIC BOUNDARIES
 *
 * Objects to be relocated inside the domain are destroyed instead.
 */
public class TCPLike_CubicStrategy extends CubicStrategy {

    public TCPLike_CubicStrategy(int type) {
        super(type);
    }

    @Override
    public void relocateInnerObjs(NanoObj toRelocate, AbstractDomain domain) {
        
        
        // Instead of being moved back inside the cube, the object is destroyed.
        toRelocate.kill();
    }
}
