/*
 * Runs a USB tuner receiver through one background loop thread, mainLoop, which handles all USB
 * traffic. On each pass it opens the device when connect has asked for it, hands every received
 * packet to an onReceive handler chosen by packet type, and then writes at most one queued
 * CommandPacket. Public calls such as connect, tune, start, stop and setFilterList only set flags
 * in status and add packets to listCommand. Multi-step work, such as the microcode download, PID
 * removal and addition, and IP filter addition, moves forward one step per device reply. Stream
 * data and events go either to the native methods or, when native mode is off, to a ByteBuffer or
 * OutputStream and an Android Handler. initialize must run first because it creates usbReceiver
 * and starts the loop, and finalize stops the loop.
 */
package com.fenlavo.usbhost;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenlavo.brengine.ParamList;
import com.fenlavo.io.ByteReader;
import com.fenlavo.protocol.siano.CommandPacket;
import com.fenlavo.util.ByteUtil;
import com.fenlavo.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AndroidUsbSianoReceiver
{
    final static String TAG = "AndroidUsbSianoReceiver";
    /**
     * Parameter ids matched by the switch in getParam; any other id makes getParam return false.
     */
    public final static int GET_TUNE_STRING = 0;
    public final static int GET_FIRMWARE_VERSION = 1;
    public final static int GET_HARDWARE_VERSION = 2;
    public final static int GET_SIGNAL_STRENGTH = 3;
    public final static int GET_HAS_BATTERY = 4;
    public final static int GET_FIC_DATA = 2500;
    public final static int GET_FIC_DATA_SIZE = 2501;
    public final static int GET_HW_INBANDPOWER = 3000;
    public final static int GET_HW_SNR = 3001;
    public final static int GET_HW_BER = 3002;
    /**
     * Band-select GPIO index and levels. They are static, and isUseVHFSelector overwrites them for
     * the connected device, so every instance sees the values set last.
     */
    public static int GPIO_SELECT_VHF_UHF = 0x08;
    public static int GPIO_SET_VHF = 1;
    public static int GPIO_SET_UHF = 0;

    /**
     * PIDs that addNextPid and removeNextPid always skip, so they are never added or removed one
     * by one.
     */
    private static int[] presetPIDs = new int[]{ 0x00, 0x01, 0x02, 0x10, 0x11, 0x12, 0x13, 0x14, 0x16, 0x1E, 0x1F, };

    protected UsbReceiver usbReceiver;
    /**
     * Raw resource id parsed from the connection string; onReceiveInitDevice opens it to read the
     * microcode image.
     */
    private int microcodeResId;
    /**
     * Index of the next microcode chunk. It is 0 after initialize and 1 once the first chunk is
     * queued, and onReceiveInitDevice treats any value above 1 as a finished download.
     */
    private int microcodeSequence;
    private int microcodeAddress;
    private int microcodePacketSize;
    private byte[] microcodeData;
    /**
     * Cursor into pidList for the add pass. addNextPid moves it past skipped PIDs, and
     * onReceiveAddPid moves it past each PID the device confirmed.
     */
    private int pidSequence;
    /**
     * Cursor into totalPidList for the remove pass; it only advances in removeNextPid, when
     * skipping presets, and in onReceiveRemovePid.
     */
    private int pidRemoveSequence;
    /**
     * Copy of the PIDs last passed to setPIDListToReceive; addNextPid reads it, so it must be set
     * before any add pass.
     */
    private int[] pidList;
    /**
     * PIDs held on the device, stored in the first currentPidCount slots. The array starts as all
     * zeros; tune with standard 2, onTuneCompleted, onTuneFailed and the PID-set path fill it with
     * -1, which marks a free slot.
     */
    private int[] totalPidList = new int[32];
    /**
     * Number of filled slots at the front of totalPidList; onReceiveAddPid writes the next PID at
     * this index and then increments it.
     */
    private int currentPidCount = 0;
    private int[] filterList;
    private int filterAddSequence;
    /**
     * Raised while a PID set or an IP filter set is in flight, so the matching reply handlers know
     * which flow they belong to.
     */
    private boolean bIsTryToSetPID;
    private boolean bIsTryToSetFilter;
    /**
     * Time in milliseconds of the last packet that getCommandPacket handed out. 0 means nothing
     * has been sent yet, which lets the first statistics request through.
     */
    private long lastSentTime;
    private Context applicationContext;

    /**
     * Tune target from the last tune call. tuneZero sets both to 0, and onReceiveNoSignal uses
     * that pair to ignore replies.
     */
    private int frequency;
    private int bandwidth;
    /**
     * Ensemble to start in standard 3; -1 means none, in which case the FIC is requested instead.
     */
    private int ensemble;
    /**
     * First FIC payload received since the last tune; tune resets it to null.
     */
    private byte[] fic;

    /**
     * Created by the loop on every successful USB open; it stays null until the first open.
     */
    protected BufferedUsbInputStream usbIn;

    protected UsbOutputStream usbOut;

    /**
     * Flags shared between caller threads and the loop thread. bIsTryTo* mark an operation in
     * flight, and the other flags hold the settled state.
     */
    public class TStatus
    {
        public boolean bIsTryToConnect;
        public boolean bIsTryToDisconnect;
        public boolean bIsTryToTune;
        public boolean bIsTryToReceive;
        public boolean bIsTryToStop;

        public boolean bIsConnected;
        public boolean bIsTuned;
        public boolean bIsInReceive;

        public byte signalPowerLevel;
        public byte batteryPowerLevel;
    }
    public TStatus status = new TStatus();

    /**
     * mainLoop runs while loopRun is true. finalize clears loopRun and polls loopTerminated, which
     * the loop sets as its very last step.
     */
    protected volatile boolean loopRun;
    protected volatile boolean loopTerminated;
    /**
     * True once the loop has opened the USB streams. status.bIsConnected only becomes true later,
     * after the version and microcode exchange.
     */
    private boolean usbConnected = false;

    /* Android Native Interface */
    protected boolean nativeMode = true;

    /**
     * Used only when nativeMode is false: events become Messages on callbackHandler and stream
     * data goes to javaBuffer or outputBuffer. Each setNativeMode overload sets one sink and nulls
     * the other.
     */
    protected Handler callbackHandler;
    protected ByteBuffer javaBuffer;
    protected OutputStream outputBuffer;

    /**
     * Latest link figures, overwritten by statistics replies and the in-band power indication;
     * GET_SIGNAL_STRENGTH derives a level from them.
     */
    public int BER, SNR, inbandPower;

    /**
     * 1, 2 or 3, set by connect and also copied into the static CommandPacket.standard; tune, stop
     * and many handlers branch on it.
     */
    protected int standard;
    protected String deviceName;
    /**
     * Last tune string used while connected; tune(null) reuses it and GET_TUNE_STRING returns it.
     */
    protected String tuneString;
    protected String hardwareVersion;
    protected String firmwareVersion;

    protected int nativeHandle;
    /**
     * Read from usbReceiver in onConnectCompleted; isUseVHFSelector matches on these two values.
     */
    protected int productId;
    protected int vendorId;
    /**
     * No-signal replies counted since the last tune call; onReceiveNoSignal gives up at 3.
     */
    private int tuneRetryCounter;
    /**
     * Set by every detach callback. While it is set, connect refuses and stop only clears flags.
     */
    private boolean deviceDetached;
    /**
     * Set and cleared by lock and unlock packets from the device; while it is true the loop sends
     * nothing, and queued packets wait.
     */
    private boolean interfaceLock;

    /**
     * Linear scan of presetPIDs, e.g. 0x11 gives true and 0x20 gives false.
     */
    protected boolean isPresetPID(int pid){
        boolean result = false;
        for (int i=0;i<presetPIDs.length;i++){
            if(pid==presetPIDs[i]) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Scans all 32 slots, used or not; free slots hold -1, which no valid PID matches.
     */
    protected boolean isAlreadyAddedPID(int pid){
        boolean result = false;
        for (int i=0;i<totalPidList.length;i++){
            if(pid==totalPidList[i]) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Tells whether the connected device has a band-select GPIO and loads that device's GPIO index
     * into the static fields. It uses 0x08 for vendor 0x1268 with product 0x0304 and 0x04 for the
     * three pairs below. Any other device returns false and leaves the fields unchanged. It
     * depends on vendorId and productId, which onConnectCompleted sets.
     */
    protected boolean isUseVHFSelector(){
        boolean result = true;
        if(vendorId == 0x1268 && productId == 0x0304) {
            GPIO_SELECT_VHF_UHF = 0x08;
            GPIO_SET_VHF = 1;
            GPIO_SET_UHF = 0;
            Log.i(TAG, "Select VHF/UHF for GLAD\n");
        }
        else if (vendorId == 0x187f && productId == 0x0300 ||
                 vendorId == 0x187f && productId == 0x0600 ||
                 vendorId == 0x1268 && productId == 0x030B)
        {
            GPIO_SELECT_VHF_UHF = 0x04;
            GPIO_SET_VHF = 1;
            GPIO_SET_UHF = 0;
            Log.i(TAG, "Select VHF/UHF for ATSC-MH");
        }
        else
            result = false;

        return result;
    }

    /**
     * Band-select level as last read back by onReceiveGpioGetLevel; tune compares the target band
     * against it to decide whether a GPIO switch is needed.
     */
    protected boolean isVHF;
    /**
     * TStatus is an inner class, so callers need this factory to build the object they pass to
     * getStatus.
     */
    public TStatus getNewStatus(){
        return new TStatus();
    }

    /**
     * Does no USB work; initialize must run before any other call.
     */
    public AndroidUsbSianoReceiver()
    {
        Log.i(TAG, "created - AndroidUsbSiano");
        deviceDetached = false;
        isVHF = false;
        interfaceLock = false;
    }

    /**
     * Single-thread scheduler for the one-second statistics request that start sets up; finalize
     * shuts it down.
     */
    ScheduledExecutorService sesStatistic = Executors.newScheduledThreadPool(1);
    private ScheduledFuture<?> statisticTask;
    /**
     * Registers the accepted vendor and product pairs, hooks the attach and detach callbacks and
     * starts mainLoop on a new thread. It returns false, with no thread started, when parameter is
     * not a Context or usbReceiver.initialize fails.
     */
    public boolean initialize(Object parameter){
        boolean result = false;
        microcodeSequence = 0;
        bIsTryToSetPID = false;
        lastSentTime = 0;
        usbReceiver = new UsbReceiver(0x187f, 0x0600);
        usbReceiver.addProduct(0x187f, 0x0201);
        usbReceiver.addProduct(0x1268, 0x0303);
        usbReceiver.addProduct(0x1268, 0x0304);
        usbReceiver.addProduct(0x1268, 0x0306);
        usbReceiver.addProduct(0x1268, 0x0307);
        usbReceiver.addProduct(0x1268, 0x0308);
        usbReceiver.addProduct(0x1268, 0x030A);
        usbReceiver.addProduct(0x187f, 0x0300);
        usbReceiver.addProduct(0x1268, 0x030B);
        if(parameter instanceof Context){
            applicationContext = (Context) parameter;

            if (usbReceiver.initialize(applicationContext))
            {
                usbReceiver.setDeviceEvent(new DeviceEvent() {
                    // Makes repeated detach callbacks post event 1005 (2, 0) and stop buffering
                    // only once; an attach re-arms it.
                    boolean alreadyDetached = false;

                    @Override
                    public void onDeviceAttach() {
                        alreadyDetached = false;
                        pushEvent(1005, 1, 0);
                    }

                    @Override
                    public void onDeviceDetach() {
                        if (!alreadyDetached) {
                            pushEvent(1005, 2, 0);
                            // Has an effect only in native mode; see setEndOfStream.
                            setEndOfStream(true);
                            if(usbIn!=null) {
                                usbIn.stopBuffering();
                            }
                            alreadyDetached = true;
                        }
                        // Set on every detach callback, repeats included, so connect refuses from
                        // now on.
                        deviceDetached = true;
                    }
                });

                // Both flags are set before the thread starts, so the loop's first test already
                // sees loopRun true.
                loopRun = true;
                loopTerminated = false;
                new Thread(mainLoop).start();
                result = true;
            }
        }else{
            Log.e(TAG, "parameter of initialize is not a context");
        }
        return result;
    }

    /**
     * Disconnects if needed, then asks the loop to end and waits in 10 ms steps, with no timeout,
     * until the loop reports it has ended. The order matters: disconnect waits for the loop to
     * take the queued tune-zero packet, so the loop must still be running then. It must not be
     * called on the loop thread, which would then wait for itself.
     */
    public boolean finalize(int flag){
        if(status.bIsConnected) disconnect();

        // Ends the loop after its current pass; the loop then stops buffering and sets
        // loopTerminated.
        loopRun = false;
        while(true){
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(loopTerminated)break;
        }
        sesStatistic.shutdownNow();
        return true;
    }

    /**
     * Only parses the connection string and raises bIsTryToConnect. The loop thread opens the
     * device and runs the version and microcode exchange, and the outcome arrives as event 1000:
     * (2, 0) on success, or (1, 2) or (1, 4) on failure. It returns false when detached, already
     * connected or connecting, or when microcodeResId is missing.
     */
    public boolean connect(String conString){
        boolean result = false;
        Log.i(TAG, "connect with "+conString);

        if(deviceDetached){
            Log.w(TAG, "Device is detached");
        }
        else if (status.bIsConnected) {
            Log.w(TAG, "connect method called, but already connected");
        }else if(status.bIsTryToConnect){
            Log.w(TAG, "connect method called, but already trying to connect");
        }else {
            ParamList paramList = new ParamList();
            paramList.assign(conString);
            // Substring match: a value containing "oneseg" gives 1, one containing "atsc-mh" gives
            // 3, and anything else gives 2.
            String str = paramList.getString("standard");
            if(str.contains("oneseg")){
                standard = 1;
                CommandPacket.standard=1;
            }
            else if(str.contains("atsc-mh")){
                standard = 3;
                CommandPacket.standard=3;
            }
            else {
                standard = 2;
                CommandPacket.standard=2;
            }

            str = paramList.getString("microcodeResId");
            if(str != null && !str.isEmpty()) {
                // A non-numeric id makes parseInt throw out of connect, and bIsTryToConnect stays
                // unchanged.
                microcodeResId = Integer.parseInt(str);
                // Cleared so that the loop makes a fresh USB open on its next pass.
                usbConnected = false;
                status.bIsTryToConnect = true;
                result = true;
            }else{
                Log.e(TAG, "microcodeResId is not specified in connection string.");
            }
        }

        return result;
    }

    /**
     * Queues a tune to 0/0 and waits up to about one second (100 polls of 10 ms) for the loop to
     * empty listCommand, then closes the USB side. An empty queue only means the loop took the
     * packets, not that the device answered. When not connected it does nothing and still returns
     * true.
     */
    public boolean disconnect(){
        if(status.bIsConnected){
            Log.i(TAG, "Tune zero in disconnect");
            tuneZero();
            // waitCount grows only on successful sleeps, so an interrupted sleep does not count
            // toward the 100.
            int waitCount = 0;
            while(true){
                if(!listCommand.isEmpty()){
                    try {
                        Thread.sleep(10);
                        waitCount++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e(TAG, "Thread interrupted while tune zero processing in Disconnect");
                    }
                }else{
                    break;
                }
                if(waitCount>=100)
                    break;
            }

            // Flags are cleared before the streams close so that status no longer shows a
            // connection.
            status.bIsTryToDisconnect = false;
            status.bIsConnected = false;
            usbConnected = false;
            // Stops the buffering thread, then closes the device through usbReceiver.
            usbIn.stopBuffering();
            Log.i(TAG, "usbReceiver disconnect");
            usbReceiver.disconnect();
        }
        return true;
    }

    /**
     * Parses frequency, bandwidth and, for standard 3, the ensemble. Only when connected does it
     * start the tune, either with a GPIO band switch, whose reply sends the RF tune from
     * onReceiveGpioSetLevel, or with the RF tune directly. Completion arrives later as event 1001
     * from onTuneCompleted or onTuneFailed. It returns true even when not connected, in which case
     * only the parsed fields change.
     */
    public boolean tune(String str){
        // A null string reuses the stored tune string; false comes back only if none was ever
        // stored.
        if(str==null) {
            Log.w(TAG, "tuneStr is null");
            str = tuneString;
            if (str == null) return false;
        }
        ParamList paramList = new ParamList();

        Log.i(TAG, "tune with "+str);
        paramList.assign(str);

        String s = paramList.getString("frequency");
        try
        {
            // A missing or non-numeric frequency returns false before any other field has been
            // changed.
            frequency = Integer.parseInt(s);
        }catch(NumberFormatException nfe){
            Log.i(TAG, "frequency parameter is not a number");
            return false;
        }

        s = paramList.getString("bandwidth");
        // Per-standard default bandwidth, kept when the string's bandwidth is missing or not a
        // number: 6000000 for standards 1 and 3, 8000000 otherwise.
        if(standard==1) {
            bandwidth = 6000000;
        }
        else if(standard==2){
            bandwidth = 8000000;
        }else if(standard==3){
            bandwidth = 6000000;
        }else{
            bandwidth = 8000000;
        }
        try
        {
            bandwidth = Integer.parseInt(s);
        }catch(NumberFormatException nfe){
            Log.i(TAG, "bandwidth parameter is not a number, use " +bandwidth );
        }

        if(standard == 3){
            /* ATSC: the service id is used as the ensemble number */
            String strService = paramList.getString("ensembleService");
            try
            {
                ensemble = Integer.parseInt(strService);
                // e.g. ensembleService 196609 (0x30001) gives ensemble 3.
                ensemble = ensemble >> 16;  // take the upper 16 bits of the service id
                Log.i(TAG, "ensemble="+ensemble);
            }catch(NumberFormatException nfe){

                // Used when there is no numeric service id; with neither value, ensemble becomes
                // -1 and the tune ends by requesting the FIC instead of starting an ensemble.
                String strEnsemble = paramList.getString("ensembleId");
                try
                {
                    ensemble = Integer.parseInt(strEnsemble);
                    Log.i(TAG, "ensemble="+ensemble);
                }catch(NumberFormatException nfe2){
                    Log.i(TAG, "No ensemble in ATSC mode");
                    ensemble = -1;
                }
            }
        }

        if(status.bIsConnected) {
            tuneRetryCounter = 0;
            status.bIsTryToTune = true;
            status.bIsTuned = false;
            tuneString = str;
            // Drops buffered data from the previous channel, and clears fic so the next FIC reply
            // counts as fresh and can complete the tune.
            usbIn.clearBuffering();
            fic = null;

            if (isUseVHFSelector()) {

                Log.i(TAG, "GLAD VHF selector is working");
                // Frequencies of 300000000 and above count as the upper band. The GPIO is switched
                // only when isVHF says the other band is active, except in standard 3, which
                // always switches. e.g. 500000000 with isVHF true sends GPIO_SET_UHF, and the RF
                // tune then follows from the GPIO reply.
                if (frequency >= 300000000) {
                    if(isVHF || standard == 3) {
                        Log.i(TAG, "Change VHF to UHF");
                        CommandPacket cp = CommandPacket.createGpioSetLevelPacket(GPIO_SELECT_VHF_UHF, GPIO_SET_UHF);
                        addCommandPacket(cp);
                    }else{
                        Log.i(TAG, "adding selectChannelCommand with " + frequency);
                        CommandPacket cp = CommandPacket.createRFTunePacket(frequency, bandwidth);
                        addCommandPacket(cp);
                    }
                } else {
                    if(!isVHF || standard ==3) {
                        Log.i(TAG, "Change UHF to VHF");
                        CommandPacket cp = CommandPacket.createGpioSetLevelPacket(GPIO_SELECT_VHF_UHF, GPIO_SET_VHF);
                        addCommandPacket(cp);
                    }else{
                        Log.i(TAG, "adding selectChannelCommand with " + frequency);
                        CommandPacket cp = CommandPacket.createRFTunePacket(frequency, bandwidth);
                        addCommandPacket(cp);
                    }
                }
            } else {
                Log.i(TAG, "adding selectChannelCommand with " + frequency);
                CommandPacket cp = CommandPacket.createRFTunePacket(frequency, bandwidth);
                addCommandPacket(cp);
            }
        }
        // Marks every PID slot free, even when not connected; currentPidCount is reset later, in
        // onTuneCompleted or onTuneFailed.
        if(standard==2) {
            for(int i = 0;i<totalPidList.length;i++) {
                totalPidList[i] = -1;
            }
        }
        return true;
    }

    /**
     * Only marks receive as on and schedules statistics; it sends nothing else to the device and
     * always returns true.
     */
    public boolean start(){
        status.bIsInReceive = true;

        // Requests statistics every second, with the first request after one second. The task of
        // an earlier start is cancelled first, and stop cancels it too.
        if (statisticTask != null) statisticTask.cancel(false);
        statisticTask = sesStatistic.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Goes through the shared queue, so getCommandPacket can drop it when another
                // packet went out less than 600 ms earlier.
                CommandPacket cmd = CommandPacket.createGetStatisticPacket();
                addCommandPacket(cmd);
            }
        }, 1, 1, TimeUnit.SECONDS);
        return true;
    }

    /**
     * Queues an RF tune to 0/0. onReceiveNoSignal ignores replies while both values are 0, so this
     * tune starts no retries.
     */
    public void tuneZero(){
        frequency = 0;
        bandwidth = 0;
        CommandPacket cp = CommandPacket.createRFTunePacket(frequency, bandwidth);
        addCommandPacket(cp);
    }

    /**
     * Cancels statistics first. A detached device only gets its flags cleared. When connected with
     * standard 2, every added non-preset PID is removed one reply at a time, and the stop finishes
     * in onStopCompleted. Otherwise the stop finishes here with event 1001 (0, 0), followed by a
     * tune to zero for standards 2 and 3. It does nothing more when not connected and always
     * returns true.
     */
    public boolean stop(){
        if (statisticTask != null) statisticTask.cancel(false);
        if(deviceDetached) {
            status.bIsInReceive = false;
            status.bIsTuned = false;
        }else {
            if (status.bIsConnected) {
                status.bIsTryToStop = true;
                pidRemoveSequence = 0;


                boolean complete = true;
                if (standard == 2) {
                    // true means a remove packet is queued, and onReceiveRemovePid carries the
                    // stop forward.
                    if(removeNextPid())
                        complete = false;
                }
                if (complete) {
                    status.bIsTryToTune = false;
                    status.bIsTryToReceive = false;
                    status.bIsTryToStop = false;
                    status.bIsInReceive = false;
                    status.bIsTuned = false;
                    usbIn.clearBuffering();
                    pushEvent(1001, 0, 0);
                    if (standard == 2) {
                        Log.i(TAG, "Tune zero in stop");
                        tuneZero();
                    }else if (standard == 3) {
                        Log.i(TAG, "Tune zero in stop");
                        tuneZero();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Moves pidSequence past presets and PIDs already in totalPidList, then queues one AddPid
     * without moving past that PID; onReceiveAddPid records it and advances. Returns false once
     * the list is used up. e.g. pidList {0x11, 0x100} on an empty table skips 0x11, queues 0x100
     * and returns true.
     */
    protected boolean addNextPid(){
        boolean result = false;
        if(pidSequence < pidList.length) {
            do {
                // skip preset PIDs and PIDs that are already added
                if (isPresetPID(pidList[pidSequence]) || isAlreadyAddedPID(pidList[pidSequence])) {
                    pidSequence++;
                } else {
                    Log.i(TAG, "adding addPid with " + pidList[pidSequence]);
                    CommandPacket cp = CommandPacket.createAddPidPacket(pidList[pidSequence]);
                    addCommandPacket(cp);
                    result = true;
                    break;
                }
            }while(pidSequence < pidList.length);
        }
        return result;
    }

    /**
     * Walks totalPidList from pidRemoveSequence, skips presets and queues a remove for the first
     * non-negative entry; onReceiveRemovePid advances the cursor. It returns false when it meets a
     * free slot (-1) or when the cursor has reached currentPidCount. e.g. {0x100, 0x101, -1, ...}
     * with count 2 and cursor 0 removes 0x100.
     */
    protected boolean removeNextPid(){
        boolean result = false;
        if(pidRemoveSequence < totalPidList.length && currentPidCount > pidRemoveSequence) {
            do {
                if (isPresetPID(totalPidList[pidRemoveSequence])) {
                    pidRemoveSequence++;
                } else {
                    if(totalPidList[pidRemoveSequence] >= 0) {
                        Log.i(TAG, "Removing pid = "+totalPidList[pidRemoveSequence]);
                        CommandPacket cp = CommandPacket.createRemovePidPacket(totalPidList[pidRemoveSequence]);
                        addCommandPacket(cp);
                        result = true;
                    }
                    break;
                }
            }while(pidRemoveSequence < totalPidList.length);
        }
        return result;
    }

    /**
     * Replaces the PID set: first every previously added PID is removed, one reply at a time, then
     * the new PIDs are added. Event 1003 (1, 0) fires at once when there is nothing to remove or
     * add, and otherwise after the last add reply. It returns true once started and false when not
     * connected.
     */
    public boolean setPIDListToReceive( final int[] pids){
        String str = "setPIDListToReceive ";
        for(int i:pids){
            str += i + ", ";
        }
        Log.i(TAG, str);

        boolean result = false;
        if(status.bIsConnected) {
            bIsTryToSetPID = true;
            // Cloned so that later changes to the caller's array cannot affect the add pass in
            // progress.
            this.pidList = pids.clone();
            pidSequence=0;
            pidRemoveSequence = 0;

            if(!removeNextPid()) {

                if (!addNextPid()) {
                    // There is no PID to remove or add
                    bIsTryToSetPID = false;
                    pushEvent(1003, 1, 0);
                }
            }
            result = true;
        }else{
            Log.w(TAG, "setPIDList called but not connected");
        }
        return result;
    }

    /**
     * Sends the filters as AddIpFilter packets, one per device reply, through
     * onReceiveAddIpFilter. It returns false without sending anything when not connected.
     */
    public boolean setIpFilterList(int[] filters){
        String str = "setIpFilterList ";
        byte[] b = new byte[4];
        int i = 0;
        for(i=0;i<filters.length;i++){
            // Only builds the log text; the filter ints are sent unchanged.
            ByteUtil.BE32(b, 0, filters[i]);
            str+=   ""+b[0]+"."
                    +b[1]+"."
                    +b[2]+"."
                    +b[3]+", "
            ;
        }
        Log.i(TAG, str);
        boolean result = false;
        if(!status.bIsConnected){
            Log.w(TAG, "setFileList called, but not connected");
        }else{
            bIsTryToSetFilter = true;
            filterList = filters.clone();
            filterAddSequence = 0;
            // Only the first filter is sent here. Each AddIpFilter reply sends the next one. An
            // empty list completes at once.
            if (filterList.length > 0) {
                CommandPacket cp = CommandPacket.createAddIpFilterPacket(filterList[filterAddSequence++]);
                addCommandPacket(cp);
            } else {
                onSetFilterCompleted();
            }
            result = true;
        }

        return result;
    }

    /**
     * Chooses by standard: 2 treats the ints as PIDs and 3 as IP filters; standard 1 does nothing,
     * posts no event and returns true.
     */
    public boolean setFilterList(int[] filterList){
        boolean result = true;
        if(standard==2) {
            result = setPIDListToReceive(filterList);
        }
        else if(standard==3){
            result = setIpFilterList(filterList);
        }
        return result;
    }

    public Boolean newBoolean(boolean b){
        return b;
    }

    /**
     * Accepts no parameter: it always returns false and leaves data untouched.
     */
    public boolean setParam(int paramId, byte[] data, Boolean result) {
        return false;
    }

    /**
     * Out-parameter holder; the getParam helpers write the number of bytes they returned into
     * value.
     */
    public class MutableInteger{
        public int value;
        public MutableInteger(int value) {
            this.value = value;
        }
        public int intValue(){return value;}
    }

    /**
     * Typed Object to match getParam's parameter; getParam casts it back, so this is the object
     * callers must pass there.
     */
    public Object newInteger(int value){
        return new MutableInteger(value);
    }

    /**
     * Writes value little-endian into data[0..3] and sets the size to 4. It returns false, writing
     * nothing, when data is shorter than 4. e.g. -70 (0xFFFFFFBA) gives the bytes BA FF FF FF.
     */
    public boolean getIntParam(int value, byte[] data, MutableInteger sizeOfReturnData){
        boolean result = true;
        if(data.length >= 4) {
            data[0] = (byte) ((value & 0x000000ff) >> 0);
            data[1] = (byte) ((value & 0x0000ff00) >> 8);
            data[2] = (byte) ((value & 0x00ff0000) >> 16);
            // The arithmetic shift keeps the sign bits, but the byte cast keeps only the low
            // eight, so the top byte is still right.
            data[3] = (byte) ((value & 0xff000000) >> 24);
            sizeOfReturnData.value = 4;
        }else{
            result = false;
        }
        return result;
    }

    /**
     * Copies the string's bytes in the platform default charset followed by a 0 terminator, and
     * reports that length plus one. e.g. "1.0.0" passes the check only when data.length is at
     * least 7, and sets the size to 6.
     */
    public boolean getStringParam(String text, byte[] data, MutableInteger sizeOfReturnData){
        boolean result = false;
        byte[] str = text.getBytes();
        if(data.length > text.length()+1) {
            System.arraycopy(str,0,data,0,str.length);
            data[str.length] = 0;
            sizeOfReturnData.value = str.length+1;
            result = true;
        }

        return result;
    }

    /**
     * Answers the GET_* ids by encoding a value into data and its byte count into
     * sizeOfReturnData. Strings use getStringParam, numbers use getIntParam, and FIC data is
     * copied raw.
     */
    public boolean getParam(int paramId, byte[] data, Object sizeOfReturnData){
        boolean result = false;
        switch (paramId){
            case GET_TUNE_STRING:
                // Every branch casts sizeOfReturnData to MutableInteger, so callers must pass the
                // object from newInteger. An unknown paramId, or no tune string yet, returns false.
                result = tuneString != null && getStringParam(tuneString, data,(MutableInteger)sizeOfReturnData);
                break;
            case GET_FIRMWARE_VERSION:
                result = getStringParam("1.0.0" , data,(MutableInteger)sizeOfReturnData);
                break;
            case GET_HARDWARE_VERSION:
                result = getStringParam("1.0.0" , data,(MutableInteger)sizeOfReturnData);
                break;
            case GET_SIGNAL_STRENGTH:
            {
                // BER is checked first: above 10 gives 0, 6 to 10 gives 20 and 1 to 5 gives 60.
                // With BER at 0 or below, SNR above 9 gives 100 (80 when inbandPower is below
                // -70), SNR 7 to 9 gives 80 (60 below -70), and lower SNR gives 40. e.g. BER 0,
                // SNR 8 and inbandPower -75 give 60.
                int level = 0;
                if(BER > 10){
                    level = 0;
                }
                else if(BER > 5){
                    level = 20;
                }
                else if (  BER > 0){
                    level = 60;
                }
                else if(SNR > 9){
                    if(inbandPower < -70) {
                        level = 80;
                    }
                    else {
                        level = 100;
                    }
                }
                else if(SNR >= 7){
                    if(inbandPower < -70) {
                        level = 60;
                    }
                    else {
                        level = 80;
                    }
                }
                else{
                    level = 40;
                }
                result = getIntParam(level, data, (MutableInteger) sizeOfReturnData);
            }
                break;
            case GET_HAS_BATTERY:
                result = getIntParam(0, data, (MutableInteger) sizeOfReturnData);
                break;
            case GET_FIC_DATA:
                // The size is set before the capacity check, so a caller with a too-small buffer
                // still learns the needed length.
                if(fic == null) result = false;
                else {
                    ((MutableInteger)sizeOfReturnData).value = fic.length;
                    if(fic.length > data.length) {
                        Log.i(TAG, "Too small buffer for FIC");
                        result = false;
                    }else{
                        System.arraycopy(fic,0,data,0,fic.length);
                        result = true;
                    }
                }
                break;
            case GET_FIC_DATA_SIZE:
                if(fic == null) result = getIntParam(0, data, (MutableInteger) sizeOfReturnData);
                else result = getIntParam(fic.length, data, (MutableInteger) sizeOfReturnData);
                break;
            case GET_HW_INBANDPOWER:
                result = getIntParam( inbandPower, data, (MutableInteger) sizeOfReturnData);
                break;
            case GET_HW_SNR:
                result = getIntParam(SNR, data, (MutableInteger) sizeOfReturnData);
                break;
            case GET_HW_BER:
                result = getIntParam(BER, data, (MutableInteger) sizeOfReturnData);
                break;
        }
        return result;
    }

    /**
     * Copies every status field into out and always returns true; the copy does not change when
     * the loop thread updates status later.
     */
    public boolean getStatus(TStatus out){
        out.bIsTryToConnect   = status.bIsTryToConnect;
        out.bIsTryToDisconnect= status.bIsTryToDisconnect;
        out.bIsTryToTune      = status.bIsTryToTune;
        out.bIsTryToReceive   = status.bIsTryToReceive;
        out.bIsTryToStop      = status.bIsTryToStop;
        out.bIsConnected      = status.bIsConnected;
        out.bIsTuned          = status.bIsTuned;
        out.bIsInReceive      = status.bIsInReceive;

        out.signalPowerLevel  = status.signalPowerLevel ;
        out.batteryPowerLevel = status.batteryPowerLevel;

        return true;
    }

    /**
     * Finishes a connect: marks the receiver connected and reads the device ids that
     * isUseVHFSelector needs. It then posts event 1000 (2, 0).
     */
    protected void onConnectCompleted(){
        status.bIsTryToConnect = false;
        status.bIsConnected = true;
        vendorId = usbReceiver.getVendorId();
        productId = usbReceiver.getProductId();

        // For devices with a band GPIO, configures it and reads its level, so isVHF reflects the
        // hardware before the first tune.
        if(isUseVHFSelector()) {
            Log.i(TAG, "add GPIO config packet");
            CommandPacket cp = CommandPacket.createGpioConfigPacket(GPIO_SELECT_VHF_UHF, 1);
            addCommandPacket(cp);
            cp = CommandPacket.createGpioGetLevelPacket(GPIO_SELECT_VHF_UHF);
            addCommandPacket(cp);
        }
        pushEvent(1000, 2, 0);
    }

    /**
     * For standard 2 it starts a fresh 32-slot PID table of -1 with a count of 0, then posts event
     * 1001 (1, 0).
     */
    protected void onTuneCompleted(){
        status.bIsTryToTune = false;
        status.bIsTuned = true;
        if(standard == 2) {
            currentPidCount = 0;
            totalPidList = new int[32];
            for(int i=0;i<totalPidList.length;i++){

                totalPidList[i] = -1;
            }

        }
        pushEvent(1001, 1, 0);
    }
    /**
     * Same table reset as onTuneCompleted, but it posts event 1001 (0, -603).
     */
    protected void onTuneFailed(){
        status.bIsTryToTune = false;
        status.bIsTuned = false;
        if(standard == 2) {
            currentPidCount = 0;
            totalPidList = new int[32];
            for(int i=0;i<totalPidList.length;i++){

                totalPidList[i] = -1;
            }

        }
        pushEvent(1001, 0, -603);
    }

    /**
     * Ends a PID set with event 1003 (1, 0); called from the add and remove reply paths.
     */
    protected void onSetPIDCompleted(){
        bIsTryToSetPID = false;
        pushEvent(1003, 1, 0);
    }

    protected void onSetFilterCompleted() {
        bIsTryToSetFilter = false;
        pushEvent(1003, 1, 0);
    }

    /**
     * Last step of a standard 2 stop, reached when no PID is left to remove; it posts event 1001
     * (0, 0) and then tunes to zero.
     */
    protected void onStopCompleted(){
        status.bIsTryToStop = false;
        status.bIsInReceive = false;
        status.bIsTuned = false;
        usbIn.clearBuffering();
        pushEvent(1001, 0, 0);
        if(standard == 2) {
            Log.i(TAG, "Tune zero in stop");
            tuneZero();
        }
    }

    /**
     * The overload used decides the Java data sink; mode false routes events to handler and data
     * into output.
     */
    public void setNativeMode(boolean mode, Handler handler, ByteBuffer output){
        nativeMode = mode;
        callbackHandler = handler;
        javaBuffer = output;
        outputBuffer = null;
    }
    public void setNativeMode(boolean mode, Handler handler, OutputStream output){
        nativeMode = mode;
        callbackHandler = handler;
        javaBuffer = null;
        outputBuffer = output;
    }

    /**
     * Returns -1 for a range that does not fit inside data. The test offset > data.length - len
     * avoids adding two ints, so it cannot overflow. Otherwise it returns the native result, or 1
     * after the Java sinks are written, or -1 when the OutputStream write throws.
     */
    public int pushTSData(byte[] data, int offset, int len){
        int result = -1;
        // e.g. a 188-byte array with offset 100 and len 100 is rejected, because 100 > 88.
        if(data == null || offset < 0 || len < 0 || offset > data.length - len){
            Log.w(TAG, "pushTSData: invalid range offset=" + offset + ", len=" + len);
            return result;
        }
        if(nativeMode){
            result = ndkPushTSData(data, offset, len);
        }
        else {
            if (javaBuffer != null) javaBuffer.put(data, offset, len);
            if (outputBuffer != null) {
                try {
                    outputBuffer.write(data, offset, len);
                } catch (IOException e) {
                    e.printStackTrace();
                    return result;
                }
            }
            result = 1;
        }
        return result;
    }

    /**
     * Outside native mode the event becomes a Message whose what is the code and whose arg1 and
     * arg2 are the params. With no handler set, the event goes nowhere and the result is still 1.
     */
    public int pushEvent(int eventCode, int param1, int param2){
        int result = -1;
        if(nativeMode) {
            result = ndkPushEvent(eventCode, param1, param2);
        }else{
            // sendMessage queues the Message to the handler's own thread, so callbacks never run
            // on the loop thread.
            if(callbackHandler != null){
                Message message = new Message();
                message.what = eventCode;
                message.arg1 = param1;
                message.arg2 = param2;
                callbackHandler.sendMessage(message);
            }
            result = 1;
        }
        return result;
    }

    /**
     * These setters have an effect only in native mode; otherwise they do nothing.
     */
    public void setSignalStrength(int signalLevel){
        if(nativeMode) {
            ndkSetSignalStrength(signalLevel);
        }
    }
    public void setBatteryLevel(int batteryLevel){
        if(nativeMode) {
            ndkSetBatteryLevel(batteryLevel);
        }
    }
    public void setEndOfStream(boolean endOfStream){
        if(nativeMode) {
            ndkSetEndOfStream(endOfStream);
        }
    }

    /**
     * Unbounded, thread-safe queue: any thread may add to it, only the loop thread polls it, and
     * disconnect watches it drain.
     */
    protected LinkedBlockingQueue<CommandPacket> listCommand = new LinkedBlockingQueue<CommandPacket>();

    protected boolean addCommandPacket(CommandPacket cp){
        return listCommand.add(cp);
    }

    /**
     * Polls one packet. A statistics request is consumed rather than requeued when it comes within
     * 600 ms of the last send, and the next scheduled request takes its place. e.g. with the last
     * send at t, a request at t+400 ms is dropped and one at t+1400 ms is sent. lastSentTime
     * changes only when a packet is returned.
     */
    protected CommandPacket getCommandPacket(){
        long now = new Date().getTime();
        CommandPacket cp = listCommand.poll();
        if(cp == null) return null;
        // a statistics request is dropped if it comes within 600 ms of the last sent packet
        else if(cp.packetType == CommandPacket.GET_STATISTICS_EX_REQ && lastSentTime != 0 && now - lastSentTime < 600){
            return null;
        }else{
            lastSentTime = now;
            return cp;
        }
    }

    /**
     * On each pass it opens USB when a connect is pending, handles every buffered incoming packet,
     * sends at most one queued packet, and sleeps 10 ms on an idle pass. An IOException or
     * InterruptedException from a pass is printed and the loop carries on.
     */
    protected Runnable mainLoop = new Runnable(){
        public void run() {
            Log.i(TAG, "mainLoop started threadid=" + Thread.currentThread().getId());
            int idlePassCount =0;

            while(loopRun) {
                try {

                    if (status.bIsTryToConnect && !usbConnected) {
                        try {
                            // false means no device is available yet; the loop tries again every
                            // 500 ms for as long as bIsTryToConnect stays set.
                            if (usbReceiver.connect()) {

                                //Create the usb interface and start buffering thread
                                usbIn = new BufferedUsbInputStream(usbReceiver);
                                usbIn.startBuffering();
                                usbOut = new UsbOutputStream(usbReceiver);

                                usbConnected = true;

                                // send get version packet to check the chip type
                                Log.i(TAG, "adding get version packet to queue");
                                // The version reply, handled by onReceiveGetVersion, decides
                                // whether microcode must be downloaded before the device counts as
                                // connected.
                                CommandPacket cp = CommandPacket.createGetVersionPacket();
                                addCommandPacket(cp);
                            } else {
                                Thread.sleep(500);

                            }
                        } catch (Exception e) {
                            // Any exception from the open ends the connect attempt with event 1000
                            // (1, 2).
                            Log.i(TAG, "usbReciever is null, this means no device connected");
                            status.bIsTryToConnect = false;
                            pushEvent(1000, 1, 2);
                        }
                    }

                    if (usbConnected) {
                        CommandPacket pktReceived = null;

                        //while there is a packet in packetlist, process it.
                        BufferedUsbInputStream.MyByteBuffer b = usbIn.getPacketBuffer();
                        while (b != null) {

                            // Each packet is handled in full before its buffer is recycled at the
                            // bottom of this loop.
                            pktReceived = new CommandPacket(b.buffer, 0, b.length, false);
                            if (pktReceived.isDabChannel()) onReceiveDabChannel(pktReceived);
                            else if (pktReceived.isInitDeviceResponse()) onReceiveInitDevice(pktReceived);
                            else if (pktReceived.isDataDownloadResponse()) onReceiveDataDownload(pktReceived);
                            else if (pktReceived.isDataValidityResponse())
                                onReceiveDataValidity(pktReceived);
                            else if (pktReceived.isSWDownloadTriggerResponse())
                                onReceiveSWDownloadTrigger(pktReceived);
                            else if (pktReceived.isRFTuneResponse()) onReceiveRFTune(pktReceived);
                            else if (pktReceived.isAddPidResponse()) onReceiveAddPid(pktReceived);
                            else if (pktReceived.isRemovePidResponse())
                                onReceiveRemovePid(pktReceived);
                            else if (pktReceived.isHOPerSliceInd()) {}// ignored
							else if (pktReceived.isHOInbandPower()) {
                                // In-band power indication: the second little-endian word is the
                                // power; the first word is read only to get past it.
                                ByteArrayInputStream bis =
                                        new ByteArrayInputStream(pktReceived.payload, pktReceived.payloadOffset, pktReceived.payloadLength);
                                ByteReader reader = new ByteReader(bis);
                                long subbandType = reader.readInt32LE();
                                inbandPower = (int)reader.readInt32LE();
                            }
                            else if (pktReceived.isGetStatisticResponse())
                                onReceiveGetStatistic(pktReceived);
                            else if (pktReceived.isSignalDetected())
                                onReceiveSignalDetected(pktReceived);
                            else if (pktReceived.isNoSignalResponse())
                                onReceiveNoSignal(pktReceived);
                            else if (pktReceived.isGetVersionResponse())
                                onReceiveGetVersion(pktReceived);
                            else if (pktReceived.isGpioConfigResponse())
                                onReceiveGpioConfig(pktReceived);
                            else if (pktReceived.isGpioGetLevelPacket())
                                onReceiveGpioGetLevel(pktReceived);
                            else if (pktReceived.isGpioSetLevelPacket())
                                onReceiveGpioSetLevel(pktReceived);
                            else if (pktReceived.isInterfaceLock()){
                                // While the device holds the lock, the send step below is skipped
                                // and queued packets wait.
                                interfaceLock = true;
                            }
                            else if (pktReceived.isInterfaceUnlock()){
                                interfaceLock = false;
                            }
                            else if (pktReceived.isStartEnsembleResponse())
                                onReceiveStartEnsemble(pktReceived);
                            else if (pktReceived.isAddIpFilterResponse())
                                onReceiveAddIpFilter(pktReceived);
                            else if (pktReceived.isRemoveIpFilterResponse())
                                onReceiveRemoveIpFilter(pktReceived);
                            else if (pktReceived.isRemoveAllIpFilterResponse())
                                onReceiveRemoveAllIpFilter(pktReceived);
                            else if (pktReceived.isGetIpFilterListResponse())
                                onReceiverGetIpFilterListResponse(pktReceived);
                            else if (pktReceived.isFastInformationChannelResponse())
                                onReceiveFastInformationChannel(pktReceived);
                            else if (pktReceived.isDataMessage()) onReceiveDataMessage(pktReceived);
                            else if (pktReceived.isSetAllIpResponse())
                                onReceiveSetAllIpResponse(pktReceived);
                            else if (pktReceived.isSetOutputModeResponse()) {
                                Log.i(TAG, "OutputMode Response");
                            }
                            else {
                                Log.i(TAG, "Received unknown packet type=" + pktReceived.packetType + ", length=" + pktReceived.packetLength);
                            }
                            // A 10 ms pause follows most packets; download replies, channel data
                            // and per-slice indications are handled without it, so bulk traffic
                            // drains faster.
                            if (!pktReceived.isDataDownloadResponse() && !pktReceived.isDabChannel() && !pktReceived.isHOPerSliceInd()) Thread.sleep(10);

                            usbIn.recyclePacketBuffer(b);
                            b = usbIn.getPacketBuffer();
                        }

                        CommandPacket pktToSend = null;

                        // send one queued packet unless the interface is locked
                        if(!interfaceLock) {
                            pktToSend = getCommandPacket();
                            if (pktToSend != null) {
                                byte[] b2 = pktToSend.toByteArray();
                                try {
                                    usbOut.write(b2);
                                } catch (IOException e) {
                                    // Only a failed write of the version request marks the receiver
                                    // disconnected and reports event 1000 with 1, 4. A failed
                                    // write of any other packet is dropped without further action.
                                    if (pktToSend.packetType == CommandPacket.GET_VERSION_EX_REQ) {
                                        status.bIsConnected = false;
                                        status.bIsTryToConnect = false;
                                        pushEvent(1000, 1, 4);
                                    }
                                }
                            }
                        }

                        // Sleeps only when nothing was received or sent on this pass;
                        // idlePassCount wraps back to 0 at 100.
                        if(pktToSend == null && pktReceived == null) {
                            Thread.sleep(10);
                            idlePassCount++;
                            if(idlePassCount == 100) {
                                idlePassCount = 0;
                            }
                        }
                    }else{
                        Thread.sleep(10);
                    }
                }catch(IOException ie){
                    ie.printStackTrace();
                }catch (InterruptedException ie1){
                    ie1.printStackTrace();
                }
            }
            // Stops buffering before setting loopTerminated, so finalize returns only after both
            // have happened.
            if(usbIn!=null) usbIn.stopBuffering();
            Log.i(TAG, "mainLoop exited");
            loopTerminated = true;
        }
    };

    /**
     * Called twice during a download. On the first reply it loads the microcode resource, a header
     * of three little-endian words (signature, length, load address) followed by the image, and
     * queues the first 240-byte chunk. The reply that follows the trigger finds microcodeSequence
     * above 1 and completes the connect.
     */
    protected boolean onReceiveInitDevice(CommandPacket packet){
        Log.i(TAG, "Receiving InitDevice");

        // Above 1 means the chunk replies have advanced the sequence, so the device is now running
        // the downloaded code.
        if(microcodeSequence > 1){
            onConnectCompleted();
        }else {
            InputStream is = applicationContext.getResources().openRawResource(microcodeResId);

            ByteReader reader = new ByteReader(is);
            try {
                int sig  = (int)reader.readInt32LE();
                int len  = (int)reader.readInt32LE();
                microcodeAddress = (int)reader.readInt32LE();
                microcodeData = new byte[len];
                reader.read(microcodeData);
                Log.i(TAG, "Read microcode header signature=" + sig + ", length=" + len + ", address=" + microcodeAddress);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "Cannot read the MICROCODE from the resource");
            } finally {
                try { is.close(); } catch (IOException e) { e.printStackTrace(); }
            }

            // initiate download.
            microcodeSequence = 1;

            if (standard == 3) {
                microcodePacketSize = 240;
            }else{
                microcodePacketSize = 240;
            }
            // Chunk 0 goes to the load address; each reply to it and to later chunks reaches
            // onReceiveDataDownload, which sends the next.
            CommandPacket cp = CommandPacket.createDataDownloadPacket(microcodeAddress, microcodeData, 0, microcodePacketSize);
            addCommandPacket(cp);
        }
        return true;
    }

    /**
     * Reads the chip family from the reply and decides whether a microcode download comes before
     * the connect completes.
     */
    protected boolean onReceiveGetVersion(CommandPacket packet){
        // the chip family name is at byte 22 of the payload
        String verMain = new String (packet.payload,22,3);
        Log.e(TAG, "GET VERSION = "+verMain);

        // Families "Rio" and "Nov" get an InitDevice, which starts the download; any other family
        // connects at once.
        if(verMain.compareTo("Rio")==0) {
            addCommandPacket(CommandPacket.createInitDevicePacket());
        }
        else if(verMain.compareTo("Nov")==0) {
            addCommandPacket(CommandPacket.createInitDevicePacket());
        }
        else{
            onConnectCompleted();
        }
        return true;
    }

    /**
     * Queues the chunk at microcodeSequence times the chunk size, to microcodeAddress plus that
     * offset. e.g. a 1000-byte image sends 240 bytes from offset 240, 480 and 720, then 40 from
     * 960; the next reply gives len -200, and a validity check over 1000 bytes follows. A length
     * that is an exact multiple of 240 sends a zero-length chunk first.
     */
    protected boolean onReceiveDataDownload(CommandPacket packet){
        int startPos = microcodeSequence * microcodePacketSize;
        int len = microcodePacketSize;
        if(startPos+microcodePacketSize>microcodeData.length){
            len = microcodeData.length-startPos;
        }
        if(len >= 0) {
            CommandPacket cp = CommandPacket.createDataDownloadPacket(microcodeAddress+startPos, microcodeData, startPos, len);
            addCommandPacket(cp);
            microcodeSequence++;
        }else{
            Log.i(TAG, "Data download completed");
            CommandPacket cp = CommandPacket.createDataValidityPacket(microcodeAddress, microcodeData.length);
            addCommandPacket(cp);
        }
        return true;
    }

    /**
     * A passed validity check triggers execution at the load address; the reply is handled by
     * onReceiveSWDownloadTrigger.
     */
    protected boolean onReceiveDataValidity(CommandPacket packet){
        Log.i(TAG, "DataValidity OK");
        CommandPacket cp = CommandPacket.createSWDownloadTriggerPacket(microcodeAddress);
        addCommandPacket(cp);
        return true;
    }

    /**
     * Re-initialises the device after the trigger; the resulting InitDevice reply sees
     * microcodeSequence above 1 and completes the connect.
     */
    protected boolean onReceiveSWDownloadTrigger(CommandPacket packet){
        Log.i(TAG, "SWDownloadTrigger OK");
        CommandPacket cp = CommandPacket.createInitDevicePacket();
        addCommandPacket(cp);
        return true;
    }

    /**
     * The tune outcome comes from the signal-detected and no-signal indications, not from this
     * reply.
     */
    protected boolean onReceiveRFTune(CommandPacket packet){
        Log.i(TAG, "Tune sent");
        return true;
    }

    /**
     * Records the PID just confirmed at the end of the table and asks for the next one; when none
     * is left, onSetPIDCompleted posts event 1003. With 32 PIDs already held it returns false, and
     * it sends no further PID and posts no event.
     */
    protected boolean onReceiveAddPid(CommandPacket packet){
        boolean result = false;
        if(currentPidCount >= totalPidList.length){
            Log.w(TAG,"PID cannot be added over "+totalPidList.length);
        }
        else {
            totalPidList[currentPidCount++] = pidList[pidSequence++];
            if (!addNextPid()) {
                onSetPIDCompleted();
            }
            result = true;
        }
        return result;
    }

    /**
     * Moves past the slot just removed and removes the next one. When nothing is left, it finishes
     * a pending stop or starts the add half of a PID set.
     */
    protected boolean onReceiveRemovePid(CommandPacket packet){
        pidRemoveSequence++;
        if(!removeNextPid()) {
            // A pending stop takes precedence over a pending PID set.
            if (status.bIsTryToStop) {
                onStopCompleted();
            }
            else if(bIsTryToSetPID){
                // The removed PIDs leave the table, so the new list is added to an empty one.
                currentPidCount = 0;
                Arrays.fill(totalPidList, -1);
                if(!addNextPid()) {
                    onSetPIDCompleted();
                }
            }
        }
        return true;
    }

    /**
     * Forwards the payload that follows its first 504 bytes as stream data; a payload of exactly
     * 504 bytes forwards zero bytes.
     */
    protected boolean onReceiveDabChannel(CommandPacket packet){
        int offset = packet.payloadOffset + 504;
        int len = packet.payloadLength-504;
        pushTSData(packet.payload, offset, len);
        return true;
    }

    /**
     * Takes the payload after a 4-byte prefix. When tuning with no ensemble (-1), the first such
     * payload completes the tune.
     */
    protected boolean onReceiveFastInformationChannel(CommandPacket packet){
        byte[] b = Arrays.copyOfRange(packet.payload,packet.payloadOffset+4,
                packet.payloadOffset+packet.payloadLength
        );

        // Only the first FIC since tune is kept; a later one is only compared with it, a
        // difference is logged, and fic is not replaced.
        if(fic == null){
            String str = "FIC : "+b.length+" bytes";
            for(byte bi: b){
                str +=" "+bi;
            }
            Log.i(TAG, str);
            fic = b.clone();
            if(status.bIsTryToTune && ensemble < 0){
                onTuneCompleted();
            }
        } else {
            if(!Arrays.equals(fic,b))
                Log.e(TAG,"FIC data changed");
        }
        return true;
    }

    /**
     * Forwarded only while tuned, so data arriving between a tune request and its completion is
     * dropped.
     */
    protected boolean onReceiveDataMessage(CommandPacket packet){
        if(status.bIsTuned) pushTSData(packet.payload, packet.payloadOffset, packet.payloadLength);
        return true;
    }

    /**
     * Updates SNR, BER and inbandPower, which getParam reads for the signal-strength and hardware
     * values.
     */
    protected boolean onReceiveGetStatistic(CommandPacket packet){
        ByteArrayInputStream bis =
                new ByteArrayInputStream(packet.payload, packet.payloadOffset, packet.payloadLength);
        ByteReader reader = new ByteReader(bis);
        try {
            // The layout of a statistics indication depends on the standard. Every field is a
            // little-endian 32-bit word. Other packet types change nothing.
            if(packet.packetType == CommandPacket.STATISTICS_IND){
                // Standard 3 layout: word 6 is in-band power, word 7 is SNR divided by 10 (e.g.
                // 253 becomes 25) and word 9 is BER.
                if(standard == 3) {
                    long subbandType = reader.readInt32LE();
                    long frequency = reader.readInt32LE();
                    long bandwidth = reader.readInt32LE();

                    long transmissionMode = reader.readInt32LE();
                    long guardInterval = reader.readInt32LE();
                    inbandPower = (int)reader.readInt32LE();
                    SNR = (int)(reader.readInt32LE() / 10);
                    long dstatus = reader.readInt32LE();
                    BER = (int)reader.readInt32LE();
                } else {
                    // Layout for the other standards: word 6 is SNR and word 7 is BER, both stored
                    // as read, and word 12 is in-band power; the rest are read only to skip them.
                    long skipped0 = reader.readInt32LE();
                    long skipped1 = reader.readInt32LE();
                    long skipped2 = reader.readInt32LE();
                    long skipped3 = reader.readInt32LE();
                    long skipped4 = reader.readInt32LE();

                    SNR = (int)reader.readInt32LE();
                    BER= (int)reader.readInt32LE();
                    long skipped7 = reader.readInt32LE();
                    long skipped8 = reader.readInt32LE();
                    long skipped9 = reader.readInt32LE();
                    long skipped10 = reader.readInt32LE();
                    inbandPower = (int)reader.readInt32LE();
                }
            }else if(packet.packetType == 654){
                // Type 654 layout: SNR is word 7, in-band power word 9 and BER word 22; the others
                // are read only to skip them.
                long IsRfLocked = reader.readInt32LE();
                long IsDemodLocked = reader.readInt32LE();
                long IsExternalAntennaOn = reader.readInt32LE();
                long crc = reader.readInt32LE();
                long offset = reader.readInt32LE();
                long rssi = reader.readInt32LE();
                SNR = (int)reader.readInt32LE();
                long BERBefore = reader.readInt32LE();
                inbandPower = (int)reader.readInt32LE();
                long FicErr = reader.readInt32LE();
                long lastTS = reader.readInt32LE();
                long tpsMode = reader.readInt32LE();
                long tpsConst = reader.readInt32LE();
                long tpsHrchMode = reader.readInt32LE();
                long tpsHpCr  = reader.readInt32LE();
                long tpsLpCr  = reader.readInt32LE();
                long tpsGuard = reader.readInt32LE();
                long tpsFfttype = reader.readInt32LE();
                long deviceStatus = reader.readInt32LE();
                long State = reader.readInt32LE();
                long Tsid = reader.readInt32LE();
                BER = (int)reader.readInt32LE();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Outside a tune it only logs. In standard 3, a detected signal first clears all IP filters,
     * and the tune completes later through onReceiveRemoveAllIpFilter and the ensemble or FIC
     * step. In the other standards it completes the tune at once.
     */
    protected boolean onReceiveSignalDetected(CommandPacket packet){
        Log.i(TAG, "Signal detected");
        if(status.bIsTryToTune) {
            if(standard==3) {
                Log.i(TAG, "ATSC : remove all ip filter");
                CommandPacket cp = CommandPacket.createRemoveAllIpFilterPacket();
                addCommandPacket(cp);
            }
            else {
                Log.i(TAG, "Tune completed");
                onTuneCompleted();
            }
        }else{
            Log.i(TAG, "Signal detected but not tryto tune");
        }
        return true;
    }

    /**
     * Ignored after a tune to zero, when both values are 0. During a tune, the first two no-signal
     * replies resend the RF tune and the third fails it.
     */
    protected boolean onReceiveNoSignal(CommandPacket packet) {
        if(frequency==0 && bandwidth==0)return true;

        Log.i(TAG, "No Signal");
        if (status.bIsTryToTune) {
            tuneRetryCounter++;
            // tuneRetryCounter goes 1 and 2, each with a retry, then 3, which calls onTuneFailed;
            // tune resets the counter to 0.
            if (tuneRetryCounter < 3) {
                Log.i(TAG, "Retry tuning.. "+tuneRetryCounter);
                CommandPacket cp = CommandPacket.createRFTunePacket(frequency, bandwidth);
                addCommandPacket(cp);
            } else {
                onTuneFailed();
            }
        }
        return true;
    }

    protected boolean onReceiveGpioConfig(CommandPacket packet){
        Log.i(TAG, "GPIO configured");
        return true;
    }

    /**
     * Reads the GPIO index and level as two little-endian words and stores the level in isVHF,
     * which tune uses to skip a switch that is already in place.
     */
    protected boolean onReceiveGpioGetLevel(CommandPacket packet){
        ByteArrayInputStream bis =
                new ByteArrayInputStream(packet.payload, packet.payloadOffset, packet.payloadLength);
        ByteReader reader = new ByteReader(bis);
        try {
            long index = reader.readInt32LE();
            long level = reader.readInt32LE();

            // Level 0 means not VHF, matching GPIO_SET_UHF = 0 and GPIO_SET_VHF = 1 as
            // isUseVHFSelector sets them.
            if(level == 0){
                isVHF = false;
            }else{
                isVHF = true;
            }
            Log.i(TAG, "GPIO GET LEVEL "+ index +", "+ level);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * After a band switch, it reads the level back to refresh isVHF and, when a tune is pending,
     * sends the RF tune that tune held back. The read-back is queued ahead of the tune.
     */
    protected boolean onReceiveGpioSetLevel(CommandPacket packet){
        Log.i(TAG, "GPIO SET LEVEL");
        CommandPacket cp = CommandPacket.createGpioGetLevelPacket(GPIO_SELECT_VHF_UHF);
        addCommandPacket(cp);
        if(status.bIsTryToTune) {
            Log.i(TAG, "adding selectChannelCommand with " + frequency);
            cp = CommandPacket.createRFTunePacket(frequency, bandwidth);
            addCommandPacket(cp);
        }
        return true;
    }

    /**
     * A started ensemble completes a pending tune; outside a tune the reply is only logged.
     */
    protected boolean onReceiveStartEnsemble(CommandPacket packet){
        Log.i(TAG, "startEnsemble OK");
        if(status.bIsTryToTune) {
            onTuneCompleted();
        }
        return true;
    }

    /**
     * Each reply sends the next filter. After the last one it posts event 1003 and asks for the
     * filter list, whose reply is only logged.
     */
    protected boolean onReceiveAddIpFilter(CommandPacket packet){
        Log.i(TAG,"receive AddIpFilter");
        if(bIsTryToSetFilter){
            if(filterList.length > filterAddSequence){
                CommandPacket cp = CommandPacket.createAddIpFilterPacket(filterList[filterAddSequence++]);
                addCommandPacket(cp);
            }else{
                onSetFilterCompleted();
                CommandPacket cp = CommandPacket.createGetIpFilterListPacket();
                addCommandPacket(cp);
            }

        }
        return true;
    }

    protected boolean onReceiveRemoveIpFilter(CommandPacket packet){
        Log.i(TAG,"receive RemoveIpFilter??");
        return true;
    }

    /**
     * Serves two flows. During a filter set it restarts the adds from the first filter. During a
     * standard 3 tune it is the step after signal detection, and it moves on to start the
     * ensemble, or to request the FIC when ensemble is -1.
     */
    protected boolean onReceiveRemoveAllIpFilter(CommandPacket packet){
        Log.i(TAG, "receive RemoveAllIpFilter");
        if(bIsTryToSetFilter){
            filterAddSequence = 0;

            if(filterList != null && filterList.length>0) {
                CommandPacket cp = CommandPacket.createAddIpFilterPacket(filterList[filterAddSequence++]);
                addCommandPacket(cp);
            }else{
                Log.w(TAG, "filterList is empty in processing setFilterList");
            }

        }else if(status.bIsTryToTune){
            // Ensemble 0 and up starts that ensemble, and onReceiveStartEnsemble completes the
            // tune; -1 requests the FIC, and onReceiveFastInformationChannel completes it.
            if(ensemble >= 0) {
                Log.i(TAG, "startEnsemble: "+ensemble);
                CommandPacket cp = CommandPacket.createStartEnsemblePacket(0, ensemble);
                addCommandPacket(cp);
            }else{
                Log.i(TAG, "get FIC");
                CommandPacket cp = CommandPacket.createFastInformationChannelPacket();
                addCommandPacket(cp);
            }
        }
        return true;
    }

    /**
     * Logs the payload as a run of 4-byte IPv4 addresses, one per step of 4.
     */
    protected boolean onReceiverGetIpFilterListResponse(CommandPacket packet){
        byte[] b = new byte[4];
        Log.i(TAG, "GetIpFilterList");
        for(int i=0;i<packet.payloadLength;i+=4){
            System.arraycopy(packet.payload, packet.payloadOffset+i, b,0, 4);
            InetAddress ia = null;

            try {
                // getByAddress throws only for an illegal address length, which a 4-byte array
                // never has.
                ia = InetAddress.getByAddress(b);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            Log.i(TAG,"IP : "+ia);
        }

        return true;
    }

    /**
     * Continues a pending tune the same way as the tune branch of onReceiveRemoveAllIpFilter.
     */
    protected boolean onReceiveSetAllIpResponse(CommandPacket packet){
        Log.i(TAG, "SetAllIp response OK");
        if(status.bIsTryToTune){
            if(ensemble >= 0) {
                Log.i(TAG, "startEnsemble: "+ensemble);
                CommandPacket cp = CommandPacket.createStartEnsemblePacket(0, ensemble);
                addCommandPacket(cp);
            }else{
                Log.i(TAG, "get FIC");
                CommandPacket cp = CommandPacket.createFastInformationChannelPacket();
                addCommandPacket(cp);
            }
        }
        return true;
    }

    /**
     * Native counterparts of pushTSData, pushEvent and the setters; they are called only when
     * nativeMode is true.
     */
    protected native int ndkPushTSData(byte[]data, int offset, int len);
    protected native int ndkPushEvent(int eventID, int param1, int param2);

    protected native void ndkSetSignalStrength(int signalLevel);
    protected native void ndkSetBatteryLevel(int batteryLevel);
    protected native void ndkSetEndOfStream(boolean endOfStream);

}
