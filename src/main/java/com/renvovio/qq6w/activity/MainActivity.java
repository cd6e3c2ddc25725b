/*
 * Keeps the saved device list, polls whether each device can be reached, passes the device
 * library's replies on to the open screens, and checks for and installs app updates. onCreate
 * loads devices from DeviceDao and starts the library through initThread with a stored client id
 * and the shared callback. When devices exist, it also starts two timers: one posts message 110 so
 * checkDevice probes every device every 3 s, the other clears isSearched every 7 s. The callback
 * switches on the reply type and writes flags into dList, status into DataContainer, login results
 * into handler1, and other data to the screen interfaces registered through the static setters.
 * operateIntent runs a login as a timed sequence of connect, password and timeout. The update path
 * fetches version JSON, shows a dialog, enqueues a DownloadManager request, follows its progress
 * through a content observer, and installs the APK once it has downloaded and its signature
 * matches the installed app.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.DataContainer;
import com.renvovio.qq6w.dbutil.DeviceAdapter;
import com.renvovio.qq6w.dbutil.DeviceDao;
import com.renvovio.qq6w.vo.DeviceVo;
import com.renvovio.qq6wMyVacBot.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private ListView listView;
    private ImageButton imageButton;
    private DeviceAdapter adapter;
    private SharedPreferences preferences;
    /**
     * Devices found by search replies (type 6). It is static so other screens read the same list,
     * and a uid is added only when no entry with that uid is already present.
     */
    public static List<DeviceVo> list = new ArrayList<>();
    private String uid;
    /**
     * Passed to both initLib and connectDevice, so replies from the library start and from device
     * connections reach the one dispatcher built in onCreate. It is null until onCreate assigns
     * it.
     */
    public static iViewsClient.iViewsClientCallback callback = null;
    /**
     * Message codes that handler1 switches on for the login results posted from the callback's
     * type 24 branch.
     */
    private static final int LOGIN_SUCCESS = 0;
    private static final int LOGIN_FAIL = 1;
    /**
     * Set from type 901 replies to the reply text cut to len characters, and empty until the first
     * such reply.
     */
    public static String searchedUID = "";
    /**
     * When true, onRestart reloads dList from the database. onStop and onDestroy clear it.
     */
    public static boolean isDListChanged = false;
    private DeviceDao dao;
    /**
     * Saved devices loaded from DeviceDao. The timers, checkDevice and the callback change its
     * isOffline and isSearched flags in place, and the adapter shows the result.
     */
    private List<DeviceVo> dList;
    private TextView centerText;//在没有添加设备时listView控件显示的文本
    private initThread thread;
    public static String deviceStutas = "0";
    /**
     * Hex text of the last accepted 6-byte status frame.
     */
    public static String dataString;
    private String TAG = getClass().getName();


    /**
     * Receives the decoded reply length for type 12 replies.
     */
    public static UpdateOk ok;
    /**
     * Receives the version string of type 10 replies.
     */
    private static updateVersion updateVersion;


    private byte[] data2;
    private byte[] dataSs;


    /**
     * Created with the activity on the main thread, so the message 110 ticks posted by the timers
     * run checkDevice on the UI thread, where it may touch the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 110) {
                //设备搜索和连接请求
                checkDevice();
            }
        }
    };


    /**
     * These static setters let other screens register themselves as receivers for callback
     * results. A reference stays in place until it is replaced.
     */
    public static void setOk(UpdateOk ok) {
        MainActivity.ok = ok;
    }

    public static void setUpdateVersion(updateVersion updateVersion1) {
        updateVersion = updateVersion1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The update check runs in the background while the rest of the screen is set up. The
        // download receiver registered next is unregistered in onDestroy.
        checkVersion();
        registerReceiver(mDownLoadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));//注册下载完成广播监听器

        imageButton = findViewById(R.id.add_button);
        listView = findViewById(R.id.main_list);
        centerText = findViewById(R.id.main_center_text);
        ivArrow = findViewById(R.id.iv_arrow);
        animation = AnimationUtils.loadAnimation(this, R.anim.arrow);//箭头跳动

        dao = new DeviceDao(this);
        dList = dao.findAll();

        // getUuid must run before initThread starts, because initLib is handed uid.
        getUuid();
        fristView();

        // Timers start only when saved devices exist, and fristView has then built the adapter
        // that checkDevice refreshes.
        if (dList.size() != 0) {
            timer = new Timer();
            // First tick after 1 s, then every 3 s. The task only posts message 110, and
            // checkDevice itself runs on the handler's thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (handler != null && dList != null) {
                        handler.sendEmptyMessage(110);
                    }
                }
            }, 1000, 3000);

            // Every 7 s all isSearched flags are cleared, so a device stays "searched" only if
            // another search reply (type 6) sets isSearched again before the next tick.
            timer1 = new Timer();
            timer1.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.e("Timer-1", "run:  false");
                    if (dList != null) {
                        Log.e("Timer-1", "run:  false");
                    }
                    for (int i = 0; i < dList.size(); i++) {
                        dList.get(i).isSearched = false;
                    }
                }
            }, 1000, 7000);
        }

        // The library calls this with the sender uid, the reply type, a command value, a buffer
        // and its valid length. The first len bytes are copied into payload. Any exception thrown
        // inside the switch is caught and printed, so one bad reply does not escape into the
        // library.
        callback = new iViewsClient.iViewsClientCallback() {
            @Override
            public void callback(String from, int type, int arg0, byte[] data, int len) {
                Log.e("main", "local----iViewsClientCallback  ----type--" + type + " len " + len + "==");
                System.out.println("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n" +
                        "\n" +
                        "华丽的分割线\n" +
                        "\n" +
                        "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
                System.out.println("from=" + from + ",type=" + type + ",cmd=" + arg0 + ",len=" + len);
                byte[] payload = new byte[len];
                for (int i = 0; i < len; i++) {
                    payload[i] = data[i];
                }
                try {
                    switch (type) {
                        case 1://设备状态数据
                            // Status frames are dropped unless they come from the device selected
                            // in DeviceAdapter.deviceVo. With no selection, frames from any sender
                            // are accepted.
                            if (DeviceAdapter.deviceVo != null && !DeviceAdapter.deviceVo.getUid().equals(from)) {
                                return;
                            }
                            // Only 6-byte status frames are parsed. sameFrameCount counts
                            // back-to-back identical frames: the first new frame sets it to 0, and
                            // the 11th identical copy reaches 10 and is still handled. From the
                            // 12th copy on (sameFrameCount 11 and up), frames are dropped until a
                            // different frame resets the count.
                            if ((len == 6)) {
                                // lastFrame also serves as the lock, guarding the comparison, the
                                // counter update and the copy together.
                                synchronized (lastFrame) {
                                    if ((lastFrame[0] == payload[0]) && (lastFrame[1] == payload[1]) && (lastFrame[2] == payload[2])
                                            && (lastFrame[3] == payload[3]) && (lastFrame[4] == payload[4]) && (lastFrame[5] == payload[5])) {
                                        sameFrameCount++;
                                    } else {
                                        sameFrameCount = 0;
                                    }
                                    Log.e("main", "type=1------------------------------------------------" + sameFrameCount);
                                    if (sameFrameCount <= 10) {
                                        Log.e("main", "type=1=================================================");

                                        // Only the first 6 of lastFrame's 20 bytes are compared and
                                        // stored. onStop zeroes the same 6 bytes, so the first
                                        // frame after returning is compared against zeros.
                                        lastFrame[0] = payload[0];
                                        lastFrame[1] = payload[1];
                                        lastFrame[2] = payload[2];
                                        lastFrame[3] = payload[3];
                                        lastFrame[4] = payload[4];
                                        lastFrame[5] = payload[5];
                                        // The frame is turned into hex, and three slices of it
                                        // into binary. The bit positions passed to getType pick
                                        // the fields, which are stored in DataContainer's static
                                        // fields for the operation screen to read.
                                        dataString = DataContainer.bytesToHexString(payload);
                                        String dataD1 = DataContainer.convertHexToBinary(dataString, 4);
                                        String dataD2 = DataContainer.convertHexToBinary(dataString, 6);
                                        String dataD3 = DataContainer.convertHexToBinary(dataString, 8);
                                        DataContainer.voiceState = DataContainer.getType(dataD1, 7, 1);
                                        DataContainer.suctionState = DataContainer.getType(dataD1, 6, 1);
                                        DataContainer.runState = DataContainer.getType(dataD1, 4, 1);
                                        DataContainer.workStatus = DataContainer.getType(dataD1, 3, 4);
                                        DataContainer.areaState = DataContainer.getType(dataD2, 7, 2);
                                        DataContainer.collisionState = DataContainer.getType(dataD2, 5, 1);
                                        DataContainer.modeOrError = DataContainer.getType(dataD2, 3, 4);
                                        DataContainer.directionState = DataContainer.getType(dataD3, 7, 3);
                                        System.out.println(dataString + "=主机1=" + DataContainer.getType(dataD1, 7, 1) + "==" + DataContainer.getType(dataD1, 6, 1) + "==" + DataContainer.getType(dataD1, 4, 1) + "==" + DataContainer.getType(dataD1, 3, 4));
                                        System.out.println(dataString + "=主机2=" + DataContainer.getType(dataD2, 7, 2) + "==" + DataContainer.getType(dataD2, 5, 1) + "==" + DataContainer.getType(dataD2, 3, 4));
                                        System.out.println(dataString + "=主机3=" + DataContainer.directionState);
                                        // updata runs on the UI thread and only after every
                                        // DataContainer field above has been written.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (updateActivity != null) {
                                                    updateActivity.updata();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                            break;
                        case 6://回应周围设备发送的查询后的数据
                            // A 4-byte reply is ignored, and any other length is read as a device
                            // uid.
                            if (payload.length == 4) {
                                return;
                            }
                            // Duplicates are found by exact uid match. A new uid is added with a
                            // default name string and a fixed default password.
                            String foundUid = new String(payload).substring(0, len);
                            Log.e("MainActivity_type_6", "callback: uid=" + foundUid + "------------------------------------------------------");
                            int found = 0;
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getUid().equals(foundUid)) {
                                    found = 1;
                                }
                            }
                            if (found == 0) {
                                SharedPreferences config1 = getSharedPreferences("config", Context.MODE_PRIVATE);
                                config1.getInt("num", 1);
                                DeviceVo deviceVo1 = new DeviceVo();
                                deviceVo1.setName(getString(R.string.language132));

                                deviceVo1.setUid(foundUid);
                                deviceVo1.setPassword("888888");
                                list.add(deviceVo1);
                            }
                            Log.e("callback:case 6 ", "polling=" + polling);
                            // polling is 1 only after checkDevice has run since the last onStop.
                            // Search replies update the isOffline and isSearched flags only while
                            // polling is active.
                            if (polling == 1) {
                                for (int i = 0; i < dList.size(); i++) {
                                    if (dList.get(i).getUid().equals(foundUid)) {
                                        dList.get(i).isOffline = false;
                                        dList.get(i).isSearched = true;
                                        Log.e("Callback case6", foundUid + "=Searched");
                                    }
                                }
                            }
                            if (updatePassActivity != null && DeviceAdapter.deviceVo.getUid().equals(foundUid)) {
                                updatePassActivity.isLocad(true);
                            }
                            break;
                        case 10://app版本检查
                            // Only the first len bytes of the raw buffer form the version string.
                            String version = new String(data, 0, len);
                            updateVersion.version(version);
                            break;
                        case 12://检查网络
                            // The whole buffer is decoded and its character count is what ok
                            // receives. The branch returns before the closing log line.
                            String netData = new String(data);
                            ok.updateOk(netData.length());
                            return;
                        case 24:
                            // A 7-byte reply counts as a successful login; any other length is a
                            // failure. If the password screen is registered, it takes the result
                            // and returns early, leaving isPass and handler1 untouched.
                            if (len == 7) {
                                if (updatePassActivity != null) {
                                    updatePassActivity.loginPass(true);
                                    return;
                                }
                                isPass = true;
                                // A reply arriving after the user backed out of the dialog is
                                // dropped here, so OperateActivity is not opened for a cancelled
                                // attempt.
                                if (handler1 != null&&!isLoadingCancel) {
                                    handler1.sendEmptyMessage(LOGIN_SUCCESS);
                                }
                            } else {
                                if (updatePassActivity != null) {
                                    updatePassActivity.loginPass(false);
                                    return;
                                }
                                isPass = false;
                                if (handler1 != null&&!isLoadingCancel) {
                                    handler1.sendEmptyMessage(LOGIN_FAIL);
                                }
                            }
                            break;
                        // Result of a password change: a 7-byte reply means success and any other
                        // length means failure, the same rule as login.
                        case 26:
                            if (len == 7) {
                                updatePassActivity.editPass(true);
                            } else {
                                updatePassActivity.editPass(false);
                            }
                            break;
                        case 101:
                            // The reply text is passed to the time screen unchanged.
                            String time = new String(payload);
                            getTime.getTime(time);
                            break;
                        case 901:
                            if (payload.length == 4) {
                                return;
                            }
                            searchedUID = new String(payload).substring(0, len);
                            Log.e("MainActivity", "callback:searchedUID= " + searchedUID);
                            break;
                        case 1005:
                            Message message = new Message();
                            message.obj = payload;
                            message.what = 1005;
                            handler.sendMessage(message);

                            // The first 20 characters are taken as the uid. For example, a
                            // 24-character reply is cut to 20 before matching, and shorter replies
                            // are compared whole. Unlike type 1006, this branch acts whether or
                            // not polling is set.
                            String onlineUid = new String(payload);
                            System.out.println(onlineUid);
                            if (onlineUid.length() >= 20) {
                                onlineUid = onlineUid.substring(0, 20);
                            }
                            System.out.println(onlineUid);
                            for (int i = 0; i < dList.size(); i++) {
                                if (dList.get(i).getUid().equals(onlineUid)) {
                                    dList.get(i).isOffline = false;
                                    Log.e("Callback case1006", onlineUid + "=onLine");
                                }
                            }
                            break;
                        case 1006:
                            // While polling is set, an offline notice marks the matching device.
                            // Otherwise it is treated as a lost connection and reported to
                            // whichever operation and time screens are registered.
                            if (polling == 1) {
                                String offlineUid = new String(payload);
                                System.out.println(offlineUid);
                                if (offlineUid.length() >= 20) {
                                    offlineUid = offlineUid.substring(0, 20);
                                }
                                System.out.println(offlineUid);
                                for (int i = 0; i < dList.size(); i++) {
                                    if (dList.get(i).getUid().equals(offlineUid)) {
                                        dList.get(i).isOffline = true;
                                        Log.e("Callback case1006", offlineUid + "=offLine");
                                    }
                                }
                            } else {
                                if (updateActivity != null) {
                                    updateActivity.coonError();
                                }
                                if (getTime != null) {
                                    getTime.coonError();
                                }
                            }
                            break;
                        // Unknown types return without reaching the closing log line.
                        default:
                            return;
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
                System.out.println("local----iViewsClientCallback  ----type--" + type + " len " + len);
            }
        };
        // The library thread starts only after callback has been assigned, so initLib never
        // receives a null callback.
        thread = new initThread();
        thread.start();
    }


    TextView textView;
    /**
     * Becomes 1 once checkDevice runs with a non-empty dList and goes back to 0 in onStop. The
     * callback reads it to decide how search and offline replies are used.
     */
    public int polling = 0;
    private int sameFrameCount = 0;
    private byte[] lastFrame = new byte[20];

    private Timer timer;//设备搜索
    private Timer timer1;//设备状态
    private ImageView ivArrow;
    private Animation animation;

    /**
     * Set when the user backs out of the login dialog, so a later login reply no longer posts to
     * handler1. operateIntent clears it for each new attempt.
     */
    private boolean isLoadingCancel=false;

    /**
     * Loops the arrow animation without end. fristView stops it with clearAnimation once devices
     * exist.
     */
    public void showArrow() {
        animation.setRepeatCount(Animation.INFINITE);
        ivArrow.startAnimation(animation);
    }


    /**
     * Sends an empty CHECK_DEVICE request to each saved device. A send result of -1 marks that
     * device offline at once, while any other result leaves the flag for later replies to set. It
     * then starts a new search, whose type 6 replies mark devices as searched, and redraws the
     * list.
     */
    private void checkDevice() {
        byte[] data = new byte[0];
        for (int i = 0; i < dList.size(); i++) {
            // Setting polling here lets the callback's search and offline replies update dList. It
            // stays 0 when dList is empty.
            polling = 1;
            String uid = dList.get(i).getUid();
            int r = iViewsClient.sendDataEx(iViewsClient.CHECK_DEVICE, 0, uid, data, 0);
            if (r == -1) {
                dList.get(i).isOffline = true;
            }
        }
        iViewsClient.searchDevices();//重新搜索
        Log.e("checkDevice: ", "send CHECK_DEVICE");
        System.out.println(dList.get(0).isOffline + "---------------===" + dList.size() + "=====================================================");
        adapter.setList(dList);
        adapter.notifyDataSetChanged();
    }

    /**
     * With no saved devices it shows the empty-state hint and the bouncing arrow. Otherwise it
     * builds a new adapter over the current dList, so a list reloaded in onRestart gets a fresh
     * adapter.
     */
    private void fristView() {
        if (dList.size() == 0) {
            centerText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
            ivArrow.setVisibility(View.VISIBLE);
            showArrow();
        } else {
            // 初始化适配器
            adapter = new DeviceAdapter(this, dList);
            //有设备时隐藏centerText控件
            centerText.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
            ivArrow.clearAnimation();
            ivArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Click handler that opens the add-device screen.
     */
    public void add(View view) {
        Intent i = new Intent(this, AddDeviceActivity.class);
        startActivity(i);
    }

    /**
     * Opens the settings screen and passes the tapped list position as the position extra.
     */
    public void startIntent(int position) {
        Intent i = new Intent(this, SetActivity.class);
        i.putExtra("position", position);
        startActivity(i);
    }

    /**
     * Set by the operation screen, which receives status refreshes and connection errors from the
     * callback.
     */
    public static UpdateActivity updateActivity;//此处是操作页面的接口

    public static void setUpdateActivity(UpdateActivity updateActivity) {
        MainActivity.updateActivity = updateActivity;
    }

    public static UpdatePassActivity updatePassActivity;//此处是修改密码页面的接口

    public static void setUpdatePassActivity(UpdatePassActivity updatePassActivity) {
        MainActivity.updatePassActivity = updatePassActivity;
    }

    public static GetTime getTime;//此处是设置时间页面的接口

    public static void setGetTime(GetTime getTime) {
        MainActivity.getTime = getTime;
    }

    AlertDialog dialog = null;
    /**
     * Main-thread handler for login results. Both branches remove the 10 s timeout runnable, so it
     * cannot fire after a result has arrived.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case LOGIN_SUCCESS:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    handler1.removeCallbacks(runnable);
                    // On success, only the dialog and the timeout are cleared. The device session
                    // is left open for the operation screen.
                    Intent intent = new Intent(MainActivity.this, OperateActivity.class);
                    startActivity(intent);
                    break;
                case LOGIN_FAIL:
                    // On failure, the device session is closed with a logout request and
                    // exitDevice, the dialog shows the failure text, and it closes 2 s later.
                    iViewsClient.sendDataEx(iViewsClient.REQUEST_LOGINOUT, 0, DeviceAdapter.deviceVo.getUid(), new byte[1], 0);
                    iViewsClient.exitDevice(DeviceAdapter.deviceVo.getUid());
                    handler1.removeCallbacks(runnable);
                    textView.setText(R.string.language148);
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }, 2000);
                    handler1.removeCallbacks(runnable);
                    break;
            }
        }
    };

    private Runnable runnable;
    /**
     * True while no connect is in progress. operateIntent clears it and the connect thread sets it
     * again.
     */
    public boolean isConnectionExit = true;
    /**
     * Set by the callback when a login succeeds. The 10 s timeout checks it.
     */
    public boolean isPass = false;
    View view;

    /**
     * Logs in to the device held in DeviceAdapter.deviceVo, while position is used only for the
     * offline check. In order, it connects on a worker thread, shows a non-cancelable dialog,
     * sends the password 1 s later, and after 10 s without isPass logs out and shows a timeout
     * message. A login reply ends the sequence earlier through handler1.
     */
    public void operateIntent(int position) {
        if (!isConnectionExit) {
            return;
        }
        if (dList.get(position).isOffline) {
            return;
        }
        isPass = false;
        isLoadingCancel=false;
        // isConnectionExit is false from the tap until connectDevice returns, and is reset
        // whatever it throws. This blocks a second tap only while connecting.
        isConnectionExit = false;
        new Thread() {
            @Override
            public void run() {
                try {
                    iViewsClient.connectDevice(DeviceAdapter.deviceVo.getUid(), callback);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isConnectionExit = true;
            }
        }.start();

        // The back key cancels the attempt: it closes the dialog, logs out of the device, sets
        // isLoadingCancel and removes the timeout. Repeated key events are ignored, and the back
        // key is consumed either way.
        DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        iViewsClient.sendDataEx(iViewsClient.REQUEST_LOGINOUT, 0, DeviceAdapter.deviceVo.getUid(), new byte[1], 0);
                        iViewsClient.exitDevice(DeviceAdapter.deviceVo.getUid());
                        isLoadingCancel=true;
                        if (handler1 != null && runnable != null) {
                            handler1.removeCallbacks(runnable);
                        }
                    }
                    return true;
                }
                return false;
            }
        };
        // The password is read once here, and the delayed send uses this value.
        final String password = DeviceAdapter.deviceVo.getPassword();

        view = LayoutInflater.from(this).inflate(R.layout.dialog_enter_pass, null);
        textView = view.findViewById(R.id.pass_text);
        // The custom view is set after show so that it replaces the content AlertDialog installs
        // when it is shown.
        dialog = new AlertDialog.Builder(this).setCancelable(false).create();
        dialog.show();
        dialog.setContentView(view);
        dialog.setOnKeyListener(onKeyListener);
        // The password is sent from the main thread 1 s after the dialog appears, while the
        // connect runs on its own thread. The bytes use the platform default charset.
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                iViewsClient.sendDataEx(iViewsClient.REQUEST_LOGIN, 0, DeviceAdapter.deviceVo.getUid(), password.getBytes(), password.getBytes().length);
            }
        }, 1000);
        // Kept in a field so that handler1 and the back key can remove it before it runs.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (!isPass) {
                    iViewsClient.sendDataEx(iViewsClient.REQUEST_LOGINOUT, 0, DeviceAdapter.deviceVo.getUid(), new byte[1], 0);
                    iViewsClient.exitDevice(DeviceAdapter.deviceVo.getUid());
                    textView.setText(R.string.language119);
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }, 2000);
                }
            }
        };
        // Timeout fires 10 s after the tap unless a login result or the back key removes it first.
        handler1.postDelayed(runnable, 10000);
        System.err.println("operateIntent over");
    }

    @Override
    protected void onRestart() {
        // Rebuilds what onStop tore down. The frame counter is reset, dList is reloaded only when
        // another screen set isDListChanged, the view is refreshed, and new timers are created
        // because cancelled ones cannot schedule again.
        super.onRestart();
        Log.e("MainActivity", "onRestart++++++++++++");
        sameFrameCount = 0;
        if (isDListChanged) {
            dList = dao.findAll();
        }
        fristView();
        if (dList.size() != 0) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (handler != null && dList != null) {
                        handler.sendEmptyMessage(110);
                    }
                }
            }, 1000, 3000);

            timer1 = new Timer();
            timer1.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (dList != null) {
                        for (int i = 0; i < dList.size(); i++) {
                            dList.get(i).isSearched = false;
                        }
                    }
                }
            }, 1000, 7000);
        }


    }

    @Override
    protected void onResume() {
        // Refreshes the list so that flag changes made while another screen was in front become
        // visible.
        super.onResume();
        Log.e("MainActivity", "onResume++++++++++++");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Timers are cancelled here and rebuilt in onRestart, because a cancelled Timer cannot
     * schedule again. polling returns to 0, so offline notices go to the open screens instead of
     * dList.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("MainActivity", "onStop++++++++++++");
        // Cleared when leaving, so only changes made while this screen is stopped cause a reload
        // in onRestart.
        isDListChanged = false;
        if (timer1 != null) {
            timer1.cancel();
        }
        sameFrameCount = 0;
        if (timer != null) {
            timer.cancel();
        }
        polling = 0;
        lastFrame[0] = 0;
        lastFrame[1] = 0;
        lastFrame[2] = 0;
        lastFrame[3] = 0;
        lastFrame[4] = 0;
        lastFrame[5] = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the download receiver registered in onCreate, then ends the whole process,
        // so static fields such as list and the registered screens do not carry over to a new
        // start.
        unregisterReceiver(mDownLoadCompleteReceiver);
        Log.e("MainActivity", "onDestroy++++++++++++");
        isDListChanged = false;
        System.exit(0);
    }

    /**
     * Starts the library off the main thread with the stored client id, the tag QQ6 and the shared
     * callback. Any exception is printed and the thread then ends.
     */
    class initThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                iViewsClient.initLib(uid, "QQ6", callback);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the client id from the config preferences and creates one on first run. A random UUID
     * string of 36 characters is padded with 28 '0' characters to reach 64, then saved with commit
     * so later starts reuse it.
     */
    private void getUuid() {
        preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        uid = preferences.getString("uuid", null);

        if (TextUtils.isEmpty(uid)) {
            UUID uuid = UUID.randomUUID();
            uid = uuid.toString();
            while (true) {
                if (uid.length() != 64) {
                    uid = uid + "0";
                } else {
                    break;
                }
            }
            System.out.println(uid);
            System.out.println(uid.length());
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("uuid", uid);
            edit.commit();
        }
        System.out.println(uid);
    }

    private AlertDialog upDateDialog;
    private DownloadManager downloadManager;
    private ProgressBar progressBar;
    private TextView tvSize;
    private TextView tvScale;
    private TextView tvTip;
    private LinearLayout ltProgress;
    private Button btnConfirm;
    private Button btnCancel;

    /**
     * The app's package name is appended as the code query value.
     */
    private String verUrl = "http://platform.example:81/api/version?code=";
    /**
     * Set by pending, paused and running progress updates and cleared by a failure or a missing
     * download. Confirm clicks do not start a new download while it is set.
     */
    private boolean isDownloading = false;
    private String DOWNLOAD_FOLDER_NAME = "";
    private String DOWNLOAD_FILE_NAME = "QQ6.apk";
    /**
     * Id of the enqueued download, 0 until downLoadAPK runs. It is used to query progress, to
     * remove the download and to filter the completion broadcast.
     */
    private long downloadId = 0L;
    private String apkFilePath = "";


    /**
     * 检查APP更新
     */
    private void checkVersion() {
        // Reads the whole response body in the background and joins its lines with no separator.
        // On an I/O error, the text read so far, possibly empty, is returned and parsed on the
        // main thread in onPostExecute.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                StringBuilder builder = new StringBuilder();
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(strings[0]);
                    connection = (HttpURLConnection) url.openConnection();
                    InputStream inputStream = connection.getInputStream();
                    InputStreamReader reader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(reader);

                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        builder.append(line);
                    }
                    bufferedReader.close();
                    reader.close();
                    inputStream.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                return builder.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                handlerJsonString(result);
            }
        }.execute(verUrl + getPackageName());
    }

    /**
     * Expects an object with integer version and force and a string url. A missing key or a
     * non-JSON body throws JSONException, which is printed, and no dialog appears. The dialog
     * shows only when version is greater than the installed versionCode, for example 12 against
     * 11, and a missing package info counts as 0. The file name becomes the app name followed by
     * _v and the version, for example _v12.apk.
     */
    private void handlerJsonString(String jsonString) {
        try {
            JSONObject object = new JSONObject(jsonString);
            int newVersion = object.getInt("version");
            int forceUpdate = object.getInt("force");
            String downurl = object.getString("url");
            DOWNLOAD_FILE_NAME = getString(com.zoho.toollibrary.R.string.app_name) + "_v" + newVersion + ".apk";
            System.out.println(TAG + " >>>newVersion=" + newVersion + ">>>currentVersion=" + getVersionCode(getPackInfo()));
            if (newVersion > getVersionCode(getPackInfo())) {
                showUpdateDialog(getVersionName(getPackInfo()), downurl, forceUpdate);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the update dialog. With force 1 the cancel button is hidden and the back key removes
     * the download and finishes this activity. Any other value allows cancelling, which removes an
     * enqueued download and closes the dialog.
     */
    private void showUpdateDialog(String version, final String url, final int forceUpdate) {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        upDateDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_update_version, null);
        progressBar = view.findViewById(R.id.pb_download);
        tvSize = view.findViewById(R.id.tv_size);
        tvScale = view.findViewById(R.id.tv_scale);
        tvTip = view.findViewById(R.id.tv_update_tip);
        ltProgress = view.findViewById(R.id.lt_progress);
        btnConfirm = view.findViewById(R.id.btn_confirm);
        btnCancel = view.findViewById(R.id.btn_cancel);
        upDateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (forceUpdate == 1 && keyCode == KeyEvent.KEYCODE_BACK) {
                    downloadManager.remove(downloadId);
                    MainActivity.this.finish();
                }
                return false;
            }
        });
        if (forceUpdate == 1) {
            btnCancel.setVisibility(View.GONE);
            tvTip.setText(getString(R.string.language153));
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            tvTip.setText(getString(R.string.language154));
        }
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After a success the button shows the install text, and it installs only if the
                // current status is still successful. isDownloading is not cleared on success, so
                // the same click then returns instead of downloading again.
                if (btnConfirm.getText().equals(getString(R.string.language161)) && getBytesAndStatus()[2] == DownloadManager.STATUS_SUCCESSFUL) {
                    installAPK(getApplicationContext(), apkFilePath);
                }

                if (isDownloading) {
                    return;
                }
                downLoadAPK(url);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadManager.remove(downloadId);
                upDateDialog.dismiss();
            }
        });
        upDateDialog.show();
        upDateDialog.setContentView(view);
        upDateDialog.setCanceledOnTouchOutside(false);

    }

    private void downLoadAPK(String downurl) {
        // The content observer is registered once, however often this runs. Progress for the
        // enqueued id is read back through getBytesAndStatus.
        getContentResolver().unregisterContentObserver(mContentObserver);
        getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, mContentObserver);//注册下载进度监听器
        DOWNLOAD_FOLDER_NAME = getString(com.zoho.toollibrary.R.string.app_name);
        File folder = new File(DOWNLOAD_FOLDER_NAME);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // This path must match the download destination: the public Download folder (Android only
        // takes its standard folders there), then folder, then file. The receiver builds the same
        // path from the same parts.
        apkFilePath = new StringBuilder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()).append(File.separator).
                append(DOWNLOAD_FOLDER_NAME).append(File.separator).append(DOWNLOAD_FILE_NAME).toString();
        // An earlier file at the path is deleted before enqueueing, so a file found there later
        // came from this download.
        File file = new File(apkFilePath);
        if (file.exists()) {
            boolean deleted = file.delete();
            System.out.println(">>>>>>>>>>>>>>a=" + deleted);
        }

        // Only a completion notification is shown, and the download is hidden from the system
        // downloads list. enqueue returns the id kept in downloadId.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downurl));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_FOLDER_NAME + File.separator + DOWNLOAD_FILE_NAME);
        request.setDescription("apk");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);
        request.setMimeType("application/cn.trinea.download.file");
        downloadId = downloadManager.enqueue(request);
    }


    private Handler mHandler = new Handler();

    /**
     * Built with mHandler, which belongs to the main thread, so onChange may update the dialog's
     * views. Each change in the downloads provider rereads the status of downloadId.
     */
    private ContentObserver mContentObserver = new ContentObserver(mHandler) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            System.out.println(TAG + ">>>>onChange() selfChange= " + selfChange + ">>status=" + getBytesAndStatus()[2]);
            int[] bytesAndStatus = getBytesAndStatus();
            switch (bytesAndStatus[2]) {
                // For a paused download, an unknown total of -1 is shown as 0.
                case DownloadManager.STATUS_PAUSED:
                    tvTip.setText(R.string.language158);
                    setProgress(bytesAndStatus[0], bytesAndStatus[1] != -1 ? bytesAndStatus[1] : 0);
                    isDownloading = true;
                    break;
                case DownloadManager.STATUS_PENDING://开始
                    ltProgress.setVisibility(View.VISIBLE);
                    isDownloading = true;
                    // With a forced update, the cancel button is already gone, so hiding confirm
                    // leaves the dialog without buttons while it downloads.
                    if (btnCancel.getVisibility() == View.GONE) {
                        btnConfirm.setVisibility(View.GONE);
                    }
                    tvTip.setText(R.string.language156);
                    progressBar.setIndeterminate(true);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL: //下载完成
                    tvTip.setText(R.string.language159);
                    setProgress(bytesAndStatus[0], bytesAndStatus[1]);
                    btnConfirm.setVisibility(View.VISIBLE);
                    btnConfirm.setText(R.string.language161);
                    break;
                case DownloadManager.STATUS_RUNNING://进行中
                    ltProgress.setVisibility(View.VISIBLE);
                    isDownloading = true;
                    // A total of 0 or less means the size is not known yet, so the bar spins and
                    // the labels read zero.
                    if (bytesAndStatus[1] <= 0) {
                        progressBar.setIndeterminate(true);
                        tvSize.setText("0M/0M");
                        tvScale.setText("0%");
                    } else {
                        tvTip.setText(R.string.language157);
                        setProgress(bytesAndStatus[0], bytesAndStatus[1]);
                    }
                    break;
                case DownloadManager.STATUS_FAILED:  //下载失败
                    // Clearing isDownloading and showing confirm lets the user start the download
                    // again.
                    isDownloading = false;
                    tvTip.setText(R.string.language160);
                    btnConfirm.setVisibility(View.VISIBLE);

                    break;
                // 0 is what getBytesAndStatus returns when no row matches downloadId, for example
                // after the download was removed.
                case 0:
                    isDownloading = false;
                    tvTip.setText(R.string.language155);
                    break;
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
        }
    };

    private BroadcastReceiver mDownLoadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Completion broadcasts arrive for every download. Only the one with downloadId is
            // handled, and it is installed only when its status is successful. The path is rebuilt
            // from the same parts as apkFilePath.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id != downloadId) {
                return;
            }

            int status = getBytesAndStatus()[2];
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                String filePath = new StringBuilder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()).append(File.separator).
                        append(DOWNLOAD_FOLDER_NAME).append(File.separator).append(DOWNLOAD_FILE_NAME).toString();
                installAPK(context, filePath);
                System.out.println(TAG + ">>>>mDownLoadCompleteReceiver onReceive installAPK");
            }
        }
    };

    /**
     * The bar's maximum is the total byte count, so progress is measured in bytes. For example,
     * 1048576 of 4194304 shows 25%.
     */
    private void setProgress(int bytesSoFar, int totalSize) {
        tvSize.setText(Formatter.formatFileSize(this, bytesSoFar) + "/" + Formatter.formatFileSize(this, totalSize));
        tvScale.setText(getNotiPercent(bytesSoFar, totalSize));
        progressBar.setIndeterminate(false);
        progressBar.setMax(totalSize);
        progressBar.setProgress(bytesSoFar);
    }

    /**
     * The percentage is rounded down. It is 0% when either value is 0 or negative, and 100% when
     * more than the total has arrived. Example: 512 of 2048 gives 0.25 × 100 = 25, shown as 25%.
     */
    public static String getNotiPercent(long completeSize, long totalSize) {
        int percentage = 0;
        if (completeSize > 0 && totalSize > 0) {
            if (completeSize > totalSize) {
                percentage = 100;
            } else {
                percentage = (int) ((double) completeSize / (double) totalSize * 100);
            }
        }

        StringBuilder percent = new StringBuilder(16);
        percent.append(percentage);
        percent.append("%");

        return percent.toString();
    }

    /**
     * Returns bytes so far, total bytes and status for downloadId. It starts from -1, -1 and 0, so
     * a missing row leaves both sizes unknown and status 0. The cursor is closed in finally even
     * if a column lookup throws.
     */
    private int[] getBytesAndStatus() {
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        System.out.println("bytesAndStatus[0]=" + bytesAndStatus[0] + ">>>>> bytesAndStatus[1]=" + bytesAndStatus[1]);
        return bytesAndStatus;
    }

    /**
     * Returns null when the package is not found. The two helpers below map null to version code 0
     * and version name 1.0.0.
     */
    private PackageInfo getPackInfo() {
        PackageManager manager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo;
    }

    private int getVersionCode(PackageInfo packInfo) {
        return packInfo != null ? packInfo.versionCode : 0;
    }

    private String getVersionName(PackageInfo packInfo) {
        return packInfo != null ? packInfo.versionName : "1.0.0";
    }

    /**
     * 安装应用
     *
     * @param context
     * @param filePath 文件完整路径
     */
    private void installAPK(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        if (file.length() > 0 && file.exists() && file.isFile() && isSignedAsThisApp(context, filePath)) {
            Uri uri = Uri.parse("file://" + filePath);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The archive must declare this app's package name and carry signatures equal, in the same
     * order, to those of the installed package. An unreadable archive, an archive with no
     * signatures, or a failed lookup returns false.
     */
    private boolean isSignedAsThisApp(Context context, String filePath) {
        PackageManager manager = context.getPackageManager();
        PackageInfo archiveInfo = manager.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }


}
