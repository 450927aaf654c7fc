package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.LigandObserver;
import MainLibrary.NoMotion;
import MainLibrary.NodeObj;
import MainLibrary.Receptor;

import MolComML2.ConfiguratorTree;
import MolComML2.MolComNode;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Punctiform NODE MolComML - Transmitter only
 * Carriers escape from the node to Free Spaces
 * This node is simulated as static object -> it always sojurns on a fixed position.

 *************************************************************** */
public class MolcomML_TX_Punctiform extends NodeObj {

    /**
     * This generator is used only for the affinity draws in handle. Emission directions use rand.
     */
    Random rrand = new Random();

    float[] oldCenter = {0.0f, 0.0f, 0.0f};

    /** Time step defined in the MolcomML configuration file */
    float dt = 1.0f;
    
    /** Absolute base 10 power scale of the unit time step dt: if dt=1 and dt_scaleUnitValue = -6, dt will be  equal to 10^-6 seconds
     * Useful to calculate the time step ratio.
     */
    float dt_scaleUnitValue = -9;
    
    /** Mass of the carriers */
    public float cmass = 1e-10f;

    /** Radius of the carriers */
    public float cradius = 2;

    /** Time-To-Live or life of a carrier */
    public int cttl = 100000000;

    public String parentInterfaceType = "";    
    /** MolcomML signal RefID string */
    public String signalRefID = "";

    /**
     * Lengths are stored in nanometres: a unit of scale s becomes 10^s / 10^-9. For example, scale
     * -6 gives 1000, so a radius of 2 becomes 2000 nm.
     */
    float nanoscale = (float) Math.pow(10, -9);

    /** Count the number of carriers generated  */
    private long carrierCreated = 0;

    /** Array containing all signals references */
    private ArrayList<HashMap<String, String>> signalsList = new ArrayList<HashMap<String, String>>();

    /** Array containing all messages */
    private ArrayList<HashMap<String, String>> messagesList = new ArrayList<HashMap<String, String>>();

    private ArrayList<MolComML_Symbol> symbolObjList = new ArrayList<MolComML_Symbol>();
    
    private ArrayList<MolComML_Symbol> messageObjList = new ArrayList<MolComML_Symbol>();
    private int messageIndex = 0;
    private int signalIndex = 0;

    private int waitingTime = 0;
    
    /** Virtual Receptor list
     * Very useful to decide if an incoming carrier should be internalized or not by
     * the agent
    */
    private ArrayList<MolComML_Virtual_Receptor> virtualReceptorList = new ArrayList<MolComML_Virtual_Receptor>();

    
    /**
     * MolComML Punctiform Transmitter
     * @param generalNE contains all the informations related to the Network Element (NE) type and relative structure
     * @param childNE contains some additional informations about known the NetworkElement with refID
     */
    public MolcomML_TX_Punctiform(AbstractDomain domain, float x, float y, float z, int nodeNumberType, List<LigandObserver> observer, MolComNode generalNE, MolComNode childNE) {
        super(domain, x, y, z, nodeNumberType, observer);

        /** Reference to the nanosimulator configurator file */
        ConfiguratorTree.getConfigurator();        

        /** Search for the *time step* parameter in the MolComML configuration file */
        ArrayList<MolComNode> configParams = ConfiguratorTree.xmlRootNode.getNodeListByName("listOfConfigurationParameter");
        MolComNode timestep = null;
        // Only the first listOfConfigurationParameter is searched for the timestep.
        if (configParams.size() > 0) {
            timestep = configParams.get(0).searchChildNodeByValue("name", "timestep");
        }
        // The time step is mandatory. Without it the process ends here with exit status 1.
        if (timestep == null) {
            System.out.println("\n" + ">>>  ERROR: Required *timestep* parameter has not found on the MolComML file."
                    + "\n>>>  Check your configuration file, please ");
     
            System.exit(1);
        }
        // dt and its unit scale together give the real step length, dt·10^dt_scaleUnitValue
        // seconds. This is the divisor of every time conversion below.
        dt = Float.parseFloat(timestep.searchAttributeByName("value").getValue());
        String dt_refUnit = timestep.searchAttributeByName("refUnit").getValue();

        /** Get the scale of the base 10 power of the dt */
        ConfiguratorTree.getConfigurator();
        MolComNode dt_scaleUnit = ConfiguratorTree.xmlRootNode.searchChildNodeByValue("id", dt_refUnit);
        dt_scaleUnitValue = Float.parseFloat(dt_scaleUnit.searchAttributeByName("scale").getValue());        
                
        this.setColor(new Color(255, 216, 0));
        /** Parse the NetworkElement TREE encapsulated by the program (ConfiguratorTree) 
         * The informations about this Network Element (NE) have been loaded by the
         * ConfiguratorTree and stored into its tree (ConfiguratorTree.xmlRootNode).
         */

        childNE.searchAttributeByName("name").getValue();
        /* Node Size:
         - only the radius model is handled
         */
        String nodeSize = childNE.searchNodeByName("size").searchAttributeByName("name").getValue();
        String neRefUnitChild = childNE.searchNodeByName("size").searchAttributeByName("refUnit").getValue();

        // The radius stays 0 unless the size model is radius.
        float nRadius = 0.0f;
        if (nodeSize.equals("radius")) {
            ConfiguratorTree.getConfigurator();
            MolComNode neUnit = ConfiguratorTree.xmlRootNode.searchNodeByName("listOfUnit").searchChildNodeByValue("id", neRefUnitChild);

            // Unlike the time scales, this scale is parsed as an integer, so a fractional value
            // throws NumberFormatException.
            float scale = (float) (Math.pow(10, Integer.parseInt(neUnit.searchAttributeByName("scale").getValue())) / nanoscale);
            nRadius = Float.parseFloat(childNE.searchNodeByName("size").searchAttributeByName("value").getValue());
            nRadius *= scale;
        }

        this.setRadius(nRadius);

        /** If the 3D mode is not activated, there are no chances to execute the next code */
        if (getManager().is3DEnable) {
            getManager().engine.changeWrapper3D(this);
        }
        generalNE.searchAttributeByName("refID").getValue();

        /** Extract initial state configuration */
        String neInitState = generalNE.searchNodeByName("initialization").searchAttributeByName("refID").getValue();
        
        MolComNode state = null;
        ConfiguratorTree.getConfigurator();
        // The initialization refID names a state in listOfState, and that state's name picks the
        // state object.
        state = ConfiguratorTree.xmlRootNode.searchNodeByName("listOfState").searchChildNodeByValue("id", neInitState);
        String initialState = state.searchAttributeByName("name").getValue();

        // Any other state name leaves the state unset. The protocol lookup below still reads the
        // state node.
        switch (initialState) {
            case "idle":
                this.setState(new MolComML_IdleState(this, state));
                break;
            case "transmission":
                this.setState(new MolComML_TransmissionState(this, state));
                break;
        }

        /** Retrieve the network element layer (PHY/NHY/APP)
         * to obtain the available protocol stacks
         */
        ArrayList<MolComNode> protocolLayers = new ArrayList<MolComNode>();
        MolComNode protocol = state.searchNodeByName("protocol");
        if (protocol != null) {
            protocol.searchAttributeByName("name").getValue();
            String protRefID = protocol.searchAttributeByName("refID").getValue();
            ConfiguratorTree.getConfigurator();
            MolComNode nodeProtocol = ConfiguratorTree.xmlRootNode.searchNodeByName("listOfProtocolStack").searchChildNodeByValue("id", protRefID);
            protocolLayers = nodeProtocol.getNodeListByName("layer");
        }

        // Layer order matters. Level 2 resolves symbol ids against the symbols read from level 1,
        // so a message layer listed before its symbol layer finds none and its symbols are
        // dropped. Other levels are ignored.
        for (MolComNode nn : protocolLayers) {
            String level = nn.searchAttributeByName("level").getValue();
            switch (level) {
                case "1":
                    /* Physical - PHY
                     Here we read the symbols of the protocol
                     */
                    getSymbolsFromProtocol(nn);
                    break;
                case "2":
                    /* Network - NHY 
                     Here we read the messages of the protocol
                     */
                    getMessagesFromProtocol(nn);
                    break;
            }

        }

        /* GET INTERFACES */
        childNE.searchNodeByName("interface").searchAttributeByName("type").getValue();
        String interfaceRefID = childNE.searchNodeByName("interface").searchAttributeByName("refID").getValue();
        childNE.searchNodeByName("interface").searchAttributeByName("value").getValue();
        ConfiguratorTree.getConfigurator();
        MolComNode listOfCI = ConfiguratorTree.xmlRootNode.searchNodeByName("listOfCommunicationInterface");
        ConfiguratorTree.getConfigurator();
        MolComNode childInterface = ConfiguratorTree.xmlRootNode.searchNodeByName("listOfCommunicationInterface").searchChildNodeByValue("id", interfaceRefID);
        // The interface named by childOf among the CommunicationInterface nodes supplies
        // parentInterfaceType.
        MolComNode parentInterface = MolComNode.searchNodeByValue(listOfCI.getNodeListByName("CommunicationInterface"), "id", childInterface.searchAttributeByName("childOf").getValue());
        parentInterfaceType = parentInterface.searchAttributeByName("type").getValue();

        childInterface.searchNodeByName("outbound").searchAttributeByName("enabled").getValue();
        ArrayList<MolComNode> signalList = childInterface.searchNodeByName("outbound").getNodeListByName("signal");

        // Only the first outbound signal is configured; the rest are ignored.
        if (signalList.size() > 0) {
            MolComNode ss = signalList.get(0);
            String refID = ss.searchAttributeByName("refID").getValue();
            ss.searchAttributeByName("type").getValue();
            String time = ss.searchAttributeByName("time").getValue();
            String refUnit = ss.searchAttributeByName("refUnit").getValue();
            String affinity = ss.searchAttributeByName("affinity").getValue();
            String internalizedSignal = ss.searchAttributeByName("internalizeSignal").getValue();

            // Only this refID adds a virtual receptor and reads the carrier size. For any other
            // refID no virtual receptor is added, and cradius keeps its default of 2.
            switch (refID) {
                case "NE03-1":

                    // The observer goes into this node's obsList before that list is handed to the
                    // virtual receptor below, so the receptor matches carriers that carry it.
                    obsList.add(MolComML_Carrier_Observer.getInstance());

                    /* Depending on the time scale unit, here I calculate
                     the 'time' of the release signal */
                    ConfiguratorTree.getConfigurator();
                    MolComNode scaleUnit = ConfiguratorTree.xmlRootNode.searchChildNodeByValue("id", refUnit);
                    float scaleUnitValue = Float.parseFloat(scaleUnit.searchAttributeByName("scale").getValue());
                    // Release time in steps, truncated: time·10^scale / (dt·10^dt_scale). For
                    // example, 5 at scale -6 with dt 1 at scale -9 gives 5e-6 / 1e-9 = 5000.
                    int timing = (int) ((Float.parseFloat(time) * Math.pow(10, scaleUnitValue)) / (dt*Math.pow(10, dt_scaleUnitValue)));
                    
                    // Values other than yes and no leave internalization off.
                    boolean internalize = false;
                    if (internalizedSignal.equals("no")) {
                        internalize = false;
                    } else if (internalizedSignal.equals("yes")) {
                        internalize = true;
                    }
                    virtualReceptorList.add(new MolComML_Virtual_Receptor(this, timing, Float.parseFloat(affinity), internalize, obsList));

                    /** Extract other parameters from Node */
                    ConfiguratorTree.getConfigurator();
                    ArrayList<MolComNode> listOfNE = ConfiguratorTree.xmlRootNode.getNodeListByName("listOfNetworkElement");
                    MolComNode carrierNE = null;
                    // The first listOfNetworkElement holding refID decides carrierNE.
                    for (int i = 0; i < listOfNE.size() && carrierNE == null; i++) {
                        carrierNE = listOfNE.get(i).searchChildNodeByValue("id", refID);
                    }

                    if (carrierNE != null) {
                        MolComNode carrierSize = carrierNE.searchNodeByName("size");
                        String cSize = carrierSize.searchAttributeByName("name").getValue();
                        String cRadius = carrierSize.searchAttributeByName("value").getValue();
                        String cRefUnit = carrierSize.searchAttributeByName("refUnit").getValue();
                        
                        if (cSize.equals("radius")) {
                            ConfiguratorTree.getConfigurator();
                            MolComNode neUnit = ConfiguratorTree.xmlRootNode.searchNodeByName("listOfUnit").searchChildNodeByValue("id", cRefUnit);
                            // This is the same nanometre conversion as for the node radius.
                            float scale = (float) (Math.pow(10, Integer.parseInt(neUnit.searchAttributeByName("scale").getValue())) / nanoscale);
                            cradius = Float.parseFloat(cRadius);
                            cradius *= scale;
                        }                        
                    }
                    break;
            }
        }

        System.out.println(">>> Node RADIUS: " + nRadius + " [nm]");
        System.out.println();

    }

    /**
     * Called when the node is bumped by a NanoObj
     */
    public void downloadInfoFrom(CarrierObj c) {
        // Every internalized carrier is counted once and destroyed here.
        this.informationCount++;
        c.destroy();
    }

    public void handle(CarrierObj c) {

        // Real receptors take precedence. Virtual receptors are consulted only when the node has
        // none, and with neither the carrier is left untouched.
        if (receptorList.size() > 0) {
            /* Engage a real receptor and decide whether the carrier c is internalized or not */
            super.estabilishContact(c);

        } else if (virtualReceptorList.size() > 0) {
            /* Engage a virtual receptor and decide whether the carrier c is internalized or not */
            boolean download = false;
            // There is no early exit: every matching receptor makes its own draw, so several
            // matches raise the chance of internalization.
            for (MolComML_Virtual_Receptor vr : virtualReceptorList) {
                if (vr.checkIncomingCarrier(c)) {
                    // Affinity 1 accepts without consuming a random number. Otherwise nextFloat in
                    // [0, 1) accepts with a probability about equal to the affinity.
                    if (vr.getAffinity() == 1.0f) {
                        download = true;
                    } else if (rrand.nextFloat() <= vr.getAffinity()) {
                        download = true;
                    }
                }
            }
            // A carrier that no receptor accepts is handed to the domain's mobility model for
            // relocation.
            if (download) {
                // internalize the carrier, download info
                downloadInfoFrom(c);
            } else {
                // release the carrier
                getDomain().getMobilityModel().relocateObjs(c, this);
            }
        }

    }    
    
    /**
     * Extract a list of symbols from the protocol stack descriptor
     * @param nn protocol layer node
     */
    public void getSymbolsFromProtocol(MolComNode nn) {
        ArrayList<MolComNode> symbolList = nn.getNodeListByName("symbol");
        /* symbolList contains a list of symbols
         e.g., 
         <symbol id="CMD">
         <signal id="signal-1" type="STX" refID="SI01" sequenceOrder="1"/>
         
         <symbol id="DATA">
         <signal id="signal-2" type="periodic" refID="SI02" sequenceOrder="1"/>                    
         <signal id="signal-3" type="periodic" refID="SI03" sequenceOrder="2"/>                    
         */

        for (MolComNode ss : symbolList) {
            // One MolComML_Symbol is made per symbol node, holding a single MolComML_Signal built
            // from one signal node, even where the descriptor lists several.
            MolComML_Symbol currentSymbol = new MolComML_Symbol(ss.searchAttributeByName("id").getValue());
            
            /* Get signal value */
            MolComNode signal = ss.searchNodeByName("signal");
            String id = signal.searchAttributeByName("id").getValue();
            String type = signal.searchAttributeByName("type").getValue();
            String refID = signal.searchAttributeByName("refID").getValue();
            String sequenceOrder = signal.searchAttributeByName("sequenceOrder").getValue();
            HashMap<String, String> signalParams = new HashMap<String, String>();
            signalParams.put("id", id);
            signalParams.put("type", type);
            signalParams.put("refID", refID);
            signalParams.put("sequenceOrder", sequenceOrder);
            
            int burst = 0;
            int duration = 0;
            
            /** Search for signal parameters 
             * e.g., 
             * <param type="value" name="burst" value="100" unit="" refUnit="UN01"/>
             * 
             * In our implementation, the duration of a signal is a natural number.
             * Duration = 5 on simulation means that the signal will last for 5 timesim times.
             * Feature: The timesim time is equivalent to the dt expressed in the MolComML configuration file 
            * 
             * Also the final signal value value is its duration, expressed in timesim time steps.
             * Then, the MolComML node in any time will check if has elapsed an interval of time tha corresponds 
             * to the signal duration.
             */
            ArrayList<MolComNode> params = ss.getNodeListByName("param");
            // Params are read from the symbol node. Burst and duration feed the signal, and every
            // param also lands in signalParams.
            for (MolComNode pp : params) {
                String paramType = pp.searchAttributeByName("type").getValue();
                String paramName = pp.searchAttributeByName("name").getValue();
                String paramValue = pp.searchAttributeByName("value").getValue();
                String paramUnit = pp.searchAttributeByName("unit").getValue();
                String paramRefUnit = pp.searchAttributeByName("refUnit").getValue();
                // value stays null for params whose type is not value. A burst or duration param
                // of another type then makes Float.parseFloat throw NullPointerException.
                String value = null;

                /* Here depending on the scale factor of the MolComML reference unit I get 
                 * a value always scaled to the same timesim dt
                 */
                if (paramType.equals("value")) {
                    float duration_timestep = Float.parseFloat(paramValue);
                    // An empty unit means the value is already in time steps. Otherwise it is
                    // converted like the release time: 2 at scale -6 with dt 1 at scale -9 becomes
                    // 2000.
                    if (!paramUnit.isEmpty()) {
                        /* Depending on the time scale unit, here I calculate the 'duration 
                         of the release signal in terms of timesim timestep */
                        ConfiguratorTree.getConfigurator();
                        MolComNode scaleUnit = ConfiguratorTree.xmlRootNode.searchChildNodeByValue("id", paramRefUnit);
                        float scaleUnitValue = Float.parseFloat(scaleUnit.searchAttributeByName("scale").getValue());
                        duration_timestep = (float) ((duration_timestep * Math.pow(10, scaleUnitValue)) / (dt*Math.pow(10, dt_scaleUnitValue)));
                    }
                    value = duration_timestep+"";
                }
                signalParams.put(paramName, value);
                // Truncated toward zero, so 2.9 steps become 2.
                if(paramName.equals("burst")) burst = (int) Float.parseFloat(value);
                if(paramName.equals("duration")) duration = (int) Float.parseFloat(value);
            }
            
            /* Add the new signal and symbol */
            signalsList.add(signalParams);
            currentSymbol.addSignal(new MolComML_Signal(burst, duration));
            this.symbolObjList.add(currentSymbol);
        }        
    }

    /**
     * Extract a list of messages from the protocol stack descriptor
     * @param nn protocol layer node
     */
    public void getMessagesFromProtocol(MolComNode nn) {
        ArrayList<MolComNode> messageList = nn.getNodeListByName("message");
        /* messageList contains a list of messages
         e.g.,
         <message id="ASTRA" name="ASTRA" symbolRef="[CMD DATA]" symbolSequence="[1] [2]"/>
         */
        
        for (MolComNode mm : messageList) {
            String id = mm.searchAttributeByName("id").getValue();
            String name = mm.searchAttributeByName("name").getValue();
            String symbolRef = mm.searchAttributeByName("symbolRef").getValue();
            String symbolSequence = mm.searchAttributeByName("symbolSequence").getValue();
            HashMap<String, String> messageParams = new HashMap<String, String>();
            messageParams.put("id", id);
            messageParams.put("name", name);
            messageParams.put("symbolRef", symbolRef);
            messageParams.put("symbolSequence", symbolSequence);

            /* Add the new message */
            messagesList.add(messageParams);

            // messageObjList is one flat list of symbols for all messages, in document order. Ids
            // with no matching symbol are skipped without notice, and symbolSequence plays no part
            // in the order.
            ArrayList<String> symbols = decodeSymbolSequence(messageParams);
            /** Assign to each symbol of this message, the corresponding symbol object */
            for (String ss : symbols) {
                MolComML_Symbol symbol = getSymbolObj(ss);
                if (symbol != null) {
                    messageObjList.add(symbol);
                }
            }
        }
        
    }

    /**
     * Recover the symbol object from symbols array of MolComML TX node
     * @param ID the id of the symbol to search
     * @return the last symbol with that id, or null if none
     */
    public MolComML_Symbol getSymbolObj(String ID) {
        MolComML_Symbol symb = null;
        for (MolComML_Symbol ss : symbolObjList) {
            if (ss.ID.equals(ID)) {
                symb = ss;
            }
        }
        return symb;
    }

    /**
     * Create an array of symbols from the symbol references reported on messages
     * descriptor: e.g., symbolRef="[CMD DATA]"
     * @param message HashMap of the MolComML Parser decoded mesage
     * @return Array of symbols to be transmitted
     */
    public ArrayList<String> decodeSymbolSequence(HashMap<String, String> message) {
        /** Array list of the symbols signals to be release by the node for the decoded message */
        ArrayList<String> symbols = new ArrayList<String>();

        String seq = message.get("symbolRef");
        // The text between the first [ and the first ] is split on single spaces: "[CMD DATA]"
        // gives CMD and DATA, and "[CMD]" gives CMD alone.
        int start = seq.indexOf("[");
        int separator = seq.indexOf(" ");
        int stop = seq.indexOf("]");
        int end = stop;
        if ((stop) > (separator) && (separator) > 0) end = separator;
        String temp = seq;

        // Add symbols while the stop symbol "]" has not reached in the string
        for (int i = start + 1; i < stop; i++) {
            symbols.add(seq.substring(i, end));

            if (end < stop) {
                temp = seq.substring(end + 1, stop);
            }

            // i jumps to the separator just consumed, so the loop's i++ lands on the first
            // character of the next name.
            i = end;
            end = end + temp.indexOf(" ") + 1;

            // end falls back to stop for the last name, once no space is left.
            if (stop < (end) || temp.indexOf(" ") < 0) end = stop;

        }
        return symbols;
    }

    /**
     * Create the right number of carriers because they contains needed signals
     * to encode information.
     *
     * @param n Number of carriers to be created (in base of the coding method)
     * @return Return the number of carriers created
     */
    public int createCarriers(int n) {
        int createdNow = 0;
        System.out.println(">>> Create Carriers (RADIUS): " + cradius + " [nm]");
        System.out.println();

        // An n of zero or less creates nothing. Each carrier starts at the node centre in the
        // inner domain with Brownian motion, and stays there until emitsWithoutReceptors moves it
        // out.
        while (n > 0) {
            MolComML_Carrier cc = new MolComML_Carrier(getInnerDomain(), this, getCenter()[0], getCenter()[1], getCenter()[2], cmass, cradius, cttl, -1);
            cc.setMotionStrategy(BrownianMotion.getInstance());
            n--;
            createdNow++;
        }
        // carrierCreated accumulates over the node's life, while the return value covers this call
        // only.
        carrierCreated += createdNow;
        return createdNow;
    }

    /**
     * Places every undisposed carrier on a sphere of radius
     * NodeObj Radius + 2 * CarrierObj Radius around the node, with a random
     * direction, and moves it to the outer domain oriented outward.
     */
    public void emitsWithoutReceptors() {
        float theta = 0;
        float fi = 0;

        int undisposedCarriers = getInnerDomain().undisposedCarrierList.size();
        // The loop walks backwards, and the list is cleared only after every carrier has been
        // moved.
        for (int i = undisposedCarriers - 1; i >= 0; i--) {
            if (getDomain() == null) {
                System.out.println();
                System.out.println("*** MolComML_NODE_TX_Punctiform: emitsWithoutReceptors() -> DOMINIOP of NODE = NULL!");
                System.out.println();
            }

            CarrierObj carrier = getInnerDomain().undisposedCarrierList.get(i);
            carrier.removeFromActualDomain();

            // random direction, uniform on the sphere
            fi = (float) (2 * Math.PI * rand.nextFloat());
            theta = (float) Math.acos(2 * rand.nextFloat() - 1);

            double radius = getRadius();

            // The carrier centre is placed one carrier diameter beyond the node surface. A 100 nm
            // node and a 2 nm carrier give 104 nm, leaving a gap of one carrier radius.
            radius += (2f * carrier.getRadius());

            float[] coords = new float[3];

            coords[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
            coords[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
            coords[2] = (float) (radius * Math.cos(theta));

            float nodeCenter[] = this.getCenter();
            float x = coords[0] + nodeCenter[0];
            float y = coords[1] + nodeCenter[1];
            float z = coords[2] + nodeCenter[2];

            getDomain().attachNanoObj(carrier);
            carrier.disposeOnMedium();
            carrier.setCenter(x, y, z);
            // Velocity uses the same angles as the position, so every carrier leaves radially
            // outward.
            carrier.setVelocityComponent(carrier.getVelocityModule(), fi, theta);
        }
        getInnerDomain().undisposedCarrierList.clear();
    }

    /** Node executive cicle */
    @Override
    public void exec() {
        super.exec();
    }

    public void searchNeighbor() {

    }

    @Override
    public void idle() {
    }

    public void encode() {

    }

    /**
     * Release a number of carriers into the medium depending of the signals to be encoded
     */
    public void transmit() {
        // A burst is released only when waitingTime is 0, and the signal duration is then counted
        // down one call at a time. With duration 3, a release at call t is followed by the next at
        // t+4.
        if (waitingTime == 0) {
            // messageIndex runs over the symbols in messageObjList and moves on once the current
            // symbol's signals are used up. The list is read before the bounds check, so it must
            // hold at least one symbol.
            if (this.signalIndex >= messageObjList.get(messageIndex).signalList.size()) {
                this.signalIndex = 0;
                this.messageIndex++;
            }

            // After the last symbol the sequence restarts and the state is flagged to change; no
            // carriers leave on this call.
            if (messageIndex >= messageObjList.size()) {
                messageIndex = 0;
                signalIndex = 0;
                ((MolComML_AbstractState) this.getState()).changeNow = true;

            } else {

                System.out.println("[RELEASE BURST OF CARRIERS: (" + messageObjList.get(messageIndex).signalList.get(signalIndex).burst + ") ]  @  " + getManager().getCurrentTime());
                // waitingTime is set before the carriers are made. emitsWithoutReceptors then
                // pushes out every undisposed carrier at once, including these.
                this.waitingTime = messageObjList.get(messageIndex).signalList.get(signalIndex).duration;

                createCarriers(messageObjList.get(messageIndex).signalList.get(signalIndex).burst);
                signalIndex++;
                emitsWithoutReceptors();
            }

        } else {
            this.waitingTime--;
        }
    }


    public void decode() {
    }

    public void receptorSetup(Receptor r) {

    }

    /**
     *
     * @param receptorID MolComML reference ID associated to the channel interface
     * object
     * @param signalList List of signal objects with all their parameters
     * @param quantity Total quantity of receptors to be setup
     * @param direction Defines if th echannel is incoming or outcoming.
     */
    public void createReceptorTOBEFIXED(String receptorID, ArrayList<MolComNode> signalList, String quantity, String direction) {
        Receptor r = null;

        float theta = 0;
        float fi = 0;

        int size = Integer.parseInt(quantity);
        for (int i = 0; i < size; i++) {

            for (MolComNode ss : signalList) {
                ss.searchAttributeByName("refID").getValue();
                ss.searchAttributeByName("type").getValue();
                ss.searchAttributeByName("time").getValue();
                ss.searchAttributeByName("refUnit").getValue();
                ss.searchAttributeByName("affinity").getValue();
                ss.searchAttributeByName("internalizedSignal").getValue();

            }
            float[] coords = new float[3];
            coords[0] = 0;
            coords[1] = 0;
            coords[2] = 0;
            boolean canDownload = true;

            if (direction.equals("outbound")) {
                canDownload = false;
            }

            switch (receptorID) {
                case "CI01-01":
                    r = new MolComML_ReceptorTX(this, canDownload, coords, theta, fi, (short) radius, eventHandler);
                    break;
            }
            this.receptorList.add(r);
            r.attachObs(r.getMyObserver());
        }
    }

    /**
     * CREATE A SINGLE RECEPTOR. No receptor is created by this node.
     * @param center position of the node containing the carrier
     * @param nodeRadius radius of the node containing the carrier
     * @param rradius radius of the receptor only
     * @param receptorType type of the receptor
     */
    @Override
    public void createSingleReceptor(float[] center, float nodeRadius, short rradius, int receptorType) {

    }

    /** PROCESS INFORMATIONS */
    public void processInfo() {
    }

    public Map<Object, Object> specializedExport() {
        Map<Object, Object> m = new HashMap<Object, Object>();

        // The map is empty when export is disabled.
        if (exportThis) {
            m.put("Typev", "MolComML-TX");
            float[] center = new float[3];
            float[] domainCenter = this.getDomain().getAbsCenter();
            center = this.getCenter();

            m.put("IDv", this.getMyID());
            // Coordinates are relative to the domain's absolute centre.
            m.put("Xv", (center[0] - domainCenter[0]));
            m.put("Yv", (center[1] - domainCenter[1]));
            m.put("Zv", (center[2] - domainCenter[2]));
            m.put("TimeStepv", getManager().getCurrentTime() + "");
            m.put("Actionv", "transmission");
            // State entries are merged last, so they override any key of the same name.
            m.putAll(this.getState().export());
        }
        return m;
    }

    public String getMyID() {
        return "MolComML-TX-" + ID;
    }

    /**
     * Set the motion strategy of the node
     */
    @Override
    public void setMotionStrategy() {
        motionStrategy = NoMotion.getInstance();
    }

    public String assignName() {
        return "TX node";
    }

    public void createReceptor(int quantity) {

    }
}
