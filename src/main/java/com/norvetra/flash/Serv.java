package com.norvetra.flash;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.getpebble.android.kit.PebbleKit;
import com.getpebble.android.kit.util.PebbleDictionary;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Drives the camera torch from commands sent by the Pebble watchapp identified by SPY_UUID.
 */
public class Serv extends Service {
    public static Context con;
    public static PowerManager.WakeLock WAKELOCK = null;
    public static String WL_TAG = "spy_tag";
    public static MainActivity act;
    private SharedPreferences prefs;
    private SharedPreferences.Editor e;
    private static AdView mAdView;
    public static Camera mCamera;
    public static MainActivity man = new MainActivity();
    public static SurfaceHolder mHolder;
    public static SurfaceView mSurfaceView;
    public static boolean mPreviewRunning = false;
    public static int count = 0;
    public static SurfaceHolder mSurfaceHolder;
    public static MediaRecorder recorder;
    public static MediaRecorder recorders;
    public static boolean strobe = false;
    public static Serv serv = new Serv();
    public static MessageManager msgManager = serv.new MessageManager();
    public static MyInnerHandler messageHandler = new MyInnerHandler(msgManager);
    public static Camera cam = null;
    private static final UUID SPY_UUID = UUID.fromString("00000000-0000-0000-0000-000000000000");
    public String mText;
    private Boolean isMsgPend = false;
    private final BlockingQueue<PebbleDictionary> msgQueue = new LinkedBlockingQueue<PebbleDictionary>();
    private static Handler msgHandler;
    public MediaRecorder mRecorder = null;
    public static boolean tru = false;
    public static int jigjuice = 0;
    public static boolean trust = false;
    public static boolean trusts = false;
    public static boolean tries = false;
    public static boolean fries = false;
    public static int counts = 0;
    private static final int STOP_KEY = 1;
    private static final int START_KEY = 0;
    private static final int CAMERA_KEY = 2;
    public static Runnable runs;
    PebbleDictionary datas = new PebbleDictionary();

    public static Runnable runOnUiThread = null;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    Handler strobeHandle;
    Handler strobeHandleOff;
    public static SpeechRecognizer recognizer;
    public static SimpleDateFormat sdf ;
    public static Camera.Parameters p ;
    public static SharedPreferences preference;
    public static SharedPreferences.Editor preferenceEditor;
    public static int x = 650;



    /**
     * While the "ad" flag is set, a dialog is shown instead of lighting: "yes" clears the flag,
     * and "no" ends the process. Otherwise any held camera is released before it is reopened in
     * torch mode. Exceptions from opening or configuring the camera are swallowed.
     */
    public void flash() {
        if(prefs.getBoolean("ad", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage("AdBlocker was detected, did you remove it?").setCancelable(false).setPositiveButton("yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    e = prefs.edit();
                    e.putBoolean("ad", false);
                    e.commit();
                }
            }).setNegativeButton("no", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    System.exit(1);
                }
            });
            AlertDialog alert = builder.create();

            alert.show();
        } else {
            if (!prefs.getBoolean("ad", false)) {

                if (this.cam != null) {
                    this.cam.release();
                    this.cam = null;
                }
                if (cam == null) {

                    try {
                        this.cam = Camera.open();
                        this.p = cam.getParameters();
                        this.p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        this.cam.setParameters(p);
                        this.cam.startPreview();
                    } catch (Exception e) {

                    }
                }
            }
        }
    }
    /**
     * Does nothing when no camera is held. Outside strobe mode, turning off opens AdActivity.
     * FLAG_ACTIVITY_NEW_TASK is needed because a Service starts activities without a task of its
     * own.
     */
    public void flashOff() {
        if (cam != null) {
            cam.stopPreview();
            cam.release();
            cam = null;
            if(!strobe){
                Intent i = new Intent(this, AdActivity.class);
                i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                startActivity(i);
            }

        }
    }

    // Strobe: on and off phases reschedule each other every x milliseconds
    Runnable strobeRunOff = new Runnable() {
        @Override
        public void run() {
            strobeHandle = new Handler();
            flashOff();
            // x is read on every post, so commands 5 and 6 take effect on the next phase. With the
            // default 650 and two 5s, each phase is 750 ms and a full cycle is 1500 ms. x is not
            // clamped, and at 0 or below the phase is posted without delay.
            strobeHandle.postDelayed(strobeRun, x);
        }
    };

    Runnable strobeRun = new Runnable() {
        @Override
        public void run() {
            strobeHandleOff = new Handler();
            flash();
            strobeHandleOff.postDelayed(strobeRunOff, x);
        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    @Override
    public void onCreate() {
        // File "ad" holds the boolean "ad" read by flash(). When it is unset, the default false
        // lets the torch light.
        prefs = getSharedPreferences("ad", Context.MODE_PRIVATE);
        msgManager = new MessageManager();
        Log.d("G", "FirstService started");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created on the thread calling onStartCommand, the main thread, so commands run on the
        // same looper as the strobe handlers.
        final Handler hndlr = new Handler ();

        this.dataReceiver = new PebbleKit.PebbleDataReceiver(SPY_UUID) {

            @Override
            public void receiveData(final Context context, final int transactionId, final PebbleDictionary data) {

                // An ACK must be sent back to Pebble, or else it will time out the app.
                hndlr.post  (new Runnable () {
                    @Override
                    public void run() {
                        // The ack goes out before parsing, even for an empty dictionary.
                        PebbleKit.sendAckToPebble(context, transactionId);

                        if(!data.iterator().hasNext()) {
                            return;
                        }
                        // Only key 0 is read. 1 turns on, 2 off, 3 starts strobe, 4 stops it, 5
                        // adds 50 ms to the period, 6 subtracts 50 ms. Other values are ignored.
                        Long startValue = data.getUnsignedIntegerAsLong(0);

                        if (startValue != null) {
                            int value = startValue.intValue();

                            if (value == 1) {
                                flash();
                            }
                            if (value == 2) {
                                flashOff();
                            }
                            if(value == 3){
                                strobe();

                            }
                            if(value == 5){
                                x = x + 50;

                            }
                            if(value == 6){
                                x = x - 50;

                            }


                            // Resets the period to 650 and drops any pending phase from both
                            // handlers. The torch keeps whatever state the last phase left.
                            if (value ==  4) {
                                x = 650;
                                strobe = false;
                                if (strobeHandle != null) {
                                    strobeHandle.removeCallbacks(strobeRun);
                                }
                                if (strobeHandleOff != null) {
                                    strobeHandleOff.removeCallbacks(strobeRunOff);
                                }

                            }


                        }
                    }
                });

            }
        };

        PebbleKit.registerReceivedDataHandler(this, this.dataReceiver);

        this.ackReceiver = new PebbleKit.PebbleAckReceiver(SPY_UUID) {

            @Override
            public void receiveAck(Context context, int transactionId) {
                // Acks and nacks are forwarded to msgManager to release the in-flight outgoing
                // message.
                msgManager.notifyAckReceivedAsync();
            }

        };

        PebbleKit.registerReceivedAckHandler(this, this.ackReceiver);

        this.nackReceiver = new PebbleKit.PebbleNackReceiver(SPY_UUID) {

            @Override
            public void receiveNack(Context context, int transactionId) {
                msgManager.notifyNackReceivedAsync();
            }

        };

        PebbleKit.registerReceivedNackHandler(this, this.nackReceiver);

        // START_STICKY lets the system restart the service after it is killed, possibly with a
        // null intent, which is unused here.
        return START_STICKY;
    }

    protected void onPause() {

    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // The null checks cover a destroy that happens before onStartCommand registered anything.
        if (this.dataReceiver != null) {
            this.unregisterReceiver(this.dataReceiver);
            this.dataReceiver = null;
        }

        if (this.ackReceiver != null) {

            this.unregisterReceiver(this.ackReceiver);
            this.ackReceiver= null;
        }

        if (this.nackReceiver != null) {
            this.unregisterReceiver(this.nackReceiver);
            this.nackReceiver= null;
        }

        Log.d("H", "FirstService destroyed");
    }
    public void SavesPreference(Boolean boo)  {
        preference =  getSharedPreferences("bool",MODE_PRIVATE);
        preferenceEditor = preference.edit();
        preferenceEditor.putBoolean("itemz", boo);
        preferenceEditor.commit();
    }
    /**
     * Returns boo when "itemz" was never saved in file "bool".
     */
    public Boolean loadsPreferences(Boolean boo) {
        preference =  getSharedPreferences("bool", MODE_PRIVATE);
        return    preference.getBoolean("itemz", boo);

    }



    /**
     * Sends queued dictionaries one at a time. The head stays queued until an ack removes it. A
     * nack only clears the pending flag, so the same head is sent again.
     */
    public class MessageManager implements Runnable {
        private final BlockingQueue<PebbleDictionary> messageQueue = new LinkedBlockingQueue<PebbleDictionary>();
        private Boolean isMessagePending = false;

        @Override
        public void run() {
            // Blocks the calling thread in its own loop and points messageHandler at it, so later
            // posts run on that thread.
            Looper.prepare();

            messageHandler = new MyInnerHandler(this);
            Looper.loop();
        }

        private void consumeAsync() {
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    // At most one message is in flight. peek keeps the head for a resend after a
                    // nack.
                    synchronized(isMessagePending) {
                        if (isMessagePending)
                            return;

                        synchronized(messageQueue) {
                            if (messageQueue.size() == 0)
                                return;

                            PebbleKit.sendDataToPebble(getApplicationContext(), SPY_UUID, messageQueue.peek());
                        }

                        isMessagePending = true;
                    }
                }

            });
        }



        public void notifyAckReceivedAsync() {
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    synchronized(isMessagePending) {
                        isMessagePending = false;
                    }
                    if (!messageQueue.isEmpty()) {
                        msgManager.messageQueue.remove();
                    } else {
                        final boolean empty = messageQueue.isEmpty();
                    }
                }

            });


            // Posted after the ack runnable on the same handler, so it runs later and sees the
            // pending flag cleared.
            consumeAsync();



        }

        public void notifyNackReceivedAsync() {
            messageHandler.post(new Runnable() {

                @Override
                public void run() {
                    synchronized(isMessagePending) {
                        isMessagePending = false;
                    }



                }

            });

            consumeAsync();
        }



        /**
         * A send is triggered only when the item was accepted. The unbounded queue accepts until
         * Integer.MAX_VALUE items.
         */
        public boolean offer(PebbleDictionary data) {
            final boolean success = messageQueue.offer(data);

            if (success) {

                consumeAsync();
            }

            return success ;
        }


    }



    public class MyBinder extends Binder {
        Serv getService() {
            return Serv.this;
        }
    }


    /**
     * MessageManager is held weakly. handleMessage ignores messages, so only posted Runnables do
     * work.
     */
    static class MyInnerHandler extends Handler {
        WeakReference<MessageManager> mFrag;

        MyInnerHandler(MessageManager aFragment) {
            mFrag = new WeakReference<MessageManager>(aFragment);
        }

        @Override
        public void handleMessage(Message message) {

        }
    }

    /**
     * The first on-phase starts after x ms. Setting strobe keeps flashOff from opening AdActivity
     * every cycle.
     */
    public void strobe() {
        strobe = true;
        strobeHandle = new Handler();
        strobeHandle.postDelayed(strobeRun, x);
    }
    private PebbleKit.PebbleAckReceiver ackReceiver;
    private PebbleKit.PebbleNackReceiver nackReceiver;
    private PebbleKit.PebbleDataReceiver dataReceiver;

    private final IBinder mBinder = new MyBinder();


}
