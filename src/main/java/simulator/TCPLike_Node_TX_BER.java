/*
 * Turns the assimilation buffer of a stationary transmitter into a synchronized bit log, and sends
 * an acknowledgement once it is synchronized. Each standard step first checks the buffer and then
 * calls emitsWithoutReceptors. Before sync, the first assimilated '1' starts a phase search. The
 * search samples the buffer sum at fixed slices of the window and keeps the last slice where the
 * sum did not fall. That slice becomes the phase, the node marks itself synchronized and sends an
 * ACK burst; after sync every evaluated bit is logged by time step, and specializedExport drains
 * both logs.
 */
package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.LigandObserver;
import MainLibrary.NoMotion;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TCPLike_Node_TX_BER extends TCPLike_Node_TX {

    /**
     * Bits assimilated at sync and after it, keyed by the time step as a string; a second entry in
     * the same step overwrites the first.
     */
    private HashMap<String, String> assimilatedPattern = new HashMap<String, String>();
    /**
     * Size of each ACK burst, keyed by the time step of sendACK; drained by specializedExport
     * together with assimilatedPattern.
     */
    private HashMap<String, String> sendACK = new HashMap<String, String>();

    public TCPLike_Node_TX_BER(AbstractDomain domain, float x, float y, float z, int nodeNumberType, long emissionThreshold, List<LigandObserver> observer) {
        super(domain, x, y, z, nodeNumberType, emissionThreshold, observer);
    }

    @Override
    public void standardBehavior() {
        checkAssimilationPattern();
        emitsWithoutReceptors();
    }

    @Override
    public void checkAssimilationPattern() {
        // While the node is neither synchronized nor holding after a command, the buffer is
        // evaluated on every call; otherwise evaluation waits until waitingWindow has counted up
        // to windowSize - 1.
        if (sync == false && waitAfterReceivedCommand == false) {
            evaluateBuffer();
        } else {
            // Example: with windowSize 100 and waitingWindow starting at 10, 89 calls only count
            // and the 90th evaluates; waitingWindow is not reset here, only in evaluateBuffer when
            // the node is not emitting.
            if (waitingWindow < windowSize - 1) {
                waitingWindow++;
            } else {
                waitAfterReceivedCommand = false;
                evaluateBuffer();
            }//end else
        }//end else
    }

    public void evaluateBuffer() {

            char assimilatedBit = getAssimilatedBit();

            if (sync == true) {
                // I Can receive the variable value 
                long now = getManager().getCurrentTime();
                System.out.println("[TX NODE] assimilated: " + assimilatedBit + "   @ " + now);
                assimilatedPattern.put(Long.toString(now), String.valueOf(assimilatedBit));
            } else {
                /**
                 * *********** SYNCRONIZATION **************
                 */
                int kk = 20; //number of slices in a window
                // A '1' while no search is running starts one: the window is cut into kk slices of
                // Tk steps, and the current buffer sum becomes the first reference value.
                if (syncTemp == false) {
                    if (assimilatedBit == '1') {
                        syncTemp = true;
                        waitCondition = true;
                        waitTemp = 0;
                        ii = 0;
                        // Example: windowSize 100 and kk 20 give Tk 5.
                        Tk = windowSize / kk; //number of bit in a single slice/step
                        Tstar = 0;
                        Tsync = Tstar;
                        dati_max = this.getCircularBufferAssimilationSum();
                        tk_done = false;
                    }
                }
                //compute the actual interval, determine the next tk shift and if we can synchronyze
                if (waitCondition == true) {
                    //wait for Tk cicle and then compute another Tsync estimation
                    if (waitTemp < Tk) {
                        // sto aspettando dopo l'inizializzazione
                        waitTemp++;
                    } else {
                        // ho comletato l'atessa di almeno Tk, eseguo
                        waitTemp = 0;

                        // This body is reached only when waitTemp has reached Tk, so once every Tk
                        // + 1 calls. ii counts the samples, and the search ends after kk of them
                        // or at the first drop.
                        if (ii < kk && tk_done == false) {
                            // inizio a campionare per capire se c'e' sincronizzazione
                            long currentWindowAssimilation = this.getCircularBufferAssimilationSum();
                            // A sum that holds or grows moves the phase to this slice. For Tk 5,
                            // samples ii 0, 1 and 2 that do not fall, followed by a falling
                            // fourth, give Tsync 0, 5, 10 and stop at 10.
                            if (currentWindowAssimilation >= dati_max) {
                                // il valore di assimilazione e' aumentata o uguale
                                Tsync = Tstar + ii * Tk;
                                dati_max = currentWindowAssimilation;
                                ii++;
                            } else {
                                tk_done = true;
                            }

                        }else{
                            // Reaching kk samples without a drop also ends the search, keeping the
                            // last slice as the phase.
                            tk_done=true;
                        }

                        //block the phase instant computation and permit to correctly assimilate data
                        if (tk_done == true) {
                            // posso iniziare ad assimilare dati da questa fase in poi
                            sync = true;
                            syncTemp = false;
                            waitCondition = false;
                            waitTemp = 0;
                            // The chosen offset becomes the starting count of waitingWindow, so
                            // the next evaluation comes windowSize - 1 - Tsync calls later instead
                            // of after a full window.
                            waitingWindow = Tsync;
                            // The evaluation that ends the search is logged as a '1', whatever bit
                            // was read at its start.
                            assimilatedBit = '1';
                            long now = getManager().getCurrentTime();
                            System.out.println("[TX NODE] assimilated: " + assimilatedBit + "   @ " + now);
                            assimilatedPattern.put(Long.toString(now), String.valueOf(assimilatedBit));
                            //send acknowledge
                            sendACK();


                        }
                    }
                }
            }
        // Whenever the node is not emitting, the window counter restarts from zero, including
        // right after a phase was stored in it above.
        if (isEmitting == false) {
            waitingWindow = 0;
        }

    }

    public void sendACK() {
        // Emits burstEmission carriers through createCarriers and logs that count under the
        // current time step.
        this.createCarriers(burstEmission);
        System.out.println("[TX NODE] send ACK");
        sendACK.put(Long.toString(getManager().getCurrentTime()), String.valueOf(burstEmission));
    }

    /**
     * The empty body replaces the inherited transmit behaviour with nothing for this node.
     */
    @Override
    public void transmit() {
    }

    /**
     * ********* GRAPHIC SECTION ****************
     */
    @Override
    public Map<Object, Object> specializedExport() {

        //export the specialized values
        Map<Object, Object> m = new HashMap<Object, Object>();

        // An empty map is returned when nothing was logged since the last export.
        if (assimilatedPattern.size() > 0 || sendACK.size() > 0) {

            m.put("Type", this.assignName());
            float[] center = new float[3];
            float[] domainCenter = this.getDomain().getAbsCenter();

            center = this.getCenter();
            m.put("ID", this.assignName() + "-" + this.ID);
            // The position is exported relative to the domain's absolute center.
            m.put("X", center[0] - domainCenter[0]);
            m.put("Y", center[1] - domainCenter[1]);
            m.put("Z", center[2] - domainCenter[2]);

            //export the assimilated bits
            int i = 0;
            Iterator it = assimilatedPattern.entrySet().iterator();

            // Entries are numbered in HashMap iteration order, which need not follow the time
            // steps; each time step is kept in its TimeStep key.
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                m.put("ASSIMILATION_TimeStep_" + i, "" + pairs.getKey());
                m.put("ASSIMILATION_Value_" + i, pairs.getValue()); //value
                m.put("ASSIMILATION_Action_" + i, "receive BIT");
                i++;
            }//end while
            m.put("ASSIMILATION_TOTAL", i); //total assimilations for this node
            // Clearing after export means each logged bit is exported only once.
            assimilatedPattern.clear();

            i = 0;
            it = sendACK.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                m.put("sendACK_TimeStep_" + i, "" + pairs.getKey());
                m.put("sendACK_Value_" + i, pairs.getValue()); //value
                m.put("sendACK_Action_" + i, "send ACK");
                i++;
            }//end while
            m.put("sendACK_TOTAL", i); //total ACKs sent by this node
            sendACK.clear();

            m.putAll(getState().export());

        }
        return m;
    }

    @Override
    public void setMotionStrategy() {
        motionStrategy = NoMotion.getInstance();
    }

    @Override
    public String assignName() {
        return "TCPLike_BER-TX Node";
    }
}
