/*
 * Runs a Wi-Fi file-transfer screen. One device creates a hotspot and waits to receive; the other
 * scans for hotspots, connects to a chosen one and sends a file picked from storage. Callbacks
 * from the shared WiFiTransferManage change the mode field and post messages to mHandler, which
 * runs on the main thread and picks its view update from the mode current at handling time and
 * from the arg1/arg2 codes. Each init...Layout method sets a mode and shows or hides its group of
 * views. Finished transfers are written to the history database and raise an unread badge stored
 * in AppPreferences. Views and the manager exist only after init has run from the first onResume,
 * so no click or handler path can run before it.
 */
package com.valvalio.android.quickfile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.android.quickfile.transfer.WiFiSession;
import com.valvalio.android.quickfile.transfer.WiFiTransferListener;
import com.valvalio.android.quickfile.transfer.WiFiTransferManage;
import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.TabTopActivity;
import unnamed.ItemHistory;
import unnamed.AppPreferences;
import com.valvalio.db.DBUtils;
import unnamed.LogUtils;
import com.valvalio.nettraffic.NetTrafficUtils;
import android.text.TextUtils;
import unnamed.CarrierUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Extends TabTopActivity and is its own click listener for every button and every scanned receiver
 * row. As a Runnable, run() polls the mode once a second and ends the idle send-ready state after
 * about five seconds.
 */
public class MainQuickFileActivity extends TabTopActivity 
            implements View.OnClickListener, Runnable
{
    /**
     * Set once init and the intro animation have run, so later onResume calls skip them.
     */
    public boolean isMainQuickFile = false;
       
    /**
     * Static, so the instance obtained in init stays reachable through the class. It is null until
     * init runs, and onDestroy stops it.
     */
    public static WiFiTransferManage transferManage = null;
    /**
     * Set true right after each start call and false after stop in the scan path and in onDestroy.
     */
    public static boolean isWifiStart = false;
    

    private ImageView ivBluetooth ;
    private LinearLayout mTransferLayout;

    /** 自定义状态栏等高布局  */
    private LinearLayout mStatusWaitLayout;
    /** 接收者布局  */
    private LinearLayout mReceiverLayout;
    /** 状态栏为扫描时，自定义扫描等待动画  */
    private LinearLayout mScanLayout;

    private LayoutInflater mInflater;
    

    /** 
     * 滚动条，当接收者或者发送者扫到好友时候提示选择接收者正在连接或弹出连接提示对话框
     */
   private ProgressDialog mProgressDialog;
   /**
    * Shown while this device builds its receiving hotspot. It is closed by the AP-created,
    * AP-error and unsupported-AP arg2 codes, or by the Back key, which also stops the manager.
    */
   private ProgressDialog mProgressDialogAP;
   /**
    * Shown after a receiver row is tapped. It is closed by the MODE_ARG2_CONNECTION_OK code, by
    * the Back key, or by dismissProgressDialog when an error dialog opens.
    */
   private ProgressDialog mProgressDialogConnection;
   /** 传输错误对话框 */
   private AlertDialog mAlertDialogTansferError;
   
     private TelephonyManager mTelephonyManager;
     private ImageView ivEarthView;
     private ImageView ivRadar;

     /**
      * btnOperation starts the receiving hotspot. btnOperationSend either scans for receivers or
      * opens the file picker, depending on mode (see onClick).
      */
     Button btnOperation,btnOperationSend;


    /**
     * Shows the current file's percent as text from "0" to "100"; the handler clamps higher
     * values.
     */
    private TextView tvProgress;

    private FrameLayout mFrameLayoutPercent;

    private ImageView ivPathAnimi = null; 
    private ImageView ivPathAnimiIn; 
    /**
     * Holds whichever path animation was started last; animationSending and animationReceiving
     * each replace it.
     */
    private TranslateAnimation mTranslateAnimation;

    /**
     * The mode field holds one of these values. The handler, onClick and run all switch on it, so
     * a new mode needs a case in each place that should react to it.
     */
    private final static int MODE_TRANSFER_SEND = 0;
    private final static int MODE_TRANSFER_SCAN = 1;
    private final static int MODE_TRANSFER_RECEIVE = 2;
    private final static int MODE_TRANSFER_SENDING = 3;
    private final static int MODE_TRANSFER_RECEIVING = 4;
    private final static int MODE_TRANSFER_SEND_SELECT_RECEIVER = 5;
    private final static int MODE_TRANSFER_SEND_READY = 6;
    private final static int MODE_TRANSFER_SENDING_READY = 7;
    private final static int MODE_TRANSFER_RECEIVING_READY = 8;
    private final static int MODE_TRANSFER_SENDING_ERROR = 9;
    private final static int MODE_TRANSFER_DISCONTION_RECEIVER = 10;
    private final static int MODE_TRANSFER_NOT_SUPORT_AP_ERROR = 11;

    /** 本机创建热点结果  */
    private final static int MODE_ARG2_CREATE_AP_ERROR = 101;
    /**
     * These arg2 codes share the arg2 slot with the TRANSFER_* codes and with
     * MODE_TRANSFER_NOT_SUPORT_AP_ERROR. All the values differ, so the handler's trailing else-if
     * chain can tell them apart.
     */
    private final static int MODE_ARG2_CREATE_AP_OK = 102;
    private final static int MODE_ARG2_CONNECTION_OK = 103;
    /** 文件浏览界面 */
    private final static int FILE_BROWSER = 20;
    /**
     * Request code for the in-app file browser opened by selectFileFromPhone. onActivityResult
     * reads the path from its "FilePath" extra instead of a URI.
     */
    private final static int FILE_BROWSER_MY = 21;

    /**
     * Given as the view id of every inflated receiver row, so onClick handles all rows in one case
     * and finds the chosen hotspot through the row's tag.
     */
    private static final int RECEIVER_ID = 10000;

    /** 文件发送开始*/
    private final static int TRANSFER_SEND_START = 200;
    /** 文件发送结束*/
    private final static int TRANSFER_SEND_END = 201;
    /**
     * The receive start and end codes travel in arg2. A receive-end message is what makes the
     * RECEIVING case write the history record.
     */
    private final static int TRANSFER_RECEIVE_START = 202;
    private final static int TRANSFER_RECEIVE_END = 203;

    private AppPreferences mDataRegulate;
    DBUtils mDbUtils;
    private ImageButton ivHistory;
    private ImageView ivUnreadBg;
    private TextView tvUnreadText;

    private TextView tvMyDevice;

    /**
     * Read by the handler, onClick and run. It is written only through setTransferMode, which also
     * resets count.
     */
    private int mode;
    /**
     * Seconds counted by run while the mode stays MODE_TRANSFER_SEND_READY.
     */
    private int count;
  
     /**
      * Set true at the start of every activity result and cleared in onPause and when the sender
      * dismisses the transfer-error dialog.
      */
     private boolean isOnActivityResult = false;
     /**
      * True once the hotspot reports itself available. While true, the receive button only shows a
      * toast instead of restarting the hotspot. Every layout reset and every AP error clears it.
      */
     private boolean isApCreate;
     
    private  List<View> mViewsList ;
    /**
     * Peer name delivered by OnClientName, shown in tvOtherDevice while receiving and stored as
     * the sender in received-file history.
     */
    private String mOtherClient;

    /**
     * Directory for received files: handed to the manager in init and used by the handler to build
     * history paths.
     */
    private String mFileDir;
    /**
     * Path of the file most recently chosen to send, from either picker result.
     */
    private String mFilePath;
    private int screenWidth;
    private int screenHeight;
    
    private String toDevice;//连接时被连接设备名称
    private String fromDevice;//连接时连接着设备名称
    private TextView tvOtherDevice;//接收端连接发送端的名称
    private TextView tv_infoTextView;

    /**
     * Status text overwritten by most status callbacks and reset to empty by every init...Layout
     * method.
     */
    private String strInfo = "";
    
    /**
     * Progress record for the file in transit. The listener callbacks fill in name, size and
     * position, and the handler reads them to show the percent and build history entries.
     */
    class TransFile{
        private String path;
        private String filename;
        private long filesize;
        private long transpos;
        
        
        public String getPath() {
            return path;
        }
        public void setPath(String path) {
            this.path = path;
        }
        public String getFilename() {
            return filename;
        }
        public void setFilename(String filename) {
            this.filename = filename;
        }
        public long getFilesize() {
            return filesize;
        }

        /**
         * Uses long arithmetic so 100 times a large position does not overflow. Example: size
         * 2,000,000 and position 500,000 give 100*500000/2000000 = 25. A zero size or position
         * gives 0. A position past the size gives more than 100, which the handler clamps.
         */
        public int getTranPercent(){
            if( getFilesize() > 0 && getTranspos() > 0){
                return ( int )( 100 * getTranspos() /getFilesize() );  
            }
            return 0;
        }

        public void setFilesize(long filesize) {
            this.filesize = filesize;
        }
        public long getTranspos() {
            return transpos;
        }
        public void setTranspos(long transpos) {
            this.transpos = transpos;
        }

        /**
         * Called when a new receive begins (WS_RECV_VERSION), so the percent reads 0 until a new
         * size and position arrive.
         */
        public void setInit() {
            this.filename = "";
            this.filesize = 0;
            this.transpos = 0;
            this.path ="";
        }
              
    }
    /**
     * One instance is reused for every transfer. Send paths set only its path, and receive paths
     * reset it through setInit.
     */
    private TransFile transferFileObject = new TransFile();

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataRegulate = AppPreferences.getInstance(this);
    } 
    

    /**
     * Stores the display size in pixels in screenWidth and screenHeight.
     */
    public void getPhone(){  
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;  
        screenHeight = dm.heightPixels;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Left empty, so no saved state is applied. init builds the screen from scratch instead.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }
    
    @Override
    public void init() {
        Log.e("MainActivity", "Call init()...");
        mViewsList = new ArrayList<View>();
        setContentView(R.layout.activity_tansfer);
        mImageViewProfile = (MoveImageView)this.findViewById(R.id.iv_profile);
        
        // Received files go under the external storage root when CarrierUtil reports the SD card
        // usable, and under the app cache directory otherwise, each in a "quickFile" subfolder.
        if( CarrierUtil.isCanUseSdCard() ){
            mFileDir = Environment.getExternalStorageDirectory() + "/quickFile";
        }else{
            mFileDir = getCacheDir() + "/quickFile";
        }
        
        /**获取到屏幕尺寸  */
        getPhone();
        
        tv_infoTextView = (TextView)findViewById(R.id.tv_info_alpha);
        
        
        // Enables the loop in run(). onPause clears it.
        isRunning = true;

        mProgressDialog = new ProgressDialog(this);  
        mProgressDialog.setTitle("信息提示");  
        mProgressDialog.setMessage("正在连接接收端,请稍后");  
        mProgressDialog.setCancelable(false);  
        // setCancelable(false) blocks ordinary dismissal, so this key listener is the only way
        // out. Back cancels the dialog, and returning false lets the key continue to its default
        // handling.
        mProgressDialog.setOnKeyListener( new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK){
                    mProgressDialog.cancel();
                }
                return false;
            }
        });
        
        mProgressDialogAP = new ProgressDialog(this);  
        mProgressDialogAP.setTitle("信息提示");  
        mProgressDialogAP.setMessage("正在创建接收端,请稍后");  
        mProgressDialogAP.setCancelable(false);  
        // Back on the hotspot dialog also stops the manager, so cancelling abandons the hotspot
        // attempt instead of leaving it running behind a closed dialog.
        mProgressDialogAP.setOnKeyListener( new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK){
                    mProgressDialogAP.cancel();
                    if( transferManage != null){
                        transferManage.stop();
                    }
                }
                return false;
            }
        });

        mProgressDialogConnection = new ProgressDialog(this);  
        mProgressDialogConnection.setTitle("信息提示");  
        mProgressDialogConnection.setMessage("正在连接接收端,请稍后");  
        mProgressDialogConnection.setCancelable(false);  
        mProgressDialogConnection.setOnKeyListener( new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK){
                    mProgressDialogConnection.cancel();
                }
                return false;
            }
        });
        
        // Kept for telephony queries.
        mTelephonyManager = ( TelephonyManager )getSystemService(Context.TELEPHONY_SERVICE);
        
        //本机名称使用本机型号，最长20个字符
        hotspotSSID = Build.MODEL;
        
        // Keeps at most the first 20 characters of the model name. A 25-character model keeps
        // characters 0 to 19. A null or empty name is left as is and still passed to the manager
        // and the device label.
        if( !TextUtils.isEmpty(hotspotSSID) && hotspotSSID.length() > 20){
            hotspotSSID = hotspotSSID.substring(0, 20);
        }
        mInflater = LayoutInflater.from(this);
        btnOperation = (Button)findViewById(R.id.bt_operation);  
        btnOperationSend = (Button)findViewById(R.id.bt_operation_send);

        // This label is temporary: initTransferSendReadyLayout, called further down in init,
        // replaces it with the button_receive string.
        btnOperation.setText("我要接受");
        
        btnOperation.setOnClickListener(this);
        btnOperationSend.setOnClickListener(this);

        Typeface face=Typeface.createFromAsset(getAssets(), "fonts/HATTEN.TTF");  

        tvProgress = (TextView)findViewById(R.id.tv_progress);
        tvProgress.setTypeface(face);

        ivPathAnimi = (ImageView)findViewById(R.id.iv_transferpath_anim);
        ivRadar = (ImageView)findViewById(R.id.iv_radar);
        ivEarthView = (ImageView)findViewById(R.id.iv_earth);

        mTransferLayout = (LinearLayout)findViewById(R.id.layout_status_transfer);
        mStatusWaitLayout = (LinearLayout)findViewById(R.id.layout_status_wait);
        mReceiverLayout = (LinearLayout)findViewById(R.id.layout_receiver);
        mScanLayout = (LinearLayout)findViewById(R.id.layout_status_scan);

        ivHistory = (ImageButton)findViewById(R.id.iv_history);
        ivHistory.setOnClickListener(this);

        ivUnreadBg = (ImageView)findViewById(R.id.right_text_bg);
        tvUnreadText = (TextView)findViewById(R.id.right_text);
        // An increment of 0 only redraws the badge from the stored count.
        setHistoryNum(0);
        
        ivBluetooth = (ImageView)findViewById(R.id.iv_bluetooth);
        ivBluetooth.setOnClickListener(this);

        ivPathAnimiIn = (ImageView)findViewById(R.id.iv_transferpath_anim_in);
        mFrameLayoutPercent = (FrameLayout)findViewById(R.id.layout_percent);

        // Puts the screen into the idle MODE_TRANSFER_SEND_READY state. From here run() starts
        // counting toward the switch to the receive-waiting layout.
        initTransferSendReadyLayout();

        tvOtherDevice  = (TextView)findViewById(R.id.tv_oppname_device);
        tvMyDevice = (TextView)findViewById(R.id.tv_device_name);
        tvMyDevice.setText(hotspotSSID);


        // The storage path and hotspot name are set before the listener is attached, so both are
        // in place before any transfer callback can fire.
        transferManage = WiFiTransferManage.getWiFiTransferManageInstances(this);
        transferManage.setFileStoragePath( mFileDir );
        transferManage.setHotspotSSID(hotspotSSID);
        // The callbacks only update fields and post messages through mHandler. All view changes
        // happen later in handleMessage, on the thread that owns mHandler.
        transferManage.setOnTransferListener( new WiFiTransferListener() {
            // Shared by all callbacks. Each branch sends the message it holds at most once, and
            // every callback that sends obtains a fresh one first, because a Message cannot be
            // queued twice.
            Message handleMsg = null;
            @Override
            public void OnTransferProcess(long point) {
               // Only the position is stored here. The percent is computed when the posted message
               // is handled, so it uses the size last reported through OnRecvFilesize.
               transferFileObject.setTranspos(point);

                handleMsg = mHandler.obtainMessage();
                mHandler.sendMessage(handleMsg);

            }
            
            @Override
            public void OnStatusChange(int code, String msg) {
                Log.d("MainActivity",  " code="+code+", msg="+msg);
                handleMsg = mHandler.obtainMessage();
                
                // The socket is up: the handler's SENDING_READY case shows the transfer area and
                // relabels the send button, so the next tap opens the file picker.
                if( code == WiFiSession.WS_SOCKET_CONNECTED.getCode()){
                    
                    setTransferMode(MODE_TRANSFER_SENDING_READY);

                    handleMsg = mHandler.obtainMessage();
                    mHandler.sendMessage(handleMsg);

                    strInfo = "文件传输连接Socket打开成功";
                }else if( code == WiFiSession.WS_RECV_TRANS_END.getCode()){
                    
                    // The mode stays RECEIVING, so the handler's RECEIVING case sees this arg2,
                    // writes the history entry and raises the badge.
                    handleMsg = mHandler.obtainMessage(); 
                    handleMsg.arg2 = TRANSFER_RECEIVE_END;
                    mHandler.sendMessage(handleMsg);

                }else if( code == WiFiSession.WS_SEND_TRANS_END.getCode()){
                    // Handled in the SENDING case, which records the sent file and stops the
                    // outgoing animation.
                    handleMsg = mHandler.obtainMessage(); 
                    handleMsg.arg2 = TRANSFER_SEND_END;
                    mHandler.sendMessage(handleMsg);

                }else if( code == WiFiSession.WS_RECV_VERSION.getCode()){
                    // A new incoming file: the progress record is cleared and the mode set to
                    // RECEIVING_READY. The handler then builds the receiving layout and moves to
                    // RECEIVING. The arg2 code only resets the percent text to "0".
                    transferFileObject.setInit();

                    setTransferMode(MODE_TRANSFER_RECEIVING_READY);

                    handleMsg = mHandler.obtainMessage();
                    handleMsg.arg2 = TRANSFER_SEND_START;
                    mHandler.sendMessage(handleMsg);

                    strInfo = "开始接收某一文件";
                    
                }else if( code == WiFiSession.WS_ERR_NOT_FOUND_AP.getCode()){
                    // With arg1 set to TYPE_SCAN, the handler's SEND_READY case shows the
                    // no-receiver dialog instead of switching to the receive layout.
                    handleMsg.arg1 = TYPE_SCAN;
                    setTransferMode(MODE_TRANSFER_SEND_READY);
                    mHandler.sendMessage(handleMsg);

                    strInfo = "扫描不到可用AP";
                }else if( code == WiFiSession.WS_ERR_CAN_NOT_CONNECT_AP.getCode()){
                    strInfo = "连接到指定AP失败";
					// The handler's DISCONTION case closes all progress dialogs and shows the
					// connection-failed dialog, whose OK button returns to the send-ready layout.
					setTransferMode(MODE_TRANSFER_DISCONTION_RECEIVER);
                    mHandler.sendMessage( handleMsg);

                 }else if( code == WiFiSession.WS_ERR_CAN_NOT_START_AP.getCode()){
                     strInfo = "启动AP失败";
                     // The handler's arg2 chain closes the hotspot dialog, shows the failure
                     // dialog and clears isApCreate so the receive button can try again.
                     handleMsg.arg2 = MODE_ARG2_CREATE_AP_ERROR;
                     mHandler.sendMessage(handleMsg);
                     
                }else if( code == WiFiSession.WS_WIFI_DISCONNECT.getCode()){
                    strInfo = " 连接已经断开";
                    
                }else if( code == WiFiSession.WS_STARTING_AP.getCode()){
                    strInfo = "正在启动传输热点";
                    // Status-only codes like this post an empty message. The handler just re-runs
                    // the current mode's case, which in SENDING or RECEIVING refreshes the
                    // percent.
                    mHandler.sendMessage(handleMsg);

                }else if( code == WiFiSession.WS_SCANING_AP.getCode()){
                    strInfo = "正在扫描可用热点";
                    mHandler.sendMessage(handleMsg);
                    
                }else if( code == WiFiSession.WS_AP_AVAILABLE.getCode()){
                    strInfo = "传输热点启动完成";
                    handleMsg.arg2 = MODE_ARG2_CREATE_AP_OK;
                    mHandler.sendMessage(handleMsg);
                    
                }else if( code == WiFiSession.WS_CONNECTING_AP.getCode()){
                    strInfo = "正在连接到接收热点";
                    mHandler.sendMessage(handleMsg);
                    
                }else if( code == WiFiSession.WS_CONNECTED_AP.getCode()){//connected ap
                    strInfo = "已经成功连接到接收热点";
                    handleMsg.arg2 = MODE_ARG2_CONNECTION_OK;
                    mHandler.sendMessage(handleMsg);
                     
                }else if( code == WiFiSession.WS_OPENING_CLIENT_SOCKET.getCode()){
                      strInfo = "正在打开文件传输连接Socket";
                      mHandler.sendMessage(handleMsg);
                     
                }else if( code == WiFiSession.WS_SEND_VERSION.getCode()){
                    strInfo = "向服务端发送传输协议版本号";
                    
                    handleMsg.arg2 = TRANSFER_SEND_START;
                    mHandler.sendMessage(handleMsg);

                }else if( code == WiFiSession.WS_SEND_FILE_NAME.getCode()){
                    strInfo = "向服务端发送传输文件名";
                    mHandler.sendMessage(handleMsg);

                }else if( code == WiFiSession.WS_SEND_FILE_SIZE.getCode()){
                    strInfo = "向服务端发送传输文件大小";
                    mHandler.sendMessage(handleMsg);

                }else if( code == WiFiSession.WS_SEND_FILE_MD5.getCode()){
                    strInfo = "向服务端发送传输文件校验码"; 
                    mHandler.sendMessage(handleMsg);

                }else if( code == WiFiSession.WS_SEND_FILE_DATA.getCode()){
                    strInfo = "始向服务端发送文件内容数据";
                    mHandler.sendMessage(handleMsg);

                }else if( code == WiFiSession.WS_OPENING_SERVER_SOCKET.getCode()){
                    strInfo = "正在打开接收文件服务Socket";
                    mHandler.sendMessage(handleMsg);

                }else if( code == WiFiSession.WS_ERR_SOCKET_DISCONNECT.getCode()){
                    strInfo = "连接异常断开";
                    setTransferMode(MODE_TRANSFER_SENDING_ERROR);
                    mHandler.sendMessage(handleMsg);

                }else if( code == WiFiSession.WS_SERVER_SOCKET_AVAILABLE.getCode()){
                    // Acted on only while scanning, where it is treated like finding no hotspot:
                    // mode SEND_READY with arg1 TYPE_SCAN leads to the no-receiver dialog. In any
                    // other mode the code is ignored.
                    if( mode == MODE_TRANSFER_SCAN){
                        handleMsg.arg1 = TYPE_SCAN;
                        setTransferMode(MODE_TRANSFER_SEND_READY);
                        mHandler.sendMessage(handleMsg);
                    }

                }else if( code == WiFiSession.WS_ERR_UNSUPPORT_AP.getCode()){
                    // The MODE_TRANSFER_NOT_SUPORT_AP_ERROR mode constant is used here as an arg2
                    // code. The handler shows the "not supported" dialog and clears isApCreate.
                    handleMsg.arg2 = MODE_TRANSFER_NOT_SUPORT_AP_ERROR;
                    mHandler.sendMessage(handleMsg);
                    
                }else if( code == WiFiSession.WS_RECV_DISCONNECT.getCode()){
                    strInfo = "连接异常断开";

                    setTransferMode(MODE_TRANSFER_SENDING_ERROR);
                    mHandler.sendMessage(handleMsg);
                    
                }
            }    
            
            @Override
            public void OnRecvFilesize(long fileSize){
                // The size is the denominator of getTranPercent; until it arrives the percent
                // stays 0.
                transferFileObject.setFilesize(fileSize);
            }
            
            @Override
            public void OnRecvFilename(String fileName) {
                // The name is later used for the history entry and its extension.
                transferFileObject.setFilename( fileName);
            }
            
            @Override
            public void OnScanResult(List<WiFiTransferManage.HostpotResult>  resultList) {
                // The list travels in msg.obj for the SCAN case. It is also kept in mResultList so
                // the next scan can clear it.
                handleMsg = mHandler.obtainMessage();
                handleMsg.obj = resultList;
                mResultList  = resultList;
                mHandler.sendMessage(handleMsg);
                
            }
            
            @Override
            public void OnClientName(String clientName) {
                // Only stored here. The RECEIVING layout and handler case copy it into
                // tvOtherDevice.
                mOtherClient = clientName;
            }
           
        });

    }
    
    /**
     * TYPE_END equals the default arg1 of an obtained Message. So any message handled in
     * SEND_READY that did not set arg1 takes the TYPE_END path and switches to the receive-waiting
     * layout.
     */
    private int TYPE_END = 0;
    private int TYPE_SCAN = 1;

    /**
     * Last reported scan results. initTransferScanLayout clears it before a new scan.
     */
    List<WiFiTransferManage.HostpotResult> mResultList;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates it. This
     * field is set when the activity object is created, so handleMessage runs on the main thread
     * even when the transfer callbacks post from elsewhere. Each message goes through a mode
     * switch first and then an independent arg2 chain.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg ) {

            // The mode is read when the message is handled, not when it was sent. A mode change
            // made in between therefore decides which case runs.
            switch(MainQuickFileActivity.this.mode ){
            case MODE_TRANSFER_SEND:
                break;
                
            case MODE_TRANSFER_SCAN:
                List<WiFiTransferManage.HostpotResult>  resultList = (List<WiFiTransferManage.HostpotResult>) msg.obj;
                // A null or empty result list leaves the scanning layout and radar in place, and
                // btnOperation stays disabled.
                if(null != resultList && resultList.size() >0){
                    MainQuickFileActivity.this.initTransferSelectRecerLayout(resultList);
                    MainQuickFileActivity.this.btnOperation.setEnabled(true);
                }
                isApCreate = false;
                break;

            case MODE_TRANSFER_SEND_READY:

                // TYPE_END comes from run() after the idle timeout, or from any message that left
                // arg1 at 0. TYPE_SCAN marks a failed scan and shows the invite dialog.
                if( msg.arg1 == TYPE_END){

                    MainQuickFileActivity.this.initTransferReceiveLayout();
                }else if( msg.arg1 == TYPE_SCAN){
                    dialogScanError();
                    isApCreate = false;
                }
                break;
                
            case MODE_TRANSFER_SEND_SELECT_RECEIVER:
                
                break;
                
            case MODE_TRANSFER_SENDING_READY:
                initTransferSendingReadyLayout();
                break;
            case MODE_TRANSFER_RECEIVING_READY:
                
                // Switching to RECEIVING here makes later progress messages fall into the
                // RECEIVING case, which updates the percent and detects the end code.
                MainQuickFileActivity.this.initTransferReceivingLayout();

                MainQuickFileActivity.this.setTransferMode( MODE_TRANSFER_RECEIVING);
                animationReceiving();

                btnOperation.setEnabled(false);
                tvProgress.setText("0");
                animationScanReceiverStop();
                
                break;

            case MODE_TRANSFER_RECEIVING:
                Log.d("MainActivity",  "TranPercent"+transferFileObject.getTranPercent() );
                // Clamps the text at 100. Example: position 1,050,000 of size 1,000,000 gives 105,
                // shown as "100".
                String tString = transferFileObject.getTranPercent()+"";
                if( transferFileObject.getTranPercent() > 100){
                    tString = 100+"";
                }
                 
                MainQuickFileActivity.this.tvProgress.setVisibility(View.VISIBLE);
                MainQuickFileActivity.this.tvProgress.setText(tString);
                MainQuickFileActivity.this.tvOtherDevice.setText( mOtherClient );
                
                // The received file is recorded as mFileDir plus the name the server saved it
                // under (reported again after a rename), the directory given to the manager in
                // init. Only a finished receive raises the unread counter.
                if( msg.arg2 == TRANSFER_RECEIVE_END){

                      ItemHistory item = new ItemHistory();
                      item.sender = MainQuickFileActivity.this.tvOtherDevice.getText().toString();
                      item.receiver = MainQuickFileActivity.this.tvMyDevice.getText().toString();
                      item.name = transferFileObject.getFilename();
                      // For example, "photo.jpg" gives "jpg", and a name with no dot gives the
                      // whole name.
                      item.type = getExtensionName( item.name );

                      item.filePath = mFileDir + "/" +item.name;
                      item.date = NetTrafficUtils.getCurrentDate();
                      DBUtils.insertQuickFileMessage( MainQuickFileActivity.this, item);
                      
                      LogUtils.debug("MainQuickFileActivity", item.toString() );
                        
                      MainQuickFileActivity.this.btnOperation.setEnabled(true);
                      MainQuickFileActivity.this.btnOperationSend.setEnabled(true);

                      animationReceivingStop();
                      
                      // Adds one unread transfer to the stored badge count.
                      setHistoryNum(1);
                }
                break;
            case MODE_TRANSFER_SENDING:
                // Same percent and clamp as the receive case. Only the text is updated here, not
                // the peer name.
                tString= transferFileObject.getTranPercent() + "";
                if( transferFileObject.getTranPercent() > 100){
                    tString = 100 + "";                 
                }
                
                MainQuickFileActivity.this.tvProgress.setText(tString);
                
                // The send history keeps the local path of the chosen file. A received file is
                // recorded under mFileDir instead.
                if( msg.arg2 == TRANSFER_SEND_END){

                    ItemHistory item = new ItemHistory();
                    item.name = transferFileObject.filename;
                    // Sender and receiver are swapped compared with the receive record: this
                    // device is the sender here.
                    item.sender = MainQuickFileActivity.this.tvMyDevice.getText().toString();
                    item.receiver = MainQuickFileActivity.this.tvOtherDevice.getText().toString();
                    item.type = getExtensionName( item.name );
                    item.filePath = transferFileObject.path;
                    item.date = NetTrafficUtils.getCurrentDate();
                    
                    DBUtils.insertQuickFileMessage( MainQuickFileActivity.this, item);

                    MainQuickFileActivity.this.btnOperation.setEnabled(true);
                    MainQuickFileActivity.this.btnOperationSend.setEnabled(true);

                    animationSendingStop();
                }
                break;
                
            case MODE_TRANSFER_DISCONTION_RECEIVER:
                dialogConectionReceiver();
                break;
                
            case MODE_TRANSFER_SENDING_ERROR:
                dialogTrasferError();
                break;
                
            }
            
            
            // Checked after the mode switch, whatever the mode, so an arg2 code acts even when the
            // mode case did nothing.
            if(msg.arg2 == MODE_ARG2_CREATE_AP_ERROR){

                mProgressDialogAP.cancel();
                // The shared listener below returns the screen to the send-ready layout when OK is
                // pressed.
                showOkAlertDialog( getString(R.string.dialog_info), "创建接收端失败", listener);
                
                isApCreate = false;
                
            }else if( msg.arg2 == MODE_TRANSFER_NOT_SUPORT_AP_ERROR){
                
                // With a null listener, OK only closes the dialog and the current layout stays.
                showOkAlertDialog( getString(R.string.dialog_info), "本手机不支持创建接收端", null);
                mProgressDialogAP.cancel();
                
                isApCreate = false;
                
            }else if( msg.arg2 == MODE_ARG2_CREATE_AP_OK){
                // The hotspot is up: the radar spins while this device waits for a sender, and the
                // flag blocks a second hotspot start.
                isApCreate = true;
                mProgressDialogAP.cancel();
                animationScanReceiver();
                
            }else if( msg.arg2 == MODE_ARG2_CONNECTION_OK){
                mProgressDialogConnection.cancel();
                
            }else if( msg.arg2 == TRANSFER_RECEIVE_START){
                tvProgress.setText("0");
                
                
            }else if( msg.arg2 == TRANSFER_SEND_START){
                tvProgress.setText("0");
                
            }

        }

       
    };
    
    /**
     * Shared OK handler that returns the screen to the idle send-ready layout.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {

            initTransferSendReadyLayout();
            
        }
    };
    
    
    /**
     * 添加view
     * @param resultList
     */
    private void addReceiverView( List<WiFiTransferManage.HostpotResult> resultList){

        // Old rows are removed first, so each scan result replaces the list instead of adding to
        // it.
        mReceiverLayout.removeAllViews();
        mReceiverLayout.setVisibility(View.VISIBLE);
        
        for( WiFiTransferManage.HostpotResult item : resultList){

            // Inflated without a parent. The row gets its layout parameters when it is added to
            // mReceiverLayout.
            View view = mInflater.inflate(R.layout.item_receiver, null);
            
            TextView tvName = (TextView)view.findViewById(R.id.tv_name);
            tvName.setText(item.getHostpotName());

            view.setTag(item);
            // Every row gets the same id. onClick tells rows apart by their HostpotResult tag, not
            // by id.
            view.setId(RECEIVER_ID);
            
            view.setOnClickListener(this);
            
            // A row is added only when no view in mViewsList carries the very same tag object.
            if( !isExistView( view)  ){
                mReceiverLayout.addView(view);
            }
        }
    }

    /**
     * Compares tags with ==, so only the identical HostpotResult instance counts as a match; a
     * result with equal content from a later scan is a different object. An empty mViewsList
     * always gives false.
     */
    private boolean isExistView( View view){
        
        boolean b = false;
        
        for( int i = 0; i < mViewsList.size(); i++){
            View view2 = mViewsList.get(i);
            if( view.getTag() == view2.getTag()){
                b = true;
                break;
            }
            
        }
        
        return b;
    }

    /**
     * 发送准备方法
     */
    private void initTransferSendReadyLayout(){
        // Resets to the idle SEND_READY state: hides the receiver list, radar, scan area and
        // transfer area, restores both button labels, cancels the connect dialog and clears
        // isApCreate. Entering SEND_READY also restarts run()'s idle count through
        // setTransferMode.
        strInfo = "";

        setTransferMode(MODE_TRANSFER_SEND_READY);

        mReceiverLayout.setVisibility(View.INVISIBLE);
        ivEarthView.setVisibility(View.INVISIBLE);
        ivRadar.setVisibility(View.INVISIBLE);
        btnOperation.setText(getString(R.string.button_receive));
        btnOperationSend.setText(getString(R.string.button_send));

        btnOperation.setEnabled(true);

        ivHistory.setEnabled(true);
        mTransferLayout.setVisibility(View.INVISIBLE);
        ivEarthView.setVisibility(View.INVISIBLE);

        mProgressDialog.cancel();
        ivRadar.clearAnimation();
        ivRadar.setVisibility(View.INVISIBLE);

        mScanLayout.setVisibility(View.INVISIBLE);
        isApCreate = false;

    }

    /**
     * 发送中布局
     */
    private void initTransferSendingLayout(){
        // Shows the percent frame and starts the outgoing animation. Setting SENDING means later
        // progress messages refresh the percent and the send-end code can be seen.
        strInfo = "";

        btnOperation.setEnabled(true);
        mFrameLayoutPercent.setVisibility(View.VISIBLE);

        setTransferMode(MODE_TRANSFER_SENDING);

        btnOperation.setEnabled(true);

        ivHistory.setEnabled(true);
        
        mReceiverLayout.setVisibility(View.INVISIBLE);
        mTransferLayout.setVisibility(View.VISIBLE);
        ivEarthView.setVisibility(View.VISIBLE);
        
        tvProgress.setText("0");
        animationSending();
    }

    /**
     * The state after the socket connects and before a file is chosen. The percent frame and both
     * path animations are hidden, and the send button is relabeled "select", which in
     * SENDING_READY opens the picker (see onClick).
     */
    private void initTransferSendingReadyLayout(){
        strInfo = "";

        mProgressDialog.cancel();
        btnOperation.setEnabled(true);
        mFrameLayoutPercent.setVisibility(View.INVISIBLE);

        setTransferMode(MODE_TRANSFER_SENDING_READY);

        btnOperation.setEnabled(true);

        ivHistory.setEnabled(true);
        
        mReceiverLayout.setVisibility(View.INVISIBLE);
        mTransferLayout.setVisibility(View.VISIBLE);
        ivEarthView.setVisibility(View.VISIBLE);
        btnOperationSend.setText(getString(R.string.button_select));

        
        ivPathAnimi.setVisibility(View.INVISIBLE);
        ivPathAnimiIn.setVisibility(View.INVISIBLE);
        ivPathAnimi.clearAnimation();
        ivPathAnimiIn.clearAnimation();
        
        ivHistory.setEnabled(true);

    }
    
    /**
     * 接受准备
     */
    private void initTransferReceiveLayout(){
        // Waiting to receive: mode RECEIVE, the wait layout is shown and the transfer views are
        // hidden. From RECEIVE, the send button starts a new scan. The badge is redrawn from the
        // stored count.
        strInfo = "";
        setTransferMode(MODE_TRANSFER_RECEIVE);

        mReceiverLayout.setVisibility(View.INVISIBLE);
        ivEarthView.setVisibility(View.INVISIBLE);
        ivRadar.setVisibility(View.INVISIBLE);
        btnOperation.setEnabled(true);
        btnOperation.setText(getString(R.string.button_receive));
        btnOperation.setOnClickListener(this);
        ivHistory.setEnabled(true);

        mTransferLayout.setVisibility(View.INVISIBLE);
        ivEarthView.setVisibility(View.INVISIBLE);
        mStatusWaitLayout.setVisibility(View.VISIBLE);
        setHistoryNum( 0 );
    }
    
    /**
     * Called from the handler's RECEIVING_READY case. It hides the wait layout, shows the peer
     * name and transfer area, and starts the incoming animation.
     */
    private void initTransferReceivingLayout(){
        strInfo = "";
        tvOtherDevice.setText(mOtherClient);

        mStatusWaitLayout.setVisibility(View.INVISIBLE);
        setTransferMode(MODE_TRANSFER_RECEIVING);
        btnOperation.setEnabled(true);

        ivHistory.setEnabled(true);

        mReceiverLayout.setVisibility(View.INVISIBLE);
        mTransferLayout.setVisibility(View.VISIBLE);
        ivEarthView.setVisibility(View.VISIBLE);
        
        animationReceiving();

    }

    
    /** 扫描到可用接收方之后的状态 */
    private void initTransferSelectRecerLayout(List<WiFiTransferManage.HostpotResult> resultList){
        // Stops the radar and lists one tappable row per hotspot. Tapping a row goes to onClick's
        // RECEIVER_ID case, which connects to it.
        strInfo = "";
        setTransferMode( MODE_TRANSFER_SEND_SELECT_RECEIVER);
        
        ivRadar.clearAnimation();
        ivRadar.setVisibility(View.INVISIBLE);
        addReceiverView( resultList);

        btnOperationSend.setEnabled(true);
        
        mScanLayout.setVisibility(View.INVISIBLE);
        
    }
    
    /** 扫描布局 */
    private void initTransferScanLayout(){
        // Starts a sender-side scan. The old results are cleared, the mode becomes SCAN so the
        // next result list reaches the handler's SCAN case, and the radar starts. btnOperation
        // stays disabled until a non-empty list re-enables it.
        strInfo = "";
        if( mResultList != null){
            mResultList.clear();
        }
        mStatusWaitLayout.setVisibility(View.INVISIBLE);
        mTransferLayout.setVisibility(View.INVISIBLE);
        ivEarthView.setVisibility(View.INVISIBLE);

        mReceiverLayout.setVisibility(View.INVISIBLE);

        mScanLayout.setVisibility(View.VISIBLE);
        setTransferMode( MODE_TRANSFER_SCAN);
        animationScanReceiver();
        
        // The manager is stopped before being restarted in the sending role, so whatever role it
        // ran in before ends first.
        transferManage.stop();
        isWifiStart = false;
        transferManage.start( 1);//sender start
        isWifiStart = true;
        
        btnOperation.setEnabled(false);
        btnOperationSend.setText(getString(R.string.button_send));
    }

    /**
     * The offsets come from getTop and getHeight at call time, so the view must already be laid
     * out. Example: top 200 and height 50 move the image from offset 250 up to 150 once a second,
     * repeating forever until animationSendingStop.
     */
    private void animationSending(){
        
        ivPathAnimi.setVisibility(View.VISIBLE);
        ivPathAnimiIn.setVisibility(View.INVISIBLE);
        int startY = ivPathAnimi.getTop()+ ivPathAnimi.getHeight() ;
        int endY = ivPathAnimi.getTop() - ivPathAnimi.getHeight()  ;
        mTranslateAnimation = new TranslateAnimation(0, 0, startY, endY );    //X 方向不动，Y 方向从 startY 移到 endY
        mTranslateAnimation.setDuration(1000);  //动画时间  
        mTranslateAnimation.setRepeatCount(-1);
        ivPathAnimi.startAnimation(mTranslateAnimation);      //使用Translate对图片进行反复的移动
    }

    private void animationSendingStop(){
        ivPathAnimi.clearAnimation();
    }
    
    /**
     * The mirror of animationSending: the incoming image moves down from top minus height to top
     * plus height, once a second, repeating forever.
     */
    private void animationReceiving(){
        ivPathAnimi.setVisibility(View.INVISIBLE);
        ivPathAnimiIn.setVisibility(View.VISIBLE);
        int endY = ivPathAnimiIn.getTop() + ivPathAnimiIn.getHeight() ;
        int startY = ivPathAnimiIn.getTop() - ivPathAnimiIn.getHeight() ;
        mTranslateAnimation = new TranslateAnimation(0, 0, startY, endY );    //X 方向不动，Y 方向从 startY 移到 endY
        mTranslateAnimation.setDuration(1000);  //动画时间  
        mTranslateAnimation.setRepeatCount(-1);
        ivPathAnimiIn.startAnimation(mTranslateAnimation);      //使用Translate对图片进行反复的移动
    }

    private void animationReceivingStop(){
        
        ivPathAnimiIn.clearAnimation();
        ivPathAnimi.setVisibility(View.INVISIBLE);
    }

    private void animationScanReceiverStop(){
        ivRadar.clearAnimation();
        ivRadar.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns 360 degrees, from -120 to 240, in 2.7 seconds at a constant rate, forever. The pivot
     * is half the parent's width across and the image's own bottom edge down, so the image sweeps
     * like a radar arm.
     */
    private void animationScanReceiver(){
        ivRadar.setVisibility(View.VISIBLE);
        Animation rotate = new RotateAnimation(-120, 240,
              Animation.RELATIVE_TO_PARENT, 0.5f,
              Animation.RELATIVE_TO_SELF, 1.0f);
        rotate.setDuration(2700);
        rotate.setRepeatCount(-1);
        rotate.setFillAfter(true);
        rotate.setInterpolator(new LinearInterpolator());
        ivRadar.startAnimation(rotate);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    public void onActivityResult( int reqCode, int resultCode, Intent data){
        super.onActivityResult(reqCode, resultCode, data);
        try {
            // Set before the switch so it is true even if handling the result throws.
            isOnActivityResult = true;
            switch( reqCode){

            case FILE_BROWSER:
                if( resultCode == RESULT_OK){
                    
                    // A null data Intent throws here, and the catch below re-enables the button.
                    Uri uri = data.getData();
                    if( uri == null){
                        btnOperation.setEnabled(true);
                        return;
                    }
                    String scheme = uri.getScheme();
                    
                    if( !TextUtils.isEmpty(scheme) ){
    
                        // A content URI is turned into a file path through the MediaStore DATA
                        // column using managedQuery. The first row's value becomes the path handed
                        // to the manager.
                        if( scheme.equalsIgnoreCase( "content")){
                            String[] proj = { MediaStore.Images.Media.DATA };
                            Cursor actualimagecursor = managedQuery( uri, proj, null, null, null );
                            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
                            actualimagecursor.moveToFirst();
                            mFilePath = actualimagecursor.getString( actual_image_column_index);
                            
                            // Build.VERSION.SDK is the API level as a string. The cursor is closed
                            // only below level 14.
                            if(Integer.parseInt(Build.VERSION.SDK) < 14) // 小于4.0  
                            {    
                                actualimagecursor.close();    
                            }   
                            
                            initTransferSendingLayout();
                            transferManage.addTransferFile(mFilePath);
                            transferFileObject.setPath( mFilePath);
                            
                        }else if( scheme.equals( "file")){
                           
                            mFilePath = uri.getPath();
                            transferManage.addTransferFile( mFilePath);
                            transferFileObject.setPath( mFilePath); 
                            
                            initTransferSendingLayout();
                        }else{
                            Log.e(">>>>>>","scheme="+scheme);
                            btnOperation.setEnabled(true);
                        }
                    }else{
                        Log.e(">>>>>>>>>","scheme is null");
                        btnOperation.setEnabled(true);
                    }
                }else{
                    // A cancelled or failed pick returns to the connected, file-not-chosen layout,
                    // so the user can pick again.
                    btnOperation.setEnabled(true);
                    initTransferSendingReadyLayout();
                }
                break;
                
            case FILE_BROWSER_MY:
                if( resultCode == RESULT_OK){
    
                    // The in-app browser returns a plain path in the "FilePath" extra. An empty
                    // path returns to the pick-again layout, and a non-OK result changes nothing.
                    mFilePath = data.getStringExtra("FilePath");
                    
                    if( !TextUtils.isEmpty(mFilePath) ){
                        initTransferSendingLayout();
                        transferManage.addTransferFile( mFilePath);
                        transferFileObject.setPath( mFilePath); 
                    }else{
                        btnOperation.setEnabled(true);
                        initTransferSendingReadyLayout();
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading the result, such as a missing Intent or cursor, leaves
            // btnOperation enabled so the user is not stuck.
            btnOperation.setEnabled(true);
        }
        
    }
    
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.bt_operation_send:
            
            // The send button's meaning depends on mode. In the sending-side connected states it
            // opens the file picker; in the idle and receive states it starts a scan. Modes not
            // listed, such as SCAN and the error modes, ignore the tap.
            switch( mode){
            case MODE_TRANSFER_SENDING:
            case MODE_TRANSFER_SEND:
            case MODE_TRANSFER_SENDING_READY:
                selectFileFromPhone();
                
                break;
            case MODE_TRANSFER_SEND_SELECT_RECEIVER:
            case MODE_TRANSFER_SEND_READY:
            case MODE_TRANSFER_RECEIVE:
            case MODE_TRANSFER_RECEIVING:
            case MODE_TRANSFER_RECEIVING_READY:
                initTransferScanLayout();
                
                break;
            }
            break;
            
        case R.id.bt_operation:
            
            // Starts the hotspot only when none is up yet. The layout is reset before the manager
            // restarts in role 0, and isApCreate turns true only when the AP-available code
            // arrives.
            if( transferManage!= null && !isApCreate){
                mProgressDialogAP.show();
                
                initTransferSendReadyLayout();
                transferManage.stop();
                transferManage.start( 0);//服务端开启热点

                isWifiStart = true;
                
            }else{
                showToast("接收端已创建成功，已经处于接收中。");
            }
            break;
            
        case R.id.iv_history:
            // Opening history clears the unread badge and its stored count.
            Intent intent = new Intent( this, HistoryActivity.class);
            startActivity(intent);
            
            setCleanHistoryNum();
            
            break;
            
        case R.id.iv_bluetooth:
            dialogBlue();
            break;

        case RECEIVER_ID:

            // The row's tag is the scanned HostpotResult. Its name is shown as the peer and kept
            // in toDevice, the manager is asked to connect to its item, and the connect dialog
            // stays up until MODE_ARG2_CONNECTION_OK arrives or an error closes it.
            Object o = v.getTag();
            
            toDevice = "";
            if( o instanceof WiFiTransferManage.HostpotResult){
                WiFiTransferManage.HostpotResult item = ( WiFiTransferManage.HostpotResult)o;
                tvOtherDevice.setText(item.getHostpotName());
                transferManage.connectAP( item.getItem() );
                
                toDevice = item.getHostpotName();
                mProgressDialogConnection.show();
            }

            break;

        }
    }

    
    protected void dialogBlue(){
        // Asks for confirmation before sharing over Bluetooth. OK closes the dialog and calls
        // startBlue; Cancel only closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setMessage("请好友也开启蓝牙并设置为\"让其它设备可检测到\"");
        builder.setTitle("邀请好友安装流量超人");
        builder.setPositiveButton( getString(R.string.button_ok) ,
                              new  android.content.DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        startBlue();
                                        
                                    }
                });
        
        builder.setNegativeButton( getString(R.string.button_cancel), new     android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }
    
    /**调用系统蓝牙分享启动
      *
      */
    public void startBlue(){
        // Everything is inside one try block, so any failure while querying or launching is only
        // printed.
        PackageManager packageManager = this.getPackageManager();
        try {
            ApplicationInfo appInfo = this.getApplicationInfo();
            
            //发送蓝牙文件
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The item shared is this app's own installed package file, from
            // ApplicationInfo.sourceDir.
            intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(appInfo.sourceDir)));
            intent.setType("*/*");
            
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
            HashMap<String, ActivityInfo> hashMapActivityInfo = new HashMap<String, ActivityInfo>();
            // Keeps only handlers whose process name contains "bluetooth". They are keyed by
            // process name, so when one process has several matching activities, the last one
            // found is kept.
            for (Iterator<ResolveInfo> resolveIterator = resolveInfos.iterator(); resolveIterator
                    .hasNext();) {
                
                ActivityInfo resolvedActivity = ((ResolveInfo)resolveIterator.next()).activityInfo;
                
                String processName = resolvedActivity.applicationInfo.processName;
                
                LogUtils.debug("MainQuickFileActivity", processName);
                
              if( processName.contains("bluetooth") )
                  hashMapActivityInfo.put(processName, resolvedActivity);
              
            }
            // With no match the toast is shown, and the lookups below stay null, so nothing is
            // launched.
            if (hashMapActivityInfo == null || hashMapActivityInfo.size() == 0) {
                showToast("本手机不支持蓝牙设备");
            }
            // Prefers the activity from the "com.android.bluetooth" process, then a second fixed
            // process name, then whichever matching entry the map yields first.
            ActivityInfo activityInfo1 = (ActivityInfo) hashMapActivityInfo.get("com.android.bluetooth");
            if (activityInfo1 == null) {
                activityInfo1 = (ActivityInfo) hashMapActivityInfo.get("com.mediatek.bluetooth");
            }
            if (activityInfo1 == null) {
                Iterator iterator = hashMapActivityInfo.values().iterator();
                if (iterator.hasNext()) {
                    activityInfo1 = (ActivityInfo) iterator.next();
                }
            }
           if (activityInfo1 != null){
                intent.setComponent(new ComponentName(activityInfo1.packageName, activityInfo1.name));
                startActivityForResult(intent, 0x1001);
            }
        } catch (Exception ex) {
            
            ex.printStackTrace();
        }
    }

    /**
     * Opens the in-app file browser. Its result comes back to onActivityResult under
     * FILE_BROWSER_MY.
     */
    private void selectFileFromPhone(){

        btnOperation.setEnabled(true);  
        Intent intent = new Intent( this, TFileBrowserActivity.class);
        startActivityForResult( intent, FILE_BROWSER_MY );

    }

    @Override
    protected void onResume() {

        super.onResume();

        // init and the intro animation run once per instance of this activity. Later onResume
        // calls (back from the history or the file picker) skip them.
        if( ! isMainQuickFile ){
            init();
            startAimiText();
            isMainQuickFile = true;
        }
        
        
    }

    private void startAimiText(){
        // Fades the intro text with the exitalpha animation. At the end the view becomes GONE so
        // it no longer takes space in the layout.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.exitalpha);
        tv_infoTextView.startAnimation(animation);
        animation.setAnimationListener( new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
                
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv_infoTextView.setVisibility(View.GONE);
            }
            
        });
    }
    
    /** 显示扫描不到，提示安装软件 */
    private void dialogScanError(){
        
        // All progress dialogs are closed first so they do not cover this one. The dialog cannot
        // be cancelled, so one of its buttons must be pressed; both return to the send-ready
        // layout, and OK also opens the Bluetooth invite.
        try {
            
            dismissProgressDialog();
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            this.getLayoutInflater();

            builder.setTitle( getString(R.string.dialog_info) );
            builder.setMessage("抱歉，没有扫描到接收端。\n是否邀请好友安装流量超人？");
            builder.setCancelable(false);
            
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogBlue();
                    initTransferSendReadyLayout();
                }
            };

            builder.setPositiveButton("确定", listener);
            
            DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    initTransferSendReadyLayout();
                }
            };

            builder.setNegativeButton("取消", listenerCancel);
            
            AlertDialog mAlertDialog = builder.create();
            mAlertDialog.show();
            
        } catch ( Exception e) {
            e.printStackTrace();
        }
        
    }

    /** 显示连接不上*/
    private void dialogConectionReceiver(){
        
        // Shown when connecting to the chosen hotspot fails. It closes the progress dialogs,
        // cannot be cancelled, and OK returns to the send-ready layout.
        try {
            dismissProgressDialog();
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle( getString(R.string.dialog_info) );
            String infoString = getString(R.string.dialog_info_ConectionReceiver_error);
            
            builder.setMessage( infoString);
            builder.setCancelable(false);

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    initTransferSendReadyLayout();
                }
            };

            builder.setPositiveButton( getString(R.string.button_ok), listener);
            AlertDialog mAlertDialog = builder.create();
            mAlertDialog.setCancelable(false);
            mAlertDialog.show();
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 传输错误 对话框
     */
    private void dialogTrasferError(){

        // Both disconnect codes set SENDING_ERROR, and every message handled in that mode calls
        // this method. The isShowing check stops a second copy of the dialog from stacking on the
        // first.
        try {
            
            dismissProgressDialog();
            
            if( mAlertDialogTansferError != null && mAlertDialogTansferError.isShowing() ){
                return;
            }
                   
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String infoString = getString(R.string.dialog_info_send_error);
            btnOperationSend.setText(getString(R.string.button_send));
            
            // Running model 0 is the role started by the receive button, so the receive-side error
            // text is used for it.
            if( transferManage.getRunningModel() == 0){
                infoString = getString(R.string.dialog_info_receive_error);
            }

            builder.setTitle( getString(R.string.dialog_info) );

            builder.setMessage( infoString);
            
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The sender returns to send-ready and clears isRunning, which ends the run()
                    // loop. The receiver goes back to waiting for a sender.
                    if( transferManage.getRunningModel() != 0){
                        initTransferSendReadyLayout();
                        
                        isOnActivityResult = false;
                        isRunning = false;
                    }else{

                        initTransferReceiveLayout();
                    }
                    
                    mAlertDialogTansferError.cancel();
                }
            };

            builder.setPositiveButton( getString(R.string.button_ok), listener);
            mAlertDialogTansferError = builder.create();
            mAlertDialogTansferError.setCancelable(false);
            mAlertDialogTansferError.show();
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each dialog is null until init creates it, hence the null checks.
     */
    private void dismissProgressDialog(){

        if( mProgressDialog != null){
            mProgressDialog.cancel();
        }
        if( mProgressDialogAP != null){
            mProgressDialogAP.cancel();
        }
        if( mProgressDialogConnection != null){
            mProgressDialogConnection.cancel();
        }
    }
    
    /**
     * Found in init. inRect tests touches against its bounds.
     */
    private MoveImageView mImageViewProfile;
    /**
     * The device model, truncated in init, used both as the hotspot name given to the manager and
     * as this device's label.
     */
    String hotspotSSID = null;
    
    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        return true;
    };
    
    /**
     * Edges count as inside. The event's x and y are compared with the view's left, right, top and
     * bottom in its parent's coordinates. Example: a view spanning x 10 to 110 contains x 110 but
     * not x 111. A null view gives false.
     */
    private boolean inRect(MotionEvent event, MoveImageView mImageViewProfile 
            ){
        if( mImageViewProfile == null ){
            return false;
        }
        if( event.getX() < mImageViewProfile.getLeft() || event.getX() > mImageViewProfile.getRight() ){
            return false;
        }
        if( event.getY() < mImageViewProfile.getTop() || event.getY() > mImageViewProfile.getBottom() ){
            return false;
        }
        return true;
    }
    
    @Override
    protected void onDestroy() {
        // Stops the shared manager so its hotspot or scan does not outlive the screen.
        super.onDestroy();
        transferManage.stop();
        isWifiStart = false;
    }



    /**
     * Volatile because run() reads it in its loop while the main thread changes it.
     */
    private volatile boolean isRunning;
    @Override
    protected void onPause() {
        // Clearing isRunning ends the run() loop. onResume sets it again only through init, which
        // runs once per instance.
        super.onPause();
        isOnActivityResult = false;
        isRunning = false;
    }

    
    /**
     * Resetting count means the five-second idle timer in run() starts from zero each time any
     * mode is entered.
     */
    private void setTransferMode( int _mode){
        count = 0;
        mode = _mode;        
    }
    
    @Override
    public void run() {

        while(isRunning){
            Message msg = mHandler.obtainMessage();
            switch( this.mode ){

            case MODE_TRANSFER_SEND_READY:
                
                count ++;
                // count reaches 6 on the sixth pass, after five one-second sleeps, so about five
                // seconds after entering SEND_READY a TYPE_END message is sent. It repeats every
                // second until the handler leaves SEND_READY, which resets count.
                if( count > 5){ //5秒钟没有点击（只在发送状态而言）
                    msg.arg1 = TYPE_END;
                    mHandler.sendMessage(msg);
                }
                
                sleepTime( 1000);
                
                break;

            default:
            
                 sleepTime(1000);
                 break;

        }

        }
    }

    /**
     * An interrupt only cuts the current sleep short; the caller's loop continues until isRunning
     * is false.
     */
    private void sleepTime( long time){
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) { 
            e.printStackTrace();
        }    
    }


    /**
     * 文件扩展名取得
    * @param filename
    * @return
     */
    public static String getExtensionName(String filename) {   
        // Returns the text after the last dot. "a.tar.gz" gives "gz". A name ending in a dot, such
        // as "name.", or one with no dot is returned whole, and null or "" are returned unchanged.
        if ((filename != null) && (filename.length() > 0)) {   
            int dot = filename.lastIndexOf('.');   
            if ((dot >-1) && (dot < (filename.length() - 1))) {   
                return filename.substring(dot + 1);
            }   
        }   
        return filename;   
    } 

    /**
     * 更新未读历史记录数
     * @param add 增加的数量
     */
    private void setHistoryNum( int add ){

        // Adds the increment to the stored count. A total of 0 or less hides the badge and leaves
        // the stored value unwritten. Above 9 the badge reads "+9" but the real total is stored.
        // Example: stored 9 plus 1 shows "+9" and stores 10.
        int num = mDataRegulate.getHistoryTransferNum()+add;
        if( num <= 0){
            ivUnreadBg.setVisibility( View.INVISIBLE);
            tvUnreadText.setVisibility(View.INVISIBLE);    
        }else{
            ivUnreadBg.setVisibility( View.VISIBLE);
            tvUnreadText.setVisibility(View.VISIBLE);
            if( num > 9){
                tvUnreadText.setText("+9");
            }else{    
                tvUnreadText.setText(""+ num);
            }
            mDataRegulate.setHistoryTransferNum(num);
        }
    }

    private void setCleanHistoryNum( ){
        // Hides the badge and stores 0, so the next setHistoryNum counts from zero.
        ivUnreadBg.setVisibility( View.INVISIBLE);
        tvUnreadText.setVisibility(View.INVISIBLE);
        mDataRegulate.setHistoryTransferNum( 0);
    }

}
