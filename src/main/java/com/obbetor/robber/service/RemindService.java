/*
 * Runs in the background to notify the user about timed activity sessions and about server
 * messages. A receiver takes a schedule of session start times from MyApplication. One-shot timers
 * then fire when each session should open or close, and when a reminder is due five minutes before
 * a start. Every timer task only posts a coded Message to handler, so broadcasts to MainActivity,
 * index changes and notifications all run from the handler; codes 4 and 5 each reschedule
 * themselves for the next session. A separate thread polls the server every five minutes and shows
 * each returned message as a notification.
 */
package com.obbetor.robber.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obbetor.robber.MainActivity;
import com.obbetor.robber.MyApplication;
import com.obbetor.robber.R;
import com.obbetor.robber.net.Port;
import com.obbetor.robber.util.TimeUtillity;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RemindService extends Service {

    /**
     * Broadcast actions the service listens for; myReceiver is registered for all four in onCreate
     * and unregistered in onDestroy.
     */
    public static final String ACTION_FOR_NOTIFY = "com.obbetor.action_for_notification";
    public static final String ACTION_FOR_INIT = "com.obbetor.action_for_init";
    public static final String ACTION_FOR_REMIND = "com.obbetor.action_for_remind";
    public static final String ACTION_FOR_REMIND2 = "com.obbetor.action_for_remind2";

    /**
     * One player, reused for the notification sound on every showNotification call.
     */
    private MediaPlayer mp;
    private final IBinder mBinder = new RemindBinder();

    public class RemindBinder extends Binder {
        

    }

    /**
     * Copies of MyApplication's reminder switches, read in onCreate and refreshed by
     * ACTION_FOR_REMIND and ACTION_FOR_REMIND2. Timer tasks check them when they fire, so turning
     * one off also suppresses reminders that are already scheduled.
     */
    private boolean needRemind;

    private boolean needRemind2;

    /**
     * Holds the session reminder tasks. It is replaced with a new Timer whenever reminders are
     * turned back on, because a cancelled java.util.Timer rejects new tasks.
     */
    private Timer remindTime = null;

    private Timer remindTime2 = null;

    /**
     * Schedules the code 6 reminder five minutes before the session at needOpenIntervalNo starts;
     * an index of -1, or one past the end, means nothing is left to open, so nothing is scheduled.
     */
    private void forRemind() {
        if (intTimeInterval != null) {
	            if (needOpenIntervalNo < intTimeInterval.length && needOpenIntervalNo != -1) {
	                // 新一轮的活动下一轮开始提醒
	                long delayTime = (intTimeInterval[needOpenIntervalNo] - TimeUtillity.getCurrentMinTime() - 5) * 60 * 1000;
	                // Example: a start of 600 with current minute 580 gives (600-580-5)*60000 =
	                // 900,000 ms. When the start is five minutes away or less, the delay is not
	                // above one second and the reminder is sent at once.
	                if (delayTime > 1000) {
	                    remindTime.schedule(new TimerTask() {
	                        @Override
	                        public void run() {

	                            if (needRemind) {
	                                Message m = handler.obtainMessage();
	                                // 标识发送的消息类型码
	                                m.what = 6;
	                                handler.sendMessage(m);
	                            }

	                        }
	                    }, delayTime);
	                } else {
	                    // 提醒下一场活动开始
	                    Message m = handler.obtainMessage();
	                    // 标识发送的消息类型码
	                    m.what = 6;
	                    handler.sendMessage(m);
	                }
	            }
       }       
    }

    /**
     * Reminds about the round as a whole, based on the first start time: code 7 five minutes
     * before it if it is still ahead, or code 8 at once if it has already begun.
     */
    private void forRemind2() {
        // 判断新一轮的抢到活动是否还没开始
        int current = TimeUtillity.getCurrentMinTime();
         if (intTimeInterval != null) {
             // 新一轮的活动下一轮开始提醒
             if (intTimeInterval[0] > current) {
                 long delayTime = (intTimeInterval[0] - current - 5) * 60 * 1000;
                 if (delayTime > 1000) {
                     remindTime2.schedule(new TimerTask() {
                         @Override
                         public void run() {

                             if (needRemind2) {
                                 Message m = handler.obtainMessage();
                                 // 标识发送的消息类型码
                                 m.what = 7;
                                 handler.sendMessage(m);
                             }

                         }
                     }, delayTime);
                 } else {
                     // 提醒下一场活动开始
                     Message m = handler.obtainMessage();
                     // 标识发送的消息类型码
                     m.what = 7;
                     handler.sendMessage(m);
                 }
             } else {
                 Message m = handler.obtainMessage();
                 // 标识发送的消息类型码
                 m.what = 8;
                 handler.sendMessage(m);
             }
        }       
    }
    

    /**
     * Both timers must exist before myReceiver is registered, since its reminder branches schedule
     * tasks on them; the polling thread is started here and stopped in onDestroy.
     */
    @Override
    public void onCreate() {
        MyApplication app = (MyApplication) getApplication();

        needRemind = app.needRemind;
        
        needRemind2 = app.needRemind2;
        
        remindTime = new Timer();
        
        remindTime2 = new Timer();
        
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction(ACTION_FOR_NOTIFY);
        mfilter.addAction(ACTION_FOR_INIT);
        mfilter.addAction(ACTION_FOR_REMIND);
        mfilter.addAction(ACTION_FOR_REMIND2);
        registerReceiver(myReceiver, mfilter);
        mp = new MediaPlayer();
        // 开启线程，获取信息提醒
        MessageThread.start();
        super.onCreate();
    }

    private boolean messageThreadFlag = true;

    /**
     * Polls for messages in five-minute cycles: a 20-second wait, a request, then the rest of the
     * five minutes. Any exception, including the interrupt from onDestroy, is swallowed, and the
     * loop goes on until messageThreadFlag is false.
     */
    private Thread MessageThread = new Thread() {

        @Override
        public void run() {
            while (messageThreadFlag) {
                try {
                    sleep(20000);
                    //发送请求
                	getInfo();
                    sleep(1000 * 60 * 5 - 20000);
                } catch (Exception e) {

                }
            }
        }

    };

    /**
     * Session start times, in the same minute units as TimeUtillity.getCurrentMinTime, indexed by
     * needCloseIntervalNo and needOpenIntervalNo; null until ACTION_FOR_INIT arrives.
     */
    private int[] intTimeInterval = null;
    // 需要关闭的抢到活动和需要开始的抢到活动的场次索引
    private int needCloseIntervalNo = -1;
    private int needOpenIntervalNo = -1;

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * service; timer threads hand their work to it through message codes 4 to 8.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            Bundle bundle;
            switch (msg.what) {
            // Code 4: tells MainActivity that the session at needCloseIntervalNo has finished,
            // then moves to the next index and schedules its close.
            case 4:
                // 发送广播，更新view
                bundle = new Bundle();
                bundle.putInt("close", needCloseIntervalNo);
                intent = new Intent();
                // 设置自定义广播的Action
                intent.setAction(MainActivity.FINISH_CURRENT);
                intent.putExtras(bundle);
                // 发送
                sendBroadcast(intent);

                needCloseIntervalNo++;
                if (needCloseIntervalNo < intTimeInterval.length) {
                    // Sessions close one after another at the spacing of their start times. For
                    // starts of 600 and 660, the next close fires 60*60000 = 3,600,000 ms later.
                    // The chain stops after the last index.
                    long delayTime = (intTimeInterval[needCloseIntervalNo] - intTimeInterval[needCloseIntervalNo - 1]) * 60 * 1000;
                    setCloseTimer(delayTime);
                }
                break;
            // Code 5: tells MainActivity which session starts, advances needOpenIntervalNo and
            // schedules the next opening the same way as code 4.
            case 5:
                // 发送广播
                bundle = new Bundle();
                bundle.putInt("open", needOpenIntervalNo);
                intent = new Intent();
                // 设置自定义广播的Action
                intent.setAction(MainActivity.START_NEXT);
                intent.putExtras(bundle);
                // 发送
                sendBroadcast(intent);
                needOpenIntervalNo++;
                if (needOpenIntervalNo < intTimeInterval.length) {
                    long delayTime = (intTimeInterval[needOpenIntervalNo] - intTimeInterval[needOpenIntervalNo - 1]) * 60 * 1000;
                    setOpenTimer(delayTime);
                }
                // The reminder is rescheduled here so that it always targets the session that is
                // now next to open.
                if (needRemind) {
                    forRemind();
                }
                break;
            case 6:
                 showNotification("提醒", "新一场的抢到活动即将开始,快来看吧!");
                 break;
            case 7:
                 showNotification("提醒", "新一轮的抢到活动即将开始,快来看吧!");
                 break;
            case 8:
                 showNotification("提醒", "新一轮的抢到活动已经开始,快来看吧!");
                 break;
            default:
                break;
            }
        }

    };

    /**
     * Reacts to four actions: show a given notification, load the schedule and start all timers,
     * or switch either kind of reminder on or off.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_FOR_NOTIFY)) {
                Bundle bundle = intent.getExtras();
                String title = bundle.getString("title");
                String content = bundle.getString("content");
                showNotification(title, content);
            } else if (action.equals(ACTION_FOR_INIT)) {
                // ACTION_FOR_INIT copies the schedule and both indices from MyApplication before
                // any timer is set, since every delay below reads them.
                MyApplication app = (MyApplication) getApplication();
                intTimeInterval = app.intTimeInterval;//活动具体时间段总数组
                needCloseIntervalNo = app.needCloseIntervalNo;//需要关闭的编号
                needOpenIntervalNo = app.needOpenIntervalNo;

                
                if(needRemind) {
                    forRemind();
                }
                
                if(needRemind2) {
                    forRemind2();
                }
                
                // Close delay in ms, measured to the second: a session closes 60 minutes after its
                // start. Example: start 600, current minute 630, second 15 gives
                // ((600+60-630)*60-15)*1000 = 1,785,000 ms.
                long delayTime = ((intTimeInterval[needCloseIntervalNo]+60 - TimeUtillity.getCurrentMinTime()) * 60 - TimeUtillity.getCurrentSecond()) * 1000;
                setCloseTimer(delayTime);
                
                // An index of -1, or one past the end, means no session is waiting to open, so no
                // open timer is set.
                if(needOpenIntervalNo<intTimeInterval.length&&needOpenIntervalNo!=-1) {
                    delayTime = ((intTimeInterval[needOpenIntervalNo] - TimeUtillity.getCurrentMinTime()) * 60 - TimeUtillity.getCurrentSecond()) * 1000;
                    setOpenTimer(delayTime);
                }
                
            } else if (action.equals(ACTION_FOR_REMIND)) {
                // Both reminder actions re-read their switch from MyApplication. Turning a switch
                // on schedules a reminder at once from the current schedule; turning it off
                // cancels that kind's timer.
                MyApplication app = (MyApplication) getApplication();
                needRemind = app.needRemind;
                if (needRemind) {
                    remindTime = new Timer();
                    forRemind();
                } else {
                    remindTime.cancel();                   
                }

            } else if (action.equals(ACTION_FOR_REMIND2)) {
                MyApplication app = (MyApplication) getApplication();
                needRemind2 = app.needRemind2;
                if (needRemind2) {
                    remindTime2 = new Timer();
                    forRemind2();
                } else { 
                   remindTime2.cancel();
                }
                
            }
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Each call makes its own Timer for a single task that posts code 4; setOpenTimer does the
     * same with code 5.
     */
    private void setCloseTimer(long delayTime) {
        Timer t = new Timer();
        t.schedule(new TimerTask() {

            @Override
            public void run() {
                Message m = handler.obtainMessage();
                // 标识发送的消息类型码
                m.what = 4;
                handler.sendMessage(m);

            }
        }, delayTime);
    }

    private void setOpenTimer(long delayTime) {
        Timer t = new Timer();
        t.schedule(new TimerTask() {

            @Override
            public void run() {
                Message m = handler.obtainMessage();
                // 标识发送的消息类型码
                m.what = 5;
                handler.sendMessage(m);
                
            }
        }, delayTime);
    }

    /**
     * Runs the request on a new thread with a new client each time. The reply is read as a JSON
     * array of objects with messageTitle and messageContext, giving one notification per element;
     * empty or "null" bodies and any failure are ignored.
     */
    private void getInfo() {


        String urlPath = Port.BaseUrl + "message/interface/getTodayMessage";
        final HttpClient httpClient = new DefaultHttpClient();
        new Thread() {
            public void run() {
                HttpGet get = new HttpGet(urlPath);
                HttpResponse httpResponse = null;
                try {
                    httpResponse = httpClient.execute(get);
                    HttpEntity entity = httpResponse.getEntity();
                    if (entity != null) {
                        String result = EntityUtils.toString(entity);//获取到了返回的数据
                        if (!result.equals("") && !result.equals("null") && result != null) {
                            //因为返回的是数组，所以需要先拿到数组
                            JSONArray array = new JSONArray(result);
                            //通过遍历数组拿到每一个数组
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                String title = obj.getString("messageTitle");
                                String context = obj.getString("messageContext");
                                showNotification(title, context);
                            }
                        }
                    }
                } catch (Exception e) {
                }


            }
        }.start();
    }

    /**
     * Plays the default notification sound through mp, then posts a notification that cancels
     * itself when tapped, showing the given title and text.
     */
    private void showNotification(String title, String content) {

        try {
            //获取地址
            mp.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            mp.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mp.start();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(this);
        //设置跳转的Intent1
        Intent intent = new Intent(this, RemindService.class);
        //设置pendingIntent的意图，它集合了intent
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIndent = PendingIntent.getActivity(this, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //先设置，后得到
        builder.setContentIntent(contentIndent).setSmallIcon(R.drawable.ico_square).setTicker("抢到消息").setWhen(
                System.currentTimeMillis()).setAutoCancel(true).setContentTitle(title).setContentText(content);

        Notification notification = builder.build();
        //发出通知
        // 不同的消息用不同的通知，相同的消息替换之前的通知
        notificationManager.notify((title + content).hashCode(), notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止消息轮询线程和提醒
        messageThreadFlag = false;
        // The interrupt cuts the current sleep short, and the loop then sees that
        // messageThreadFlag is cleared and exits.
        MessageThread.interrupt();
        remindTime.cancel();
        remindTime2.cancel();
        // 销毁广播接收器
        unregisterReceiver(myReceiver);
    }

}
