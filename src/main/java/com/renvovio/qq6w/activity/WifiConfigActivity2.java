/*
 * Sends the phone's current Wi-Fi name and a typed password to a nearby device through the
 * SCLibrary configuration broadcast, while a timer keeps searching for devices. Pressing Next
 * saves the password under the SSID, starts ConnThread to run Configure_action, starts a
 * one-second search timer that posts message 110, and schedules a timeout runnable after
 * configTimeout. Message 110 stores a newly found UID in the device database and posts 103, which
 * waits until isConfiguring is false and then opens WifiConfigActivity3 or shows a password-error
 * dialog. TimesupFlag_cfg and isConfiguring are shared by the main thread, the library callback
 * handler and the worker thread. Location must be enabled and permitted before the SSID can be
 * read.
 */
package com.renvovio.qq6w.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.DeviceDao;
import com.renvovio.qq6w.vo.DeviceVo;
import com.renvovio.qq6wMyVacBot.R;
import com.realtek.simpleconfiglib.SCLibrary;
import com.rtk.simpleconfig_wizard.FileOps;
import com.rtk.simpleconfig_wizard.SCCtlOps;
import com.zoho.toollibrary.utils.PermissionUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiConfigActivity2 extends Activity {

    private static final String TAG = "WifiConfigActivity2";

    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    SharedPreferences sharedPreferences;
    private TextView textView1;
    private TextView textView2;
    private Button cancelButton;
    private Button nextButton;
    private EditText editText;
    private ImageButton imageButton;
    private LinearLayout layout;
    /**
     * True while the password field is masked; the eye button flips it on each press.
     */
    private boolean isPass = true;

    /**
     * Request code for the location settings screen; onActivityResult re-checks location only when
     * this code comes back.
     */
    private static final int ACTION_LOCATION_RESULT_CODE = 0x1000;

    public List<DeviceVo> dList;
    public List<DeviceVo> listW;

    AlertDialog dialog;
    private String wifiName;
    private String wifiPass;
    private String password = "";
    private String wifiNameSaved;
    private int status = 0;
    /**
     * Created during construction on the main thread, so every message below runs there: 103 ends
     * a run, 104 closes the error dialog, 110 checks for a found UID.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 103) {
                // While the worker is still sending, 103 re-posts itself every 100 ms, so the
                // result is shown only after Configure_action returns or the library reports code
                // -1.
                if (isConfiguring) {
                    handler1.sendEmptyMessageDelayed(103, 100);
                    return;
                }
                // isDestroyed is set in onDestroy, so a late 103 does nothing once the activity is
                // gone.
                if (!isDestroyed) {
                    // timer is always created by the Next button before anything can post 103.
                    timer.cancel();
                    // isSearchedUID is set only by message 110. If it is false here, the timeout
                    // runnable posted 103 without a device being found, so the error dialog is
                    // shown.
                    if (isSearchedUID) {
                        layout.setVisibility(View.INVISIBLE);
                        isSearchedUID = false;
                        Intent intent = new Intent(WifiConfigActivity2.this, WifiConfigActivity3.class);
                        startActivity(intent);
                        WifiConfigActivity2.this.finish();
                    } else {
                        LayoutInflater inflater = LayoutInflater.from(WifiConfigActivity2.this);
                        View view = inflater.inflate(R.layout.dialog_password_error, null);
                        TextView textView = view.findViewById(R.id.tv_confirm);
                        AlertDialog.Builder builder = new AlertDialog.Builder(WifiConfigActivity2.this)
                                .setCancelable(false);
                        dialog = builder.create();
                        dialog.show();
                        // setContentView is called after show so the custom view replaces the
                        // layout that AlertDialog installs when it is shown.
                        dialog.setContentView(view);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        layout.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (msg.what == 104) {
                dialog.dismiss();
            } else if (msg.what == 110) {
                // MainActivity.searchedUID stays empty until the device search finds something, so
                // each timer tick does nothing until then.
                if(!MainActivity.searchedUID.equals("")) {
                    // Setting the flag makes the worker's send loops stop within about 100 ms.
                    TimesupFlag_cfg = true;
                    DeviceVo deviceVo = new DeviceVo(getString(R.string.language132),"888888",MainActivity.searchedUID);
                    DeviceDao dd = new DeviceDao(WifiConfigActivity2.this);
                    List<DeviceVo> devicelist = dd.findAll();
                    // A linear scan by UID prevents duplicate rows. An empty list leaves isAdd
                    // false, so the device is added.
                    boolean isAdd = false;
                    if(devicelist.size() > 0) {
                        for (int i =0; i< devicelist.size();i++) {
                            if(MainActivity.searchedUID.equals(devicelist.get(i).getUid())){
                                isAdd=true;
                                break;
                            }
                        }
                    }else{ isAdd = false; }

                    if(!isAdd){
                        dd.addDevice(deviceVo);
                        // Tells MainActivity that its device list must be reloaded.
                        MainActivity.isDListChanged = true;
                     }
                    isSearchedUID = true;
                    if (timer != null) {
                        timer.cancel();
                        // Switching the label away from language29 makes the next Cancel press
                        // close the activity instead of stopping a run.
                        cancelButton.setText(R.string.language31);
                    }
                    handler1.sendEmptyMessageDelayed(103, 100);
                     // Cleared so a later tick does not handle the same UID again.
                     MainActivity.searchedUID = "";
                 }
            }
        }
    };
    /**
     * A new Timer is created for each run. Its task runs on the timer's own thread, which is why
     * it talks to the UI only through handler1.
     */
    private Timer timer;
    private int num = 0;
    private boolean isStarted = false;
    /**
     * True from the Next press until Configure_action returns or the library reports code -1. It
     * blocks a new start and holds back message 103.
     */
    private boolean isConfiguring = false;
    private boolean isSearchedUID = false;
    private boolean WifiConnected = false;
    private ConnThread connThread;
    private Runnable runnable;

    /**
     * Static, so one library instance and one FileOps are created by the first onCreate and reused
     * by later instances.
     */
    private static SCLibrary SCLib;
    private static FileOps fileOps;
    /**
     * Bounds both the UI timeout runnable and the worker's total loop time, so both sides give up
     * after the same 120 s.
     */
    private static final int configTimeout = 120000;// 120000 ms
    private static final String pwfileName = "preAPInfoFile";


    /**
     * Polled every 100 ms by Configure_action's loops; true ends them.
     */
    boolean TimesupFlag_cfg = false;

    private String[] Permission = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static int PERMISSION_REQUEST = 101;

    static {
        // Loads the native simpleconfiglib when the class is first loaded, before any SCLibrary
        // call is made.
        System.loadLibrary("simpleconfiglib");
    }

    private boolean isDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_config2);

        if (SCLib == null)
            SCLib = new SCLibrary();
        if (fileOps == null)
            fileOps = new FileOps();

        wifiManager = (WifiManager) this.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // getSSID returns the name wrapped in double quotes, or "<unknown ssid>" when location
        // permission or location service is missing. Configure_action strips the quotes.
        wifiInfo = wifiManager.getConnectionInfo();
        wifiName = wifiInfo.getSSID();
        System.out.println(wifiInfo);
        textView1 = findViewById(R.id.config2_text1);
        textView2 = findViewById(R.id.config2_text2);
        cancelButton = findViewById(R.id.config2_cancel);
        nextButton = findViewById(R.id.config2_next);
        layout = findViewById(R.id.config2_layout);
        editText = findViewById(R.id.config2_edittext);
        imageButton = findViewById(R.id.config2_right);
        layout.setVisibility(View.INVISIBLE);
        textView2.setText(wifiName);

        sharedPreferences = getSharedPreferences("config",
                Context.MODE_PRIVATE);
        // The SSID itself is used as the key. A stored value equal to the SSID shows the Next
        // button saved it earlier, and only then is the saved password filled in. For SSID "Home"
        // (quoted), the keys are the quoted name and the quoted name followed by pass.
        wifiNameSaved = sharedPreferences.getString(wifiName, "");
        wifiPass = sharedPreferences.getString(wifiName+"pass", "");
        if (wifiName.equals(wifiNameSaved)) {
            editText.setText(wifiPass);
        }

        // Library setup in order: init, route its callbacks to MsgHandler, bind Wi-Fi with this
        // context, pass the phone's MAC string to FileOps.SetKey, and reset the control state.
        SCLib.rtk_sc_init();
        SCLib.TreadMsgHandler = new MsgHandler();
        SCLib.WifiInit(this);
        fileOps.SetKey(SCLib.WifiGetMacStr());
        SCCtlOps.rtk_sc_control_reset();


        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(wifiName != null) {
                    // "<unknown ssid>" means the SSID can't be read yet, so the press only asks
                    // for location again instead of starting a run.
                    if (wifiName.equals("<unknown ssid>")) {
                        checkLocationIsOpen();
                        return;
                    }
                }
                // isStarted marks a run started from this button; isConfiguring marks a
                // still-active thread. Either one blocks a second start.
                if (isStarted || isConfiguring) {
                    return;
                }
                isStarted = true;
                // The language29 label also marks a running configuration. The Cancel handler
                // compares its text against it to choose between stopping and closing.
                cancelButton.setText(R.string.language29);
                nextButton.setClickable(false);
                nextButton.setBackgroundResource(R.drawable.ok_onclick);
                // Read at press time; the worker thread reads wifiPass and wifiName later when it
                // builds the profile.
                wifiPass = editText.getText().toString().trim();
                textView1.setText(R.string.language34);
                layout.setVisibility(View.VISIBLE);
                if (connThread != null) {
                    connThread = null;
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(wifiName, wifiName);
                editor.putString(wifiName+"pass", wifiPass);
                // commit writes synchronously, so the saved values exist before the run starts.
                editor.commit();

                if (isConfiguring)
                    return;
                isConfiguring = true;
                // Cleared before the run starts. Any later setter (success callback, cancel, found
                // UID, onDestroy) ends the run's loops.
                TimesupFlag_cfg = false;
                connThread = new ConnThread();
                connThread.start();
                timer = new Timer();
                // First search after 2 s, then every 1 s; each tick posts 110 so the check happens
                // on the main thread.
                timer.schedule(new TimerTask() {
                    public void run() {
                        iViewsClient.searchDevices();
                        Log.d(TAG, "timer_run:++++++++++ ");
                        handler1.sendEmptyMessage(110);
                    }
                }, 2000, 1000);
                // Runs on the main thread after configTimeout. It re-enables Next and posts 103,
                // which shows the error dialog if no UID was found by then.
                runnable = new Runnable() {
                    public void run() {
                        isStarted = false;
                        handler1.sendEmptyMessage(103);
                        cancelButton.setText(R.string.language31);
                        nextButton.setClickable(true);
                        nextButton.setBackgroundResource(R.drawable.ok_button);
                    }
                };
                handler1.postDelayed(runnable, configTimeout);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set in both branches so any running send loop ends.
                TimesupFlag_cfg = true;
                // The language29 label means a run is in progress. Otherwise the label is the
                // initial or language31 text, and the press closes the activity.
                if (cancelButton.getText().toString()
                        .equals(getResources().getString(R.string.language29))) {
                    nextButton.setClickable(true);
                    nextButton.setBackgroundResource(R.drawable.ok_button);
                    isStarted = false;
                    // Removes the pending timeout so it can't post 103 after the cancel.
                    handler1.removeCallbacks(runnable);
                    layout.setVisibility(View.INVISIBLE);
                    textView1.setText(R.string.language32);
                    if (connThread != null) {
                        // connThread is non-null once any run has started, so the stop only goes
                        // to a library that was started.
                        SCLib.rtk_sc_stop();
                    }
                    if (timer != null) {
                        timer.cancel();
                        cancelButton.setText(R.string.language31);
                    }
                } else {
                    finish();
                }
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isPass) {
                    // Switching the input type resets the cursor, so the selection is moved back
                    // to the end of the text afterwards.
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imageButton.setBackgroundResource(R.drawable.eyes);
                    isPass = false;
                } else {
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    imageButton.setBackgroundResource(R.drawable.config2_right);
                    isPass = true;
                }
                Editable text = editText.getText();
                Selection.setSelection(text, text.length());
            }
        });
        // Runs at startup so the SSID becomes readable once location and permission are granted.
        checkLocationIsOpen();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // On grant, the SSID and password are refreshed on the main thread. On denial, the app
        // details screen is offered with an explanation.
        if (requestCode == PERMISSION_REQUEST) {
            PermissionUtils.onRequestPermissionsResultA(
                    this,
                    permissions,
                    grantResults,
                    new Runnable() {
                        @Override
                        public void run() {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ShowWIFIInfo();
                                }
                            });
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            PermissionUtils.openAppDetails(WifiConfigActivity2.this,
                                    getString(R.string.PermissionGrantedGet_LOCATION),
                                    getString(R.string.PermissionGrantedSetting),
                                    getString(R.string.language29)
                            );
                        }
                    });
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onResume() {
        super.onResume();
        WifiConfigActivity2.this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ShowWIFIInfo();
    }

    private void ShowWIFIInfo()
    {
        // Returns early if onCreate has not yet filled these fields.
        if (wifiInfo == null || textView2 == null || sharedPreferences == null)
            return;
        wifiManager = (WifiManager) this.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Re-reads the SSID because permission or location may have changed since onCreate. The
        // password field is replaced with the one saved for this SSID, or emptied.
        wifiInfo = wifiManager.getConnectionInfo();
        wifiName = wifiInfo.getSSID();
        wifiPass = sharedPreferences.getString(wifiName+"pass", "");
        textView2.setText(wifiName);
        editText.setText(wifiPass);
    }

    private void checkLocationIsOpen() {
        LocationManager mlocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is checked. If it is off, the user is sent to location
        // settings instead of being asked for permission.
        if (mlocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            PermissionUtils.requestPermissions(
                    WifiConfigActivity2.this,
                    Permission,
                    PERMISSION_REQUEST,
                    new Runnable() {

                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {


                                @Override
                                public void run() {
                                    ShowWIFIInfo();
                                }
                            });
                        }
                    }
            );
        }
        else {
            showLocationDialog();
        }
    }

    private void showLocationDialog()
    {
        PermissionUtils.showDialog(
                WifiConfigActivity2.this,
                getString(R.string.PermissionGetLocationDesc),
                getString(R.string.PermissionSettingLocation),
                getString(R.string.language29),
                new PermissionUtils.DialogClickListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent= new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The result returns to onActivityResult, which runs the location check
                        // again.
                        startActivityForResult(intent,ACTION_LOCATION_RESULT_CODE);
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==ACTION_LOCATION_RESULT_CODE)
        {
            checkLocationIsOpen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Window window = WifiConfigActivity2.this.getWindow();
        // Undoes the keep-screen-on flag that onResume adds, so the screen stays on only while
        // this screen is in front.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the configuration thread's loops and disables any pending 103 and the run's timeout
        // before the library is shut down.
        isConfiguring = false;
        TimesupFlag_cfg = true;
        isDestroyed = true;
        handler1.removeCallbacks(runnable);
        // The library is shut down only after the flags are set and the timeout is removed.
        SCLib.rtk_sc_exit();
        if (timer != null)
            timer.cancel();
        if (connThread != null)
            connThread = null;
        System.gc();
    }


    /**
     * Receives callbacks from SCLibrary. Code -1 clears isConfiguring, which handler1 waits on
     * before acting on 103; the configuration thread clears it too when its run ends.
     */
    private class MsgHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case -2:
                    Log.e(TAG, "Configure_thread MsgHandler  ~DiscoverACK");
                    break;
                case -1:
                    System.out.println("0llllll");
                    Log.e(TAG, "Configure_thread MsgHandler  〜CfgSuccessACK");
                    TimesupFlag_cfg = true;
                    isConfiguring = false; // configure success
                    break;
                case 0:
                    // Code 0 stops the library's sending and ends the worker loops but does not
                    // clear isConfiguring; the worker clears it when Configure_action returns.
                    System.out.println(1111);
                    Log.e("out time","ti15615656");
                    SCLib.rtk_sc_stop();
                    TimesupFlag_cfg = true;
                    Log.e(TAG, "Configure_thread MsgHandler  CfgSuccessACK");
                    break;
                case 1:
                    Log.e(TAG, "Configure_thread MsgHandler  DiscoverACK");
                    break;
                case 3:
                    Log.e(TAG, "Configure_thread MsgHandler  DelProfACK");
                    break;
                case 4:
                    Log.e(TAG, "Configure_thread MsgHandler  RenameDevACK");
                    break;
            }
        }
    }

    /**
     * Runs on a background thread. Before the run it passes -1000, and after it -1001, to
     * iViewsClient.sendData, each with an empty string and nine zero bytes.
     */
    class ConnThread extends Thread {
        @Override
        public void run() {
            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            iViewsClient.sendData("", new byte[9], -1000);
            Configure_action();
            // Clearing the flag lets a waiting 103 go ahead and lets Next start another run.
            isConfiguring = false;
            iViewsClient.sendData("", new byte[9], -1001);
        }
    }

    /**
     * pinCodeText is never reassigned in this class, so its non-empty value is the one passed to
     * rtk_sc_set_pin.
     */
    private String PINSet = null;
    private String defaultPINcode = "87654321";
    private String pinCodeText ="87654321";

    /**
     * Overrides the packet interval for some phone models, then overrides both intervals when the
     * link speed is above 78 Mbps, whatever the model. A Huawei phone at 72 Mbps gets 5 ms unless
     * its model contains GEM-702L. Any phone at 150 Mbps gets 100 ms and 15 ms. indexOf(...) > 0
     * matches only when the text appears after the first character of the model.
     */
    private void exception_action() {
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            if (Build.MODEL.equalsIgnoreCase("G9008")) {
                SCLibrary.PacketSendTimeIntervalMs = 10;
            } else if (Build.MODEL.contains("SM-G9208")) {
                SCLibrary.PacketSendTimeIntervalMs = 10;
            } else if (Build.MODEL.contains("N900")) {
                SCLibrary.PacketSendTimeIntervalMs = 5;
            } else if (Build.MODEL.contains("SM-N910U")) {
                SCLibrary.PacketSendTimeIntervalMs = 5;
            }
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            if (Build.MODEL.equalsIgnoreCase("MI 4W")) {
                SCLibrary.PacketSendTimeIntervalMs = 5;
            }
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Sony")) {
            if ((Build.MODEL.indexOf("Xperia")) > 0) {
                SCLibrary.PacketSendTimeIntervalMs = 5;
            }
        } else if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            if ((Build.MODEL.indexOf("GEM-702L")) > 0) {
                SCLibrary.PacketSendTimeIntervalMs = 10;
            } else {
                SCLibrary.PacketSendTimeIntervalMs = 5;
            }
        }
        int speed = ((WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getLinkSpeed();
        if (speed > 78) {
            SCLibrary.ProfileSendTimeIntervalMs = 100;
            SCLibrary.PacketSendTimeIntervalMs = 15;
        }
    }

    /**
     * Runs on ConnThread. It blocks for up to about 20 s waiting for an IP address plus up to 120
     * s of sending.
     */
    private void Configure_action() {
        isConfiguring = true;
        String Connected_SSID;
        String Connected_Password = wifiPass;

        Connected_SSID = wifiName;
        // Removes the double quotes that getSSID puts around the name.
        SCCtlOps.ConnectedSSID = Connected_SSID.replace("\"","");
        SCCtlOps.ConnectedPasswd = Connected_Password;
        System.out.println("-" + SCCtlOps.ConnectedSSID + "-");

        PINSet = "87654321";
        if (SCCtlOps.ConnectedSSID == null)
            return;

        // wait until the phone has an IP address, up to 200 tries 100 ms apart
        int ip = SCLib.WifiGetIpInt();
        int num = 200;
        while (num > 0 && ip == 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ip = SCLib.WifiGetIpInt();
            num--;
        }
        // No IP after about 20 s, so the run ends without starting the library.
        if (ip == 0) {

            return;
        }

        // The profile state is reset before the PIN, SSID, password and IP are set, and the
        // profile is built only after all of them.
        SCLib.rtk_sc_reset();
        if (PINSet == null) {
            SCLib.rtk_sc_set_default_pin(defaultPINcode);
        } else if (PINSet.length() > 0) {
            SCLib.rtk_sc_set_default_pin(defaultPINcode);
        }
        if (pinCodeText.length() > 0) {
            SCLib.rtk_sc_set_pin(pinCodeText);
        } else {
            SCLib.rtk_sc_set_pin(PINSet);
        }
        SCLib.rtk_sc_set_ssid(SCCtlOps.ConnectedSSID);
        // The password is passed only when SCCtlOps.IsOpenNetwork is false.
        if (SCCtlOps.IsOpenNetwork) {
        } else {
            SCLib.rtk_sc_set_password(SCCtlOps.ConnectedPasswd);
        }

        SCLib.rtk_sc_set_ip(ip);

        SCLib.rtk_sc_build_profile();
        int ConfigureTime = 0;

        // Defaults are set before exception_action so its model and speed overrides take effect on
        // top of them.
        SCLibrary.ProfileSendTimeMillis = 120000;
        SCLibrary.ProfileSendTimeIntervalMs = 50;
        SCLibrary.PacketSendTimeIntervalMs = 5;
        SCLibrary.EachPacketSendCounts = 1;

        exception_action();

        // The first loop sends with the fast intervals for up to 5 s.
        SCLib.rtk_sc_start();
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            } // wait 100 ms; 50 x 100 ms = 5 s
            ConfigureTime += 100;
            if ((TimesupFlag_cfg == true) || (ConfigureTime >= 5000)) {
                break;
            }
        }

        // The second loop slows the intervals to 200 ms and 10 ms. ConfigureTime carries on from
        // about 5000, so both loops together stop at configTimeout (120 s). An interrupt here does
        // not end the loop.
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            SCLibrary.ProfileSendTimeIntervalMs = 200;
            SCLibrary.PacketSendTimeIntervalMs = 10;

            ConfigureTime += 100;

            Log.e(TAG, "Configure_action:2 exception_action()_config=" + ConfigureTime);
            if ((TimesupFlag_cfg == true) || (ConfigureTime >= configTimeout)) {
                break;
            }
        }

        SCLib.rtk_sc_stop();
        // Left true after the loops so nothing waits on a run that has ended.
        TimesupFlag_cfg = true;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // A touch on the activity's background hides the soft keyboard if a focused view holds
        // one.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
