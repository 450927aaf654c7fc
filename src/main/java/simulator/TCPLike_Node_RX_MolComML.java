package simulator;

import MainLibrary.AbstractDomain;
import MainLibrary.CarrierObj;
import MainLibrary.InnerSphericalStrategy;
import MainLibrary.LigandObserver;
import MainLibrary.NoMotion;
import MainLibrary.NodeObj;
import MainLibrary.OutputStrategy;
import MainLibrary.Receptor;
import MainLibrary.nIdle;
import MainLibrary.nTransmit;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TCPLike_Node_RX_MolComML extends NodeObj
{
    /**
     * Total carriers released over the run.
     */
    public int carrierCreated=0;

    //Variables for receiver logs
    protected long[]            releaseTimeLog          =new long[10]; //initial size
    protected int []            releaseCarrierLog       =new int[10];
    protected int               indexReleaseLog         =0;
    //Variables for releasePositions (must be the same array order of releaseTimeLog)
    protected ArrayList<float[]> releasePositions       =new ArrayList<float[]>();


    protected int               timeForEmission         =0;
    protected int               indexPattern            =0;

    protected String            emissionPattern         ="";
    protected String            patternSTART            ="";
    protected String            patternSTOP             ="";
    protected String            patternCUT              ="";

    protected int               countdownForEmission    =0;

    //variables for algorithm
    protected int               waitingTimeRTT          =50000; //in time steps
    protected int               timerRTT                =-1; //if >=0 we have wait RTT!
    protected long              emissionLastSimbol_RTT  =-1;
    protected int               estimatedRTT            =-1; //-1: not yet calculated! >=0 info clear
    protected boolean           isWaitingForRTT         =true;
    protected boolean           isStillEmitting         =false;
    protected boolean           hasJustStopped          =false;
    //from how many assimilations has to take RTT?
    protected int               RTTAssimilationThreshold=1;
    /**
     * Stays -1 until the first assimilation.
     */
    protected long              timeFirstAssimilation   =-1;


    long        timestep                =0;
    int         windowSize              =100;
    int         pos                     =0;
    protected   int currentAssimilation =0;
    /**
     * One slot per step. Its length must equal windowSize.
     */
    protected   int []  circularBufferAssimilations        =new int[windowSize];
    protected   int     assimilationThreshold             =1;
    protected   int     totalAssimilationThreshold        =1000;
    protected boolean  transientPhase   =true;
    protected boolean  isFirstStart     =true;


    //BUILD THE ALGORITHM MODEL INFORMATION (FOR ESTIMATION)
    protected int               N_prev                  =5;
    protected long              t_prev                  =0;
    protected long              ta                      =0; //time of first assimilation
    protected int               N_cut                   =0; //number of assimilations after CUT *COMMAND*
    protected long              t_cut                   =ta; //time after the propagation delay (CUT+RTT) after which N_cut is calculated
    protected long              t_now                   =0; //current time;
    protected long              t_new                   =0; //future time for which we calculate N to check STOP
    protected double            a                       =0;
    protected double            a_prev                  =0;
    /**
     * With 1 the power terms in N_exp are linear.
     */
    protected float             alfa                    =1;
    /**
     * Scales model projections to 95%.
     */
    protected float             beta                    =(float)0.95;
    protected boolean           estimationInitialized   =false;

    //useful for numeric stabilization of the algorithm
    protected int               timeStop                =0;
    protected int               timeCut                 =0;
    protected boolean           isScheduled_N_cut       =false;
    protected boolean           isScheduledNextCheck    =false;
    protected long              wait                    =0; //* timeForEmission
    /**
     * Steps between checks. It doubles each time a CUT is taken under DOUBLE.
     */
    protected long              scheduledWindow         =10000;

    protected String            estimator               ="Q";
    protected boolean           wait2RTTAfterSTOP       =false;
    protected long              waitAfterSTOP           =0; //* timeForEmission

    protected boolean           hasToRefresh_a          =true;
    protected boolean           hasToRefresh_t_prev     =false;

    /**
     * Zero entries count as empty.
     */
    protected double []         a_estimator_list        =new double[128];
    protected int               a_index                 =0;

    protected long              t_RTT                   =0;
    /**
     * Fraction of an RTT after t_RTT during which fit samples are gathered.
     */
    protected float             param_RTT               =(float)0.5;

    protected double            minSquares_x            =0;
    protected double            minSquares_y            =0;

    public String               currentEmissionStrategy = "HALVE";
    public String               timeForEmissionStrategy = "NOCHANGE";
    public boolean              debug                   =false;
    private boolean             hasToWait=false;
    private long                next_estimation=-1;
    public boolean              receptorStats           = false;
    public boolean              receptorRandomTime      = false;
    public long                 served                  =0l;
    public long                 busy                    =0l;
    public long                 missed                  =0l;

    //HASHMAPS TO EVALUATE
    private HashMap<String, String> evaluateRTT              = new HashMap<String, String>();
    private HashMap<String, String> evaluateCUT              = new HashMap<String, String>();
    private HashMap<String, String> evaluateSTOP             = new HashMap<String, String>();
    private HashMap<String, String> sendSTART               = new HashMap<String, String>();
    private HashMap<String, String> sendCUT                 = new HashMap<String, String>();
    private HashMap<String, String> sendSTOP                = new HashMap<String, String>();
    private HashMap<String, String> evaluateT_HALVE         = new HashMap<String, String>(); //like evaluateCUT
    private HashMap<String, String> evaluateN_HALVE         = new HashMap<String, String>();
    private HashMap<String, String> evaluateT_PREV          = new HashMap<String, String>();
    private HashMap<String, String> evaluateN_EXP           = new HashMap<String, String>();
    private HashMap<String, String> evaluate_a              = new HashMap<String, String>();
    private HashMap<String, String> evaluate_packetTypes    = new HashMap<String, String>();
    /**
     * One counter per packet type, 0..99.
     */
    public  int[]                   receivedPacketType      = new int[100];
    
    public  int                     differentReceivedPacketType=0;
    
    public boolean              absorbentReceiver        = false;
    public boolean              rejectingReceiver        = false;


    /**
     * Replaced by exportTimeLength from the config.
     */
    private long localExportTime=1000;

    private OutputStrategy outputStrategy_Receptor        = OutputTXTReceptors.getInstance();
    public boolean cutEnabled = true;
    public boolean stopEnabled = true;


    public TCPLike_Node_RX_MolComML(AbstractDomain domain, float x, float y, float z, int nodeNumberType, float radius, List<LigandObserver> observer)
    {
          super(domain, x, y, z, nodeNumberType, observer);
          getInnerDomain().setCollisionStrategy(new InnerSphericalStrategy(0));
          setColor(Color.white);
          this.informationCount=0; //information count is the counter for the received packets in our case!
          this.isWaitingForRTT=true; //wait for RTT when starting the simulation
          this.timerRTT=-1; //no timer at the beginning
          localExportTime=domain.getManager().configWrapper.exportTimeLength;
          try
          {
                // All seven checked keys must exist, otherwise the process exits with status 1.
                if  ((domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType+"-globalAssimilationThreshold"))
                    &&(domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType+"-patternSTART"))
                    &&(domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType+"-patternSTOP"))
                    &&(domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType+"-patternCUT"))
                    &&(domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType+"-assimilationThreshold"))
                    &&(domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType+"-timeForAssimilation"))
                    &&(domain.getManager().configWrapper.nodeConfig.containsKey(nodeNumberType+"-timeForEmission"))
                    )
                {
                     // Config values are read as Float and truncated to int.
                     this.timeForEmission = domain.getManager().configWrapper.nodeConfig.get(nodeNumberType+"-timeForEmission").intValue();
                     this.windowSize      = domain.getManager().configWrapper.nodeConfig.get(nodeNumberType+"-timeForAssimilation").intValue();
                     this.assimilationThreshold  = domain.getManager().configWrapper.nodeConfig.get(nodeNumberType+"-assimilationThreshold").intValue();
                     // Patterns come from numeric config values turned into their decimal digits,
                     // so 1101.0 becomes "1101" and leading zeros cannot be expressed.
                     this.emissionPattern =Integer.toString(domain.getManager().configWrapper.nodeConfig.getOrDefault(nodeNumberType+"-emissionPattern", 0f).intValue());
                     this.patternSTART    =Integer.toString(domain.getManager().configWrapper.nodeConfig.get(nodeNumberType+"-patternSTART").intValue());
                     this.patternSTOP     =Integer.toString(domain.getManager().configWrapper.nodeConfig.get(nodeNumberType+"-patternSTOP").intValue());
                     this.patternCUT      =Integer.toString(domain.getManager().configWrapper.nodeConfig.get(nodeNumberType+"-patternCUT").intValue());
                     this.totalAssimilationThreshold      =domain.getManager().configWrapper.nodeConfig.get(nodeNumberType+"-globalAssimilationThreshold").intValue();
                     // The buffer is reallocated because windowSize now comes from
                     // timeForAssimilation. Its length must equal windowSize for the modulo in
                     // exec.
                     this.circularBufferAssimilations     =new int[windowSize];
                     this.waitingTimeRTT=domain.getManager().configWrapper.nodeConfig.getOrDefault(nodeNumberType+"-timeout", (float)waitingTimeRTT).intValue();

                     // The node always begins with the START pattern, and the emissionPattern
                     // value read above is replaced.
                     this.emissionPattern=patternSTART;
                     countdownForEmission=0;
                }
                else
                {
                     throw new Exception();
                }
          }
          catch (Exception e)
          {
                    System.out.println();
                    System.out.println(">>> WARNING! The transmitter node has not been configured for the EMISSION PATTERN!");
                    System.out.println();
                    System.out.println("    The simulation ends now");
                    System.out.println();
                    e.printStackTrace();
                    // Missing configuration ends the whole JVM with status 1.
                    System.exit(1); //END ALL!!
          }
    }

    @Override
    public void idle()
    {
            processInfo();
    }

    public void decode()
    {
            this.setState(new nIdle(this));
    }

    public void encode()
    {
            this.setState(new nIdle(this));
            this.getState().setExecutionTime(10);
    }

    public void searchNeighbor()
    {
            //NOP
    };

    public void sendStart()
    {
        this.setState(new nTransmit(this));
        this.getState().setExecutionTime(0);
        System.out.println("======   SEND START (RX)  ======");
        this.isStillEmitting=true;
        this.indexPattern=0;
        this.countdownForEmission=0;
        this.emissionPattern=patternSTART;
        this.hasJustStopped=false;
        
        // Logged with the number of carriers per '1' symbol at the time of sending.
        this.sendSTART.put(   Long.toString(this.getManager().getCurrentTime()), Long.toString(this.burstEmission)      );
    }

    public void sendStop()
    {
        this.setState(new nTransmit(this));
        this.getState().setExecutionTime(0);
        System.out.println("======   SEND STOP (RX)  ======");
        // The timer is set to 0 rather than -1, so transmit does not restart the RTT timer for
        // this pattern.
        timerRTT=0; //timer for RTT
        this.isStillEmitting=true;
        this.indexPattern=0;
        this.countdownForEmission=0;
        this.emissionPattern=patternSTOP;
        this.hasJustStopped=true;

        this.sendSTOP.put(   Long.toString(this.getManager().getCurrentTime()), Long.toString(this.burstEmission)      );
    }

    public void sendCut()
    {
        this.setState(new nTransmit(this));
        this.getState().setExecutionTime(0);
        System.out.println("======   SEND CUT (RX)   ======");
        // As in sendStop, 0 keeps the RTT reference unchanged.
        timerRTT=0; //timer for RTT
        this.isStillEmitting=true;
        this.indexPattern=0;
        this.countdownForEmission=0;
        this.emissionPattern=patternCUT;

        this.sendCUT.put(   Long.toString(this.getManager().getCurrentTime()), Long.toString(this.burstEmission)      );
    }

    public void transmit()
    {

        // One symbol goes out per timeForEmission calls. countdownForEmission starts at 0, so the
        // first symbol leaves on the first call. Pattern "101" with timeForEmission 10 releases at
        // t, t+10 and t+20.
        if (indexPattern<emissionPattern.length())
        {
            this.countdownForEmission--;
            if (countdownForEmission<=0)
            {
                int created=0;
                // Only '1' releases a burst. Any other character is a silent symbol, which is
                // still logged with 0 carriers.
                if (emissionPattern.charAt(indexPattern)=='1')
                {
                    created=createCarriers(burstEmission);
                    System.out.println(">>> RX Releasing CARRIERS!!! (Control Node) "+created);
                }
                // The last symbol sent while still waiting for the RTT gives the RTT reference
                // time. The timer starts only when it is below 0, which holds after construction
                // and after a START resend. sendStop and sendCut set it to 0, so their patterns
                // never move the reference.
                if ((indexPattern==emissionPattern.length()-1) && (isWaitingForRTT==true)) // we are emitting the last bit!
                {
                    if (timerRTT<0) //we start the timer only once!
                    {
                        timerRTT=1;
                        this.emissionLastSimbol_RTT=this.getManager().getCurrentTime();
                    }
                }
                // releaseTimeLog and releaseCarrierLog grow together and share indexReleaseLog.
                // releasePositions gets one entry per symbol in the same order.
                if (releaseTimeLog.length<=indexReleaseLog)
                {enlargeReleaseTimeLog();}
                releaseTimeLog[indexReleaseLog]=this.getManager().getCurrentTime();
                releaseCarrierLog[indexReleaseLog]=created;

                float[] center = getCenter(); //absolute coordinates
                float[] domainCenter = getDomain().getAbsCenter();
                float[] currentRelativePosition=new float[]{center[0]-domainCenter[0],center[1]-domainCenter[1],center[2]-domainCenter[2]};
                releasePositions.add(currentRelativePosition); //stores the position of the release event


                indexReleaseLog++;
                 indexPattern++;
                countdownForEmission=timeForEmission;

            }
        }
        else //nothing to emit (indexPattern not valid)
        {
            // After the last symbol the node stays in transmit for one more timeForEmission, then
            // goes idle. Only then does isStillEmitting turn false so standardBehavior may decide
            // again. A pattern of length L therefore keeps the node busy for about
            // L*timeForEmission calls.
            countdownForEmission--;
            if (countdownForEmission<=0)
            {
                //del pacchetto è terminato!
                isStillEmitting=false;
                setState(new nIdle(this));
                getState().setExecutionTime(10);
                countdownForEmission=timeForEmission;
            }
        }
    }

    public void enlargeReleaseTimeLog()
    {
        long[] temp=releaseTimeLog;
        int[] tempCarrier=releaseCarrierLog;

        //grow the array by half of its size
        int size=temp.length;
        // The arrays grow by half each time: 10, 15, 22, 33. A length below 2 would not grow.
        size=size+(size/2);

        //alloc the new arrays
        releaseTimeLog=new long[size];
        releaseCarrierLog=new int[size];

        //copy old values into new arrays
        for (int i=0; i<temp.length; i++)
        {
             releaseTimeLog[i]      =temp[i];
             releaseCarrierLog[i]   =tempCarrier[i];
        }
    }//end enlarge

    public int createCarriers(int n)
    {
        int createdNow=0;
        try
        {
            while (n>0)
            {
                // Carriers are created in the inner domain at the node centre.
                TCPLike_Carrier_B cc = new TCPLike_Carrier_B(this.getInnerDomain(), this, this.getCenter()[0],this.getCenter()[1],this.getCenter()[2],4);
                cc.setMotionStrategy(BrownianMotion.getInstance());
                n--;
                createdNow++;
            }
            carrierCreated=carrierCreated+createdNow;
            return createdNow;
        }
        catch (Exception e)
        {
             e.printStackTrace();
        }
        return createdNow;
    }

    public Map<Object,Object> specializedExport()
    {
        Map<Object,Object> m = new HashMap<Object,Object>();

        boolean hasToExport=false;
        long time = getManager().getCurrentTime();

        // Export happens every localExportTime steps, or on any step that logged an event.
        // Otherwise an empty map is returned.
        if (time%localExportTime==0)
        {hasToExport=true;}

        //check if we must export

        if ((hasToExport)
                ||(sendSTART.size()>0)
                ||(sendCUT.size()>0)
                ||(sendSTOP.size()>0)
                ||(evaluateCUT.size()>0)
                ||(evaluateSTOP.size()>0)
                ||(evaluateRTT.size()>0)
                ||(evaluateT_HALVE.size()>0)
                ||(evaluateN_HALVE.size()>0)
                ||(evaluateT_PREV.size()>0)
                ||(evaluateN_EXP.size()>0)
                ||(evaluate_a.size()>0)
                )
        {
            m.put("Type", "TCPLike-RX-Node");
            float[] center = new float[3];
            float[] domainCenter = getDomain().getAbsCenter();
            center=getCenter(); //absolute coordinates
            m.put("ID", "TCPLike-RX-Node-" + this.ID);
            m.put("X", center[0]-domainCenter[0]);
            m.put("Y", center[1]-domainCenter[1]);
            m.put("Z", center[2]-domainCenter[2]);
            

            if (hasToExport)
            {
                m.put("CRON_TimeStep",      time + "");
                m.put("CRON_Value", this.informationCount+ "");
                m.put("CRON_Action", "RX assimilation");
            }
            // These counters are running totals since the start, not per-interval values.
            if (receptorStats)
	        {
	            m.put("SERVED_TimeStep",      time + "");
	            m.put("SERVED_Value",         served);
	            m.put("SERVED_Action",        "lambda_a");
	            m.put("BUSY_TimeStep",        time + "");
	            m.put("BUSY_Value",           busy);
	            m.put("BUSY_Action",          "lambda_r");
	            m.put("MISSED_TimeStep",      time + "");
	            m.put("MISSED_Value",         missed);
	            m.put("MISSED_Action",        "lambda_m");
	            
	            // Every 100000 steps receptor data is read here and written on a new thread, so this
	            // step does not wait for the write.
	            if (time % 100000 == 0)
	            {
	                Map<Object,Object> receptorMap=new HashMap<Object,Object>();
	                for(Receptor rr : receptorList)
	                {
	                    receptorMap.putAll(rr.export());
	                }
	                Thread t = new Thread(new Runnable()
	                {
	                    @Override
	                    public void run()
	                    {
	                        outputStrategy_Receptor.export(receptorMap);  
	                    }
	                });
	                t.start();
	            }
	        }


             // Event maps are keyed by the step as text, so two events of one kind in the same
             // step keep only the last. HashMap iteration order, not time order, decides the _i
             // suffixes.
             int i=0;
           //CALCULATE THE SEND START
            Iterator it = sendSTART.entrySet().iterator();
            while (it.hasNext())
            {
                    Map.Entry pairs = (Map.Entry)it.next();
                    m.put("START_TimeStep_"+i, pairs.getKey()+"");
                    m.put("START_Value_"+i, pairs.getValue());
                    m.put("START_Action_"+i, "send START");
                    i++;
            }
            m.put("START_TOTAL", i);
            // Clearing after each export means every event is reported exactly once.
            sendSTART.clear(); //to avoid overwriting in the case of the simulation is waiting


            //CALCULATE THE SEND CUT
             i=0;
            Iterator itCUT = sendCUT.entrySet().iterator();
            while (itCUT.hasNext())
            {
                    Map.Entry pairs = (Map.Entry)itCUT.next();
                    m.put("CUT_TimeStep_"+i, pairs.getKey()+"");
                    m.put("CUT_Value_"+i, pairs.getValue());
                    m.put("CUT_Action_"+i, "send CUT");
                    i++;
            }
            m.put("CUT_TOTAL", i);
            sendCUT.clear(); //to avoid overwriting in the case of the simulation is waiting

            //CALCULATE THE SEND STOP
            i=0;
            Iterator itSTOP = sendSTOP.entrySet().iterator();
            while (itSTOP.hasNext())
            {
                    Map.Entry pairs = (Map.Entry)itSTOP.next();
                    m.put("STOP_TimeStep_"+i, pairs.getKey()+"");
                    m.put("STOP_Value_"+i, pairs.getValue());
                    m.put("STOP_Action_"+i, "send STOP");
                    i++;
            }
            m.put("STOP_TOTAL", i);
            sendSTOP.clear(); //to avoid overwriting in the case of the simulation is waiting






            //CALCULATE THE ASSIMILATIONS DURING THE CUT
            i=0;
            Iterator itCUT2 = evaluateCUT.entrySet().iterator();
            while (itCUT2.hasNext())
            {
                    Map.Entry pairs = (Map.Entry)itCUT2.next();
                    m.put("CUT_Assimilations_TimeStep_"+i, pairs.getKey()+"");
                    m.put("CUT_Assimilations_Value_"+i, pairs.getValue());
                    m.put("CUT_Assimilations_Action_"+i, "current assimilations (CUT)");
                    i++;
            }
            m.put("CUT_Assimilations_TOTAL", i);
            evaluateCUT.clear(); //to avoid overwriting in the case of the simulation is waiting


            //CALCULATE THE ASSIMILATIONS DURING THE STOP
            i=0;
            Iterator itSTOP2 = evaluateSTOP.entrySet().iterator();
            while (itSTOP2.hasNext())
            {
                    Map.Entry pairs = (Map.Entry)itSTOP2.next();
                    m.put("STOP_Assimilations_TimeStep_"+i, pairs.getKey()+"");
                    m.put("STOP_Assimilations_Value_"+i, pairs.getValue());
                    m.put("STOP_Assimilations_Action_"+i, "global assimilations (STOP)");
                    i++;
            }
            m.put("STOP_Assimilations_TOTAL", i);
            evaluateSTOP.clear(); //to avoid overwriting in the case of the simulation is waiting


            //CALCULATE THE ASSIMILATED RTT
             i=0;
            Iterator itRTT = evaluateRTT.entrySet().iterator();
            while (itRTT.hasNext())
            {
                    Map.Entry pairs = (Map.Entry)itRTT.next();
                    m.put("RTT_TimeStep_"+i, pairs.getKey()+"");
                    m.put("RTT_Value_"+i, pairs.getValue());
                    m.put("RTT_Action_"+i, "RTT");
                    i++;
            }
            m.put("RTT_TOTAL", i);
            evaluateRTT.clear(); //to avoid overwriting in the case of the simulation is waiting




            //CALCULATE THE t_HALVE
             i=0;
            Iterator itT_HALVE = evaluateT_HALVE.entrySet().iterator();
            while (itT_HALVE.hasNext())
            {
                    Map.Entry pairs = (Map.Entry)itT_HALVE.next();
                    m.put("T_HALVE_TimeStep_"+i, pairs.getKey()+"");
                    m.put("T_HALVE_Value_"+i, pairs.getValue());
                    m.put("T_HALVE_Action_"+i, "t_halve");
                    i++;
            }
            m.put("T_HALVE_TOTAL", i);
            evaluateT_HALVE.clear(); //to avoid overwriting in the case of the simulation is waiting

            //CALCULATE THE N_HALVE
             i=0;
            Iterator itN_HALVE = evaluateN_HALVE.entrySet().iterator();
            while (itN_HALVE.hasNext())
            {
                    Map.Entry pairs = (Map.Entry)itN_HALVE.next();
                    m.put("N_HALVE_TimeStep_"+i, pairs.getKey()+"");
                    m.put("N_HALVE_Value_"+i, pairs.getValue());
                    m.put("N_HALVE_Action_"+i, "n_halve");
                    i++;
            }
            m.put("N_HALVE_TOTAL", i);
            evaluateN_HALVE.clear(); //to avoid overwriting in the case of the simulation is waiting

            //CALCULATE THE T_PREV
             i=0;
            Iterator itT_PREV = evaluateT_PREV.entrySet().iterator();
            while (itT_PREV.hasNext())
            {
                    Map.Entry pairs = (Map.Entry)itT_PREV.next();
                    m.put("T_PREV_TimeStep_"+i, pairs.getKey()+"");
                    m.put("T_PREV_Value_"+i, pairs.getValue());
                    m.put("T_PREV_Action_"+i, "t_prev");
                    i++;
            }
            m.put("T_PREV_TOTAL", i);
            evaluateT_PREV.clear(); //to avoid overwriting in the case of the simulation is waiting

            //CALCULATE THE N_EXP
             i=0;
            Iterator itN_EXP = evaluateN_EXP.entrySet().iterator();
            while (itN_EXP.hasNext())
            {
                    Map.Entry pairs = (Map.Entry)itN_EXP.next();
                    m.put("N_EXP_TimeStep_"+i, pairs.getKey()+"");
                    m.put("N_EXP_Value_"+i, pairs.getValue());
                    m.put("N_EXP_Action_"+i, "n_exp");
                    i++;
            }
            m.put("N_EXP_TOTAL", i);
            evaluateN_EXP.clear(); //to avoid overwriting in the case of the simulation is waiting

            //CALCULATE THE a
             i=0;
            Iterator ita = evaluate_a.entrySet().iterator();
            while (ita.hasNext())
            {
                    Map.Entry pairs = (Map.Entry)ita.next();
                    m.put("a_TimeStep_"+i, pairs.getKey()+"");
                    m.put("a_Value_"+i, pairs.getValue());
                    m.put("a_Action_"+i, "a");
                    i++;
            }
            m.put("a_TOTAL", i);
            evaluate_a.clear(); //to avoid overwriting in the case of the simulation is waiting

            //CALCULATE THE PACKET TYPES
                    m.put("packetTypes_TimeStep",      time + "");
                    // differentReceivedPacketType is refreshed only in hasReceivedAllPackets, that
                    // is, with estimator "P".
                    m.put("packetTypes_Value",         differentReceivedPacketType);
                    m.put("packetTypes_Action",        "packetTypes");

                
            m.putAll(this.getState().export());


            return m;
        }
        else
        {
            return m; //return the empty map
        }
     }

    
	@Override
	public void createSingleReceptor(float[] cdCenter, float radius, short receptorRadius, int receptorType)
	{
	    float theta; 
	    float fi;
	    // Index 1 of the result is used as theta and index 0 as fi.
	    float [] angles = convertSphericalAngles(cdCenter[0], cdCenter[1], cdCenter[2], radius);
	    theta = angles[1];
	    fi = angles[0];
	    
	    TCPLike_ReceptorB r = new TCPLike_ReceptorB(this,true,cdCenter,theta,fi,receptorRadius,receptorType,this.eventHandler);
	    receptorList.add(r);
	    receptorSetup(r);
	}
	
    public void createReceptor(int n)
    {
        Receptor r=null;
        float theta=0;
        float fi=0;
        for(int i=0;i<n;i++)
        {
            // These are two separate random draws: theta comes from the first and fi from the
            // second.
            theta = this.getDomain().getMobilityModel().getRandomAngles()[0];
            fi = this.getDomain().getMobilityModel().getRandomAngles()[1];
            
            float[] coords = new float[3];
            // The receptor sits on the node surface at this.radius, converted from spherical to
            // Cartesian.
            coords[0] = (float) (this.radius * Math.sin(theta) * Math.cos(fi));
            coords[1] = (float) (this.radius * Math.sin(theta) * Math.sin(fi));
            coords[2] = (float) (this.radius * Math.cos(theta));
            
            r = new TCPLike_ReceptorA(this,true,coords,theta,fi,this.getManager().configWrapper.receptorStateConfig.get(this.receptorNumberType+"-radius").shortValue(),receptorNumberType,this.eventHandler,i);
            receptorList.add(r);

            // Here each receptor observes its own observer, unlike receptorSetup.
            r.attachObs(r.getMyObserver());
        }
    }
    
    public void receptorSetup(Receptor r)
    {
        List<LigandObserver> obsList = this.getObsList();
        // One observer is drawn at random. An empty observer list makes nextInt throw
        // IllegalArgumentException.
        int index =rand.nextInt(obsList.size());
        r.attachObs(obsList.get(index));
    }
    
    @Override
    public void setMotionStrategy()
    {
        this.motionStrategy = NoMotion.getInstance();
    }
    
    /**
     * ATTENZIONE DA CAMBIARE IN BASE AL TIPO DI RECEPTOR !!
     */
    @Override
    public float getAbsDistancePlusRadius()
    {
        float distance=0;
        
        if (receptorList.size()>0)
        {
            // Only receptor 0 is looked at, so all receptors are taken to share its radius, and
            // half of it is added.
            distance  = getAbsDistance()+getRadius()+receptorList.get(0).radius/2;
        }
        else
        {
            distance = getAbsDistance()+getRadius();
        }
        return distance;
    }
    
    @Override
    public float getAbsDistanceMinusRadius()
    {
        float distance=0;
        
        if (receptorList.size()>0)
        {
            // As above, half of receptor 0's radius is subtracted.
            distance  = getAbsDistance()-getRadius()-receptorList.get(0).radius/2;
        }
        else
        {
            distance = getAbsDistance()-getRadius();
        }
        return distance;
    }
    
    public void processInfo()
    {
    }    
    
	public String assignName()
	{
		return "TCPLike-RX Node";
	}


	@Override
	public void exec()
	{
	    try
        {
            timestep = this.getManager().getCurrentTime();
            // This is the slot for this step in the sliding window: with windowSize 100, step 250
            // uses slot 50. It is zeroed before super.exec, which can reach downloadInfoFrom, so
            // zeroing later would drop this step's assimilations. windowSize must be positive.
            pos=(int)(timestep%windowSize);
            currentAssimilation = 0;
            circularBufferAssimilations[pos]=0;
            super.exec();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

    @Override
    public void downloadInfoFrom(CarrierObj c, Receptor r)
    {
        //CONTROL NODE RECEIVE THROUGH CARRIERS =) DONE AS OTHERS
        informationCount++;
        // packetType is used as an array index, so it must be in 0..99.
        receivedPacketType[c.packetType] = receivedPacketType[c.packetType]+1;
        
        //cumulating information for assimilation calculation
        currentAssimilation++;
        // This stores the running total for this step, not an increment. The slot therefore ends
        // up holding this step's assimilations, and the buffer sum covers the last windowSize
        // steps.
        circularBufferAssimilations[pos]=currentAssimilation;

        if (timeFirstAssimilation<0)
        {timeFirstAssimilation = this.getManager().getCurrentTime();} //take the first time of assimilation

        //CHECK RTT CALCULATION
        if (isWaitingForRTT==true) //non abbiamo ancora il primo valore di RTT
        {
            // Only TCPLike_Carrier_A carriers measure the RTT. This node releases
            // TCPLike_Carrier_B in createCarriers, so its own releases never trigger it.
            if ((informationCount>=RTTAssimilationThreshold)&&(c instanceof TCPLike_Carrier_A)) //questa è la prima assimilazione dopo l'invio del primo simbolo
            {
                this.t_RTT=this.getManager().getCurrentTime();
                // The RTT is the time from the release of the last START symbol to this
                // assimilation. For example a last symbol at 1200 and an assimilation at 1650 give
                // 450.
                estimatedRTT = (int)(t_RTT - emissionLastSimbol_RTT);
                transientPhase=true;
                isWaitingForRTT=false;
                 // A fresh buffer drops the counts gathered before the RTT was known, so window
                 // sums start from here.
                 circularBufferAssimilations=new int[windowSize]; //we clean the buffer also before calculating!
                // Together with isWaitingForRTT=false, this ends the RTT timeout handling in
                // standardBehavior.
                timerRTT=0; //we stop the timer

                evaluateRTT.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(estimatedRTT));
            }
        }

        c.destroy(); //destroy the carrier
    }//END DOWNLOAD INFO FROM


    /**
     * The sum of the per-step counts is the number of assimilations in the last windowSize steps.
     * Right after the buffer is reallocated at the RTT measurement, it covers fewer steps.
     */
    public long getCircularBufferAssimilationSum()
    {
        long sum=0;
        int size=circularBufferAssimilations.length;

        for (int i=0; i<size; i++)
        {
            sum=sum+circularBufferAssimilations[i];
        }
        return sum;
    }


    /**
     * This variant makes STOP decisions only and never sends a CUT.
     */
    public void standardBehavior_NO_CUT()
    {
        if (isFirstStart==true)
        {
            isFirstStart=false;
           sendStart();
           System.out.println();
           System.out.println(">>>>>>>>>>>>>    IL CUT E' DISABILITATO!!    <<<<<<<<<<<<<<<");
           System.out.println();
        }
        //transmits only if not yet emitting
        if (isStillEmitting==false)
        {
            // This is the same RTT timeout as in standardBehavior.
            if ((isWaitingForRTT==true)&&(timerRTT>=0))//*** WAITING FOR THE RTT calculation!
            {
                     if (timerRTT<(waitingTimeRTT-1))
                     {
                         timerRTT++;
                     }
                     else //questo significa che abbiamo fallito con RTT, quindi lo resettiamo e provo di nuovo
                     {
                         if (indexPattern>=emissionPattern.length())
                         {
                             //check verifies that all the pattern was sent
                             timerRTT=-1;
                             burstEmission=burstEmission+1000;
                             sendStart();
                         }
                         else
                         {
                           timerRTT++;
                         }
                     }
            }
            else
            //*** LOGIC BEGIN ***//     
            if (informationCount>0)
            {
                long currAssimilation=getCircularBufferAssimilationSum(); //to be set in case of fail

                //Check if the threshold for STOP is reached --> STOP
                if (informationCount>totalAssimilationThreshold )
                {
                    this.evaluateSTOP.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(this.informationCount));
                    sendStop();
                }
                else //check packet faster than RTT
                {
                    long now = this.getManager().getCurrentTime();
                    // This local timeStop is a count of symbol gaps, scaled by timeForEmission
                    // below. It hides the field of the same name, which is in steps.
                    int timeStop = patternSTOP.length()-1;
                    
                    // a comes from the window alone: window sum / (time since first
                    // assimilation)^2. k is the total the curve reaches after one RTT and the STOP
                    // pattern. For example a sum of 400 over 200 steps gives a=0.01. With an RTT
                    // of 100 and 3 STOP gaps of 10, (200+100+30)^2*0.01 = 1089, which reaches a
                    // threshold of 1000 and sends STOP.
                    double a = currAssimilation/Math.pow(now-timeFirstAssimilation,2);
                    double k = Math.pow(now+estimatedRTT+timeStop*timeForEmission-timeFirstAssimilation,2)*a;
                    if (k>=totalAssimilationThreshold)
                    {
                        //STOP answer
                        this.evaluateSTOP.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(this.informationCount));
                        sendStop();
                    }
                }
            }
        }
        //Receive operation is used to share transitions with other kind of Node objects ie. Receptors; (by manager)
        //pero se disabilito tutti i ricettori i carrier stanno dentro di me (inner domain)
        //per i propositi della simulazione disabilito tutti i ricettori
        try
        {
             emitsWithoutReceptors();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }//END EXECUTE CONTROL ALGORITHM WITH CUT NO CUT

    @Override
    public void standardBehavior()
    {
        if (isFirstStart==true)
        {
            isFirstStart=false;
            sendStart();
        }
        t_now = this.getManager().getCurrentTime();

        // logica N_cut
        if((isScheduled_N_cut==true)&&(t_now>=t_cut))
        {
            // The count is sampled once the last CUT's effect time t_cut is reached. This is the
            // baseline N_exp builds on.
            N_cut = informationCount;
            this.evaluateN_HALVE.put(Long.toString(this.getManager().getCurrentTime()), Integer.toString(N_cut));
            isScheduled_N_cut=false;
        }

        //transmits only if not yet emitting
        if (isStillEmitting==false)
        {
            // RTT timeout: after waitingTimeRTT calls without an RTT, and once the whole pattern
            // is out, START is sent again with 1000 more carriers per symbol. Setting the timer to
            // -1 lets transmit restart it at the new last symbol.
            if ((isWaitingForRTT==true)&&(timerRTT>=0))//*** WAITING FOR THE RTT calculation!
            {
                     if (timerRTT<(waitingTimeRTT-1))
                     {
                         timerRTT++;
                     }
                     else //questo significa che abbiamo fallito con RTT, quindi lo resettiamo e provo di nuovo
                     {
                         if (indexPattern>=emissionPattern.length())
                         {
                             //check verifies that all the pattern was sent
                             timerRTT=-1;
                             burstEmission=burstEmission+1000;
                             sendStart();
                         }
                         else
                         {
                           timerRTT++;
                         }
                     }
            }
            else
            //*** LOGIC BEGIN ***//
            if (informationCount>0)
            {

                // The baseline is taken on the first assimilation after the RTT is known. timeStop
                // and timeCut are pattern durations in steps from first to last symbol: a 4-symbol
                // STOP pattern with timeForEmission 10 gives 30.
                if (estimationInitialized==false) //we put N_prev, A_prev, E_prev = informationCount, currentAssimilation, currentEmission @ the beginning
                {
                    ta = timeFirstAssimilation; //time of first assimilation
                    N_prev = informationCount; //used to calculate
                    t_prev = this.getManager().getCurrentTime();
                    N_cut = informationCount;
                    t_cut = this.getManager().getCurrentTime();
                    timeStop = (patternSTOP.length()-1)*timeForEmission;
                    timeCut = (patternCUT.length()-1)*timeForEmission;
                    estimationInitialized=true;
                }

                // After a STOP the node waits 2*estimatedRTT calls before estimating again.
                if (wait2RTTAfterSTOP==true)//after a STOP -> 2 * RTT WAIT
                {
                    if (waitAfterSTOP>=(estimatedRTT*2))
                    {
                        wait2RTTAfterSTOP=false;
                        waitAfterSTOP=0;
                    }
                    else
                    {
                        waitAfterSTOP++;
                    }
                }
                else
                {
                    // This counter only closes the pause. The estimators below still run and skip
                    // the checks that depend on isScheduledNextCheck.
                    if (isScheduledNextCheck==true)
                    {
                        if (wait>=scheduledWindow)
                        {
                            isScheduledNextCheck=false;
                            wait=0;
                        }
                        else
                        {
                            wait++;
                        }
                    }

                    //QUADRATIC ESTIMATION

                    if (estimator.equals("Q"))
                    {quadraticEstimation();}
                    else
                    if (estimator.equals("P"))
                    {
	    				// With "P" the STOP condition is having every packet type, and the CUT
	    				// logic is the quadratic one. Any estimator other than "Q" or "P" runs the
	    				// linear estimation.
	    				quadraticPacketEstimation();
	    			}
	    			else
	                {
	                    //LINEAR ESTIMATION
	                    linearEstimation();
	                }
                }
            }
        }

        //Receive operation is used to share transitions with other kind of Node objects ie. Receptors; (by manager)
        //pero se disabilito tutti i ricettori i carrier stanno dentro di me (inner domain)
        //per i propositi della simulazione disabilito tutti i ricettori
        try
        {
             emitsWithoutReceptors();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Maps a strategy name to the t_prev handling: RESTART gives 1, HALVE gives 2, and NOCHANGE or
     * DOUBLE give 0. valueOf throws IllegalArgumentException for any string that is not an exact
     * Command name.
     */
    public int get_estimation_for_t_prev(String value){
    		Command cmd = Command.valueOf(value);
    		int result;
    		switch (cmd){
    			case RESTART:
    					result=1; //reset
    				break;
    			case HALVE:
    					result=2; //halve
    				break;
    			case NOCHANGE:
    			default:
    				result=0;
    		}
    		return result;
    }
       
    /**
     * Returns true only for DOUBLE, which selects the divide-a-by-4 branch.
     */
    public boolean get_estimation_for_a(String value){
    		Command cmd = Command.valueOf(value);
    		boolean result;
    		switch (cmd){
    			case NOCHANGE:
    				result=false;
    				break;
    			case DOUBLE:
    				result=true;
    				break;
    			default:
    				result=false;
    		}
    		return result;
    }
	  
	/**
	 * Averages the nonzero entries of a_estimator_list. A zero marks an empty slot; with no
	 * entries a keeps its value.
	 */
	public double get_param_a_estimation(){
		int count=0;
		double sum=0;
		for (int i=0; i<a_estimator_list.length; i++){
    			if (a_estimator_list[i]!=0){
    				sum=sum+a_estimator_list[i];
    				count++;
    			}
    	}
    	if (count>0) a=sum/count;
    	return a;
	}
	    
    public void quadraticEstimation()
    {
    		//** CASO IN CUI ABBIAMO AVUTO OVERSHOOTING DURANTE IL RTT
    		if ((informationCount>=totalAssimilationThreshold )&&(isScheduledNextCheck==false)&&(stopEnabled==true))
    		{
    			// A hard STOP is sent once the total is reached. It is skipped while a scheduled
    			// pause is open and when stopEnabled is false.
    			this.evaluateSTOP.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(this.informationCount));
    			sendStop();
    			wait2RTTAfterSTOP=true;
    		}
    		else if (isScheduledNextCheck==false)
         	{
			// No estimate is made until scheduledWindow steps after t_cut, so every estimate
			// starts after the last CUT's effect time.
			if (t_now>(t_cut+this.scheduledWindow))
			{
				// The fit runs only during the transient phase. Once minSquaresEstimation ends it,
				// a changes here only through the DOUBLE strategy below.
				if (transientPhase==true)
				{
					minSquaresEstimation();
				}
    			// While the fit is still gathering samples, hasToWait is true and neither STOP nor
    			// CUT is sent from here. Only the overshoot check above still applies.
    			if (!hasToWait){
	              boolean hasBreak=false; //controlla se è necessario uscire dai controlli
	              // The horizon is one RTT plus the STOP pattern duration in steps, the time a
	              // STOP sent now needs before it can show at this node.
	              t_new = t_now+estimatedRTT+timeStop;
	              // 2*a*(t_now-t_prev) is the slope of a*(t-t_prev)^2 at t_now, carried over the
	              // horizon t_new-t_now. For example a=0.01, t_now-t_prev=200 and a horizon of 130
	              // steps give 0.02*200*130 = 520 more assimilations. Moving t_prev forward, as
	              // the HALVE and RESTART strategies do, lowers this slope.
	              if ((informationCount+2*a*(t_now-t_prev)*(t_new-t_now))>=totalAssimilationThreshold&&(stopEnabled==true))
	              {
	                //STOP answer
	                this.evaluateSTOP.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(this.informationCount));
	                sendStop();
    					wait2RTTAfterSTOP=true; //ora aspetta due rtt prima di riprendere;
	                hasBreak=true;
              	}
              	else
              	{ 
					//ON-OFF CONTROL PART
					if (cutEnabled==true)
					{
                  				// With alfa at 1 the powers are plain differences, so t_prev
                  				// cancels and N_exp = beta*a*(t_now-t_cut) + N_cut. This is the
                  				// count the fitted rate predicts since the last CUT baseline,
                  				// lowered by beta. For example a=0.5, t_now-t_cut=100 and
                  				// N_cut=300 give 0.95*50+300 = 347.5. A real count below that
                  				// sends a CUT.
                  				double N_exp = beta*(a*Math.pow(t_now-t_prev,alfa)-a*Math.pow(t_cut-t_prev,alfa)) + N_cut ;
                  				System.out.println("=====   N_exp: "+N_exp+"   -   a: "+a+"   =====");
                  				evaluateN_EXP.put(Long.toString(this.getManager().getCurrentTime()), Double.toString(N_exp));
                  				if (N_exp>informationCount)
                  				{
	                    				//cut is accepted
	                  					t_cut=t_now+timeCut+estimatedRTT;
	                    				// The CUT is read back only after its own pattern duration
	                    				// and one RTT. At that point standardBehavior samples
	                    				// N_cut, which becomes the new baseline for N_exp.
	                    				isScheduled_N_cut=true;

	                            		//is the ERROR occurring at the desired point? if yes we change them
		                            if (get_estimation_for_a(timeForEmissionStrategy)==true)
						{
		                                  //**dividiamo a per 4 **
		                                  a=a/4;
	                              			/***
	                              			ma aumentiamo la scheduledWindow (il calcolo delle medie disperde molto su più punti)
	                              			*/

	                              			scheduledWindow=scheduledWindow*2;

	                            			// Under DOUBLE, a was divided by 4 and scheduledWindow
	                            			// doubled. HALVE and NOCHANGE then leave t_prev where
	                            			// it is, and RESTART moves it to the new t_cut.
	                            			if (get_estimation_for_t_prev(currentEmissionStrategy)==2)
						{
	                            				t_prev=t_prev;
	                            			}
	                              		else if (get_estimation_for_t_prev(currentEmissionStrategy)==1)
						{
	                              				t_prev=t_cut;
	                           				}
	                              		evaluateT_PREV.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(t_prev));
	                              		evaluate_a.put(Long.toString(this.getManager().getCurrentTime()), Double.toString(a));
						}
						else
						{    //MIN SLOPE STRATEGY (default)
	                            			// When timeForEmissionStrategy is not DOUBLE, a is
	                            			// kept and only t_prev moves, according to
	                            			// currentEmissionStrategy.
	                            			if (get_estimation_for_t_prev(currentEmissionStrategy)==2)
						{
	                              			// HALVE moves t_prev to the midpoint. For example
	                              			// t_prev=1000 and t_cut=3000 give 2000, and long
	                              			// division truncates an odd sum.
	                              			t_prev=(t_cut+t_prev)/2; //or t_prev+(t_cut-t_prev)/2
	                            		}
	                            		else if (get_estimation_for_t_prev(currentEmissionStrategy)==1)
						{
	                              			t_prev=t_cut;
	                           			}
	                           			evaluateT_PREV.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(t_prev));
	                        			}
	                    			// These maps log the new t_cut and the count at the moment the
	                    			// CUT is decided.
	                    			this.evaluateT_HALVE.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(t_cut));
	                    			this.evaluateCUT.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(informationCount));
	                    			sendCut();
	                    			hasBreak=true;
	                  			}
					}	              		
	                // When no action was taken, the count is remembered and a pause of
	                // scheduledWindow steps opens before the next check.
	                if (hasBreak==false)
	                {
		                    N_prev = informationCount;
		                    //I can't use the a_prev because it is not evaluated like a counter
		                    setScheduledNextCheck();
	                	}
              	}
    			}
        	}
        	else
        	{
         		// A check that comes too soon after the last CUT still opens a pause, so the next
         		// attempt is delayed by another scheduledWindow.
         		setScheduledNextCheck();
		}
    	}
    }

    /**
     * Returns true only when each of the 100 types has at least one reception. It also updates
     * differentReceivedPacketType for export.
     */
    public boolean hasReceivedAllPackets()
	{	   	
         boolean hasFinished=true;
    		int types=0;
	     int size=receivedPacketType.length;
	     for (int i=0; i<size; i++)
	     {
	    			if (receivedPacketType[i]<1)
	    			{
	    				hasFinished=false;
	    			}
	    			else
	    			{
	    				types++; //in questo caso abbiamo trovato un tipo di pacchetto nuovo
	    			}
	     }
	    	 differentReceivedPacketType=types;
	    	 return hasFinished;
	}

	public void quadraticPacketEstimation()
	{
		//** CASO IN CUI ABBIAMO AVUTO OVERSHOOTING DURANTE IL RTT
    		if (hasReceivedAllPackets())
    		{
    			// With estimator "P", STOP depends on having all packet types, not on the count.
    			this.evaluateSTOP.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(this.informationCount));
    			sendStop();
    			wait2RTTAfterSTOP=true;
    		}
    		else if (isScheduledNextCheck==false)
         	{
			if (t_now>(t_cut+this.scheduledWindow))
			{
				if (transientPhase==true)
				{
					minSquaresEstimation();
				}
    					if (!hasToWait){
			              boolean hasBreak=false; //controlla se è necessario uscire dai controlli
			              t_new = t_now+estimatedRTT+timeStop;
			              	if (hasReceivedAllPackets())
			              {
			                //STOP answer
			                this.evaluateSTOP.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(this.informationCount));
			                sendStop();
    							wait2RTTAfterSTOP=true; //ora aspetta due rtt prima di riprendere;
			                hasBreak=true;
			              }
			              else
			              { //ON-OFF CONTROL PART
						if (cutEnabled==true){
			                      		double N_exp = beta*(a*Math.pow(t_now-t_prev,alfa)-a*Math.pow(t_cut-t_prev,alfa)) + N_cut ;
			                      		System.out.println("=====   N_exp: "+N_exp+"   -   a: "+a+"   =====");
			                      		evaluateN_EXP.put(Long.toString(this.getManager().getCurrentTime()), Double.toString(N_exp));
			                      		if (N_exp>informationCount){
		                            			t_cut=t_now+timeCut+estimatedRTT;
		                            			isScheduled_N_cut=true;
			                            		//is the ERROR occurring at the desired point? if yes we change them
				                            if (get_estimation_for_a(timeForEmissionStrategy)==true)
							{
			                                  //**dividiamo a per 4 **
			                                  a=a/4;
		                              
		                              			/***
		                              			ma aumentiamo la scheduledWindow (il calcolo delle medie disperde molto su più punti)
		                              			*/

		                              			scheduledWindow=scheduledWindow*2;
		                            			if (get_estimation_for_t_prev(currentEmissionStrategy)==2)
									{
		                              				t_prev=t_prev;
		                           				}
		                              			else if (get_estimation_for_t_prev(currentEmissionStrategy)==1)
									{
		                              				t_prev=t_cut;
		                           				}
		                           			evaluateT_PREV.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(t_prev));
		                              			evaluate_a.put(Long.toString(this.getManager().getCurrentTime()), Double.toString(a));

								}
								else
								{    //MIN SLOPE STRATEGY (default)
			                            			if (get_estimation_for_t_prev(currentEmissionStrategy)==2)
									{
			                              			t_prev=(t_cut+t_prev)/2; //or t_prev+(t_cut-t_prev)/2
			                            		}
			                              		else if (get_estimation_for_t_prev(currentEmissionStrategy)==1)
									{
			                              			t_prev=t_cut;
			                           			}
			                           			evaluateT_PREV.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(t_prev));
			                        			}
			                    			this.evaluateT_HALVE.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(t_cut));
			                    			this.evaluateCUT.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(informationCount));
			                    			sendCut();
			                    			hasBreak=true;
			                   			}
						}
			                if (hasBreak==false)
			                {
				                    N_prev = informationCount;
				                    //I can't use the a_prev because it is not evaluated like a counter
				                    setScheduledNextCheck();
			                }
			              }
			            }
             }
             else
             {
             		setScheduledNextCheck();
             }
         }
	}

	    

    /**
     * Fits a in N = a*(t-t_RTT)^2 from one sample per call, starting at the RTT assimilation.
     */
    public void minSquaresEstimation()
    {
        // Before the RTT assimilation there is no reference time, so no sample is taken and
        // decisions stay on hold.
        if (t_now>=t_RTT) //check that we are in the valid domain
        {
             // s = (t_now-t_RTT)^2. y sums N*s and x sums s*s, so a = y/x is the least-squares
             // slope through the origin. For example one sample N=40 at t_now-t_RTT=20 gives
             // s=400, y=16000 and x=160000, so a=0.1.
             double time=Math.pow(t_now-t_RTT,2);

             minSquares_y=minSquares_y+(this.informationCount*time);
             minSquares_x=minSquares_x+(time*time);

             // Samples are gathered for estimatedRTT*param_RTT steps after t_RTT, which is half an
             // RTT by default. The first call past that point fixes a and ends the transient
             // phase.
             if (t_now>=(t_RTT+(this.estimatedRTT*param_RTT)))
             {
                 a=minSquares_y/minSquares_x;
                 this.transientPhase=false;
                 //We have the first estimation!
                 hasToWait=false;
                 this.evaluate_a.put(Long.toString(this.getManager().getCurrentTime()), Double.toString(a));
             }
             else
             {hasToWait=true;}
         }
         else
         {hasToWait=true;}
    }

    public void setScheduledNextCheck()
    {
        isScheduledNextCheck=true;
        wait=0;
    }

    /**
     * This is the linear model: the rate is taken from recent counts and projected over RTT plus
     * the STOP pattern.
     */
    public void linearEstimation()
    {
        long currAssimilation=getCircularBufferAssimilationSum();

        //Check if the threshold for STOP is reached --> STOP
        if ((informationCount>=totalAssimilationThreshold)&&(isScheduledNextCheck==false))
        {
            //STOP answer
            this.evaluateSTOP.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(this.informationCount));
            sendStop();
            wait2RTTAfterSTOP=true; //ora aspetta due rtt prima di riprendere;
        }
        else
        if ((informationCount>=assimilationThreshold)&&(t_now>t_cut)&&(isScheduledNextCheck==false))
        {
            boolean hasBreak=false; //controlla se è necessario uscire dai controlli
            // The rate is the window sum per symbol period once a full period has passed since
            // t_cut, else the average since t_cut. t_now>t_cut in the guard keeps the second
            // divisor above zero.
            if ((t_now>(t_cut+timeForEmission)))
            {a=(double)currAssimilation/timeForEmission;}
            else
            {a=(double)(informationCount-N_cut)/(t_now-t_cut);}

            t_new = t_now+estimatedRTT+timeStop;

            // STOP is sent if the count projected over RTT plus STOP pattern, scaled by beta,
            // reaches the total.
            if ((informationCount+beta*a*(t_new-t_now))>=totalAssimilationThreshold)
            {
                //STOP answer
                this.evaluateSTOP.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(this.informationCount));
                sendStop();
                wait2RTTAfterSTOP=true; //ora aspetta due rtt prima di riprendere;
                hasBreak=true;
            }
            else
            { //ON-OFF CONTROL PART
                  // A CUT is considered only if a check has run since the last CUT, so N_prev and
                  // a_prev belong to the current period.
                  if (t_prev>t_cut)
                  {
                    // This is the linear expectation from the last check. For example N_prev 200,
                    // a_prev 2 and 50 steps give 200+0.95*100 = 295.
                    double N_exp = N_prev + beta*a_prev*(t_now-t_prev);
                    if (N_exp>informationCount)
                    {
                    //cut is accepted
                    t_cut=t_now+timeCut+estimatedRTT;
                    isScheduled_N_cut=true;
                    this.evaluateCUT.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(currAssimilation));
                    sendCut();
                    hasBreak=true;
                    }
                  }
            }
            // When no action was taken, this check becomes the reference for the next one and a
            // pause opens.
            if (hasBreak==false)
            {
                    N_prev = informationCount;
                    a_prev = a;
                    t_prev = t_now;
                    isScheduledNextCheck=true;
                    wait=0;
            }
        }
    }//END CHECKLINEARSTOPCONDITION


    
    public void emitsWithoutReceptorsForDEBUG()
    {
        float theta=0;
        float fi=0;
        
        


        int undisposedCarriers= this.getInnerDomain().undisposedCarrierList.size();
        for(int i=undisposedCarriers-1; i>=0;i--)
        {
            //remove carrier from the medium
            if (getDomain()==null)
            {
                System.out.println();
                System.out.println("*** TCP_NODE_RX: emitsWithoutReceptors() -> DOMINIOP DEL NODO = NULL!");
                System.out.println();
            }

            CarrierObj carrier = getInnerDomain().undisposedCarrierList.get(i);
            carrier.removeFromActualDomain();

            //Calculate angles
            float ffi=0;
            float ttheta=0;
            // With ffi and ttheta fixed at 0, fi=0 and theta=acos(-1)=π, so every carrier is
            // placed at (0,0,-radius) from the centre.
            fi = (float) (2*Math.PI*ffi);
            theta = (float) Math.acos(2*ttheta-1);

            //Calculate coordinates with respect to the node center
            double radius = this.getRadius();
            radius += 2*carrier.getRadius(); // *Attention, we consider that the carriers has the same radius as the receptors!*

            float[] coords = new float[3];
            coords[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
            coords[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
            coords[2] = (float) (radius * Math.cos(theta));

            //Calculate absolute coordinates
            float[] nodeCenter = getCenter();
            float x = coords[0] + nodeCenter[0];
            float y = coords[1] + nodeCenter[1];
            float z = coords[2] + nodeCenter[2];


            //Integrate carrier in the domain and remove from inner domain
            getDomain().attachNanoObj(carrier);
            carrier.disposeOnMedium();

            carrier.setCenter(x,y,z);
            carrier.setVelocityComponent(carrier.getVelocityModule(), fi, theta);
        }
        getInnerDomain().undisposedCarrierList.clear();

    }
    
    public void standardBehavior_ORIGINAL_LINEAR()
    {
        if (isFirstStart==true)
        {
            isFirstStart=false;
            sendStart();
        }
        //transmits only if not yet emitting
        if (isStillEmitting==false)
        {
            if ((isWaitingForRTT==true)&&(timerRTT>=0))//*** WAITING FOR THE RTT calculation!
            {
                     if (timerRTT<(waitingTimeRTT-1))
                     {
                         timerRTT++;
                     }
                     else //questo significa che abbiamo fallito con RTT, quindi lo resettiamo e provo di nuovo
                     {
                         if (indexPattern>=emissionPattern.length())
                         {
                             //check verifies that all the pattern was sent
                             timerRTT=-1;
                             burstEmission=burstEmission+1000;
                             sendStart();
                         }
                         else
                         {
                           timerRTT++;
                         }
                     }
            }
            else
            //*** LOGIC BEGIN ***//
            if (informationCount>0)
            {
                long currAssimilation=getCircularBufferAssimilationSum(); //to be set in case of fail

                //Check if the threshold for STOP is reached --> STOP
                if (informationCount>totalAssimilationThreshold)
                {
                    //STOP answer
                    this.evaluateSTOP.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(this.informationCount));
                    sendStop();
                }
                else //check Threshold for CUT
                if (currAssimilation>assimilationThreshold)
                {
                    long now = this.getManager().getCurrentTime();
                    long Tp=0;
                    // The rate period is the window length once the RTT and the first assimilation
                    // are known and more than one symbol period has passed. Otherwise it is the
                    // time since the first assimilation.
                    if ( (estimatedRTT>0) && timeFirstAssimilation>0 && (now-timeFirstAssimilation)>timeForEmission)
                    {
                        Tp=windowSize;
                    }
                    else
                    {Tp=now-timeFirstAssimilation;} //setted the actual interval

                    int timeStop = patternSTOP.length()-1;
                    // k is the window rate times the horizon of RTT plus STOP pattern. For example
                    // a sum of 50, Tp 100, RTT 200 and 3 gaps of 10 give 50*230/100 = 115, with
                    // long arithmetic truncating.
                    long k = ((currAssimilation*(estimatedRTT+timeStop*timeForEmission))/Tp);
                    if ((informationCount+k)>totalAssimilationThreshold) //check if we can assume the stop condition will be verified before RTT
                    {
                        //STOP answer
                        this.evaluateSTOP.put(Long.toString(this.getManager().getCurrentTime()), Long.toString(this.informationCount));
                        sendStop();
                    }
                    else //CUT Answer
                    {
                        // Above the window threshold and not projected to reach the total, a CUT
                        // is sent every time.
                        evaluateCUT.put(Long.toString(this.getManager().getCurrentTime()),Long.toString(currAssimilation));
                        sendCut();
                    }
                }
            }
        }

        //Receive operation is used to share transitions with other kind of Node objects ie. Receptors; (by manager)
        //pero se disabilito tutti i ricettori i carrier stanno dentro di me (inner domain)
        //per i propositi della simulazione disabilito tutti i ricettori
        try
        {
             emitsWithoutReceptors();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }//END EXECUTE CONTROL ALGORITHM WITHOUT RECEPTOR MODEL
    
    
    //approccioAlternativo, usando un inner domain sferico con un buco per farli uscire
    public void emitsWithoutReceptors() //Questo legge dal medium seguendo la strategia assegnata all'inner domain
    {     
    		
    	    float theta=0;
        float fi=0;
        
        
        
        
        int undisposedCarriers= this.getInnerDomain().undisposedCarrierList.size();
        // The list is walked backwards and cleared once at the end.
        for(int i=undisposedCarriers-1; i>=0;i--)
        {
        		//remove carrier from the medium
        		
        		if (getDomain()==null)
        		{
        			System.out.println();
        			System.out.println("*** TCP_NODE_RX: emitsWithoutReceptors() -> DOMINIOP DEL NODO = NULL!");
        			System.out.println();
        		}
        		
        		CarrierObj carrier = getInnerDomain().undisposedCarrierList.get(i);
            carrier.removeFromActualDomain();
        
            //Calculate angles
            fi = (float) (2*Math.PI*rand.nextFloat());
            // theta = acos(2u-1) with fi uniform gives points uniform over the sphere. A uniform
            // theta would crowd the poles.
            theta = (float) Math.acos(2*rand.nextFloat()-1);
        
            //Calculate coordinates with respect to the node center
            double radius = this.getRadius();
            // Released carriers start two carrier radii beyond the node surface.
            radius += 2*carrier.getRadius(); // *Attention, we consider that the carriers has the same radius as the receptors!*
        
            float[] coords = new float[3];
            coords[0] = (float) (radius * Math.sin(theta) * Math.cos(fi));
            coords[1] = (float) (radius * Math.sin(theta) * Math.sin(fi));
            coords[2] = (float) (radius * Math.cos(theta));
        
            //Calculate absolute coordinates
            float[] nodeCenter = getCenter();
            float x = coords[0] + nodeCenter[0];
            float y = coords[1] + nodeCenter[1];
            float z = coords[2] + nodeCenter[2];
        	
            
            //Integrate carrier in the domain and remove from inner domain
            getDomain().attachNanoObj(carrier);
            carrier.disposeOnMedium();
            
            carrier.setCenter(x,y,z);
            // The velocity gets the same angles as the position.
            carrier.setVelocityComponent(carrier.getVelocityModule(), fi, theta);
         }         
        getInnerDomain().undisposedCarrierList.clear();
        
    }
    

    /**
     * There are three modes. A rejecting receiver bounces every carrier and counts it as missed.
     * An absorbent receiver counts it directly without receptors. Otherwise the receptor model
     * decides, and rejectingReceiver wins if both flags are set.
     */
    @Override
    public void checkIncomingCarrier(CarrierObj c)
    {
    	  
    		if (this.rejectingReceiver==true)
    		{
    			missed++;
    			getDomain().getMobilityModel().relocateObjs(c,this);
		}
    		else if (absorbentReceiver!=true)
    		{   		
    			boolean catched = false;
		float[] coords=null;
		float dim;
		
		//aggiungo la time delayed function (uguale a checkIncomingNano)
		float dt = (float)(this.getCollisionTime(c));
		float[] velocity = c.getVelocityComponent();
		float x = c.getCenter()[0] - velocity[0]*dt; 
		float y = c.getCenter()[1] - velocity[1]*dt;
		float z = c.getCenter()[2] - velocity[2]*dt;    			
      		float r = c.getRadius();
      		float distance;
			// Carriers from the inner domain can be taken for upload only by free receptors that
			// are not in download mode. Otherwise they bounce back inside.
			if (c.getDomain()==this.getInnerDomain()) //se è arrivato dall'inner domain, vuol dire che ha buttato su un pacchetto interno
	        {
	            for(int i=0;i<this.receptorList.size()&& catched==false;i++)
	            {
	                if (this.receptorList.get(i).isFree()&&!this.receptorList.get(i).canDownload())
	                {
	            			//estraggo coordinate del ricevitore
	                    coords = this.receptorList.get(i).getAbsoluteCoords();
	                    dim = receptorList.get(i).radius;
	                    
	                    //estraggo l'altro
	                    float dx = coords[0]-x;
	                    float dy = coords[1]-y;
	                    float dz = coords[2]-z;
	                    
	                    distance=(float)Math.sqrt(dx*dx+dy*dy+dz*dz);

	                    // Contact means the centre distance is at most receptor radius plus
	                    // carrier radius. The test is inclusive here and strict in the outer case.
	                    if (distance<=(dim+r))
	                    {
	                    	if (this.receptorList.get(i).checkCarrierCompatibility(c))
	           	        	{
	        	                	catched=true;
	        	                	this.receptorList.get(i).configureForUpload(c);
	                        }
	                    }
	                }
	            }
	            if (catched==false)
	                {
	                	this.getInnerDomain().getCollisionStrategy().relocateInnerObjs(c,this.getInnerDomain());
	                }
	        }
	        else
	        {
	        		
	        		boolean isMissed=true;
	            for(int i=0;i<this.receptorList.size()&& catched==false;i++)
	            {
	            			//estraggo coordinate del ricevitore
	                coords = this.receptorList.get(i).getAbsoluteCoords();
	                dim = receptorList.get(i).radius;
	            
	                //estraggo l'altro
	                float dx = coords[0]-x;
	                float dy = coords[1]-y;
	                float dz = coords[2]-z;
	                
	                distance=(float)Math.sqrt(dx*dx+dy*dy+dz*dz);
	                
                	// For an outside carrier, the first free compatible receptor in contact
                	// catches it. Each occupied compatible receptor touched before that adds to
                	// busy.
                	if ((distance < (dim+r))&&(this.receptorList.get(i).checkCarrierCompatibility(c)))
                	{
            			isMissed=false;
	            			if (this.receptorList.get(i).isFree())
	                		{
	              			catched=true;
	                    		receptorList.get(i).configureForDownload(c, receptorRandomTime);
	                    		served++;
	                   	}
	                   	else
	                   	{
	                   		busy++;
	                   	}
	                }
	            }
	            // A carrier that was not caught is relocated by the domain's mobility model.
	            if (catched==false)
	            {
	                this.getDomain().getMobilityModel().relocateObjs(c,this);
	            }
	            // missed counts only carriers that touched no compatible receptor and that
	            // receptor 0 accepts, so carrier types this node never takes are left out.
	            if ((isMissed == true)&&(receptorList.get(0).checkCarrierCompatibility(c)==true))
	            {
	                missed++;
	            }
	    		}
    		}
    		else
    		{
    			// The absorbent path uses the one-argument downloadInfoFrom.
    			downloadInfoFrom(c);
    		}
    }

    //overriding per fare in modo di aumentare il contatore
	public void downloadInfoFrom(CarrierObj c)
    {
            // Only the total moves here: no RTT measurement, window buffer or packet-type count.
            informationCount++;
            c.destroy();
    }

	/**
	 * Strategy strings must be exact names of these constants.
	 */
	private enum Command {
		RESTART, HALVE, NOCHANGE, DOUBLE;
	}
}//END RECEIVER NODE SUBCLASS
