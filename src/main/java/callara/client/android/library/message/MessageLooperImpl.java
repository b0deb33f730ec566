/*
 * Keeps one socket connection open to a session server and moves SocketMessage objects over it,
 * reporting each event to an IMessageReceiverService. A single read thread (ReadRunnable) waits
 * for network and a usable account, then connects and parses incoming messages in a loop,
 * reconnecting after failures. Sends run as WriteRunnable tasks on a cached thread pool; each task
 * borrows the read thread's channel and writes under a shared lock, retrying on failure. The
 * static sApplicationKey marks the current generation: setupMessageReadThreadPre must run before
 * setupMessageReadThread, and threads or callbacks carrying an older key stop or stay silent.
 * Separately, a broadcast receiver and an RTC_WAKEUP alarm deliver a heartbeat callback every
 * HEART_TIME.
 */
package callara.client.android.library.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.socket.SocketMessageParser;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.SocketChannelUtils;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 消息处理器,负责Socket链接，读取和写入数据。
 */
class MessageLooperImpl {

    public static final String TAG = "MessageLooperImpl";

    /**
     * Retries after the first attempt for normal sends: with RETRY_WRITE_TIME of 3000 ms, a
     * message gets up to 41 attempts and 40 waits, about 120 s, before onSendMessageFail.
     */
    private static final int SEND_RETRY_MAX_COUNT = 40;

    /**
     * Wait in ms between connection attempts and after a read failure; logged as 6000 / 1000 = 6
     * s.
     */
    private static final int RETRY_CONNECT_TIME = 6000;
    /**
     * Wait in ms between write attempts of one WriteRunnable.
     */
    private static final int RETRY_WRITE_TIME = 3000;

    /**
     * The same action is used for the immediate broadcast in the constructor and for every alarm,
     * so both reach mMessageHeartReceiver.
     */
    private static final String ACTION_HEART = "com.callara.client.android.ippush.heart";

    /**
     * Created by setupMessageReadThread and shut down by setupMessageReadThreadPre; while null or
     * shut down, sends are refused.
     */
    private ExecutorService mWriteExecutor;

    /**
     * Current generation key, replaced with System.nanoTime() on each setup; runnables and
     * callbacks compare their own copy against it to tell whether they are stale.
     */
    private static long sApplicationKey;

    /**
     * Read thread of the current generation; WriteRunnable takes its channel from here through
     * mMessagingImplCallBack.
     */
    private ReadRunnable mReadRunnable;

    /**
     * Registered for the whole life of the singleton by initBroadListener.
     */
    private MessageHeartCheckReceiver mMessageHeartReceiver = new MessageHeartCheckReceiver();
    /**
     * Held only for the duration of one heartbeat callback; null means not held.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Fixed request code so each new alarm PendingIntent replaces the previous one instead of
     * adding another.
     */
    private final static int REQUEST_CODE_HEART_ALARM = 38280;

    /** 心跳时间5分钟 */
    private static final long HEART_TIME = 5 * 60 * 1000;

    /**
     * Shared by every write thread so that two sends never interleave their bytes on the channel.
     */
    private ReentrantLock mWriteReentrantLock = new ReentrantLock();

    /**
     * Static and captured by each ReadRunnable and WriteRunnable when it is created, so replacing
     * it does not affect tasks already built.
     */
    private static IMessageReceiverService mMessageReceiverService;

    /**
     * Lets the static WriteRunnable read the current mReadRunnable at write time rather than at
     * construction, since setup can replace it.
     */
    private final MessagingImplCallBack mMessagingImplCallBack = new MessagingImplCallBack() {

        @Override
        public ReadRunnable getReadRunnable() {
            return mReadRunnable;
        }

        @Override
        public ReentrantLock getWriteReentrantLock() {
            return mWriteReentrantLock;
        }
    };

    /**
     * Holder class so the instance, and with it the receiver registration and first broadcast, is
     * created on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final MessageLooperImpl INSTANCE = new MessageLooperImpl();
    }

    /**
     * Registering before broadcasting is required: the immediate heartbeat broadcast is only
     * caught because the receiver is already in place, and that receipt arms the first alarm.
     */
    private MessageLooperImpl() {
        initBroadListener();
        /** 发送广播 立即发送心跳广播 */
        BaseApplication.app.sendBroadcast(new Intent(ACTION_HEART));
    }

    public static MessageLooperImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 设置消息接收回调
     * 
     * @param service
     */
    public void setMessageReceiver(IMessageReceiverService service) {
        // Must be set before setupMessageReadThreadPre and setupMessageReadThread, because the
        // read thread and each write task copy this reference when they are created.
        mMessageReceiverService = service;
    }

    /**
     * 发送短消息
     * 
     * @param applicationKey
     *            消息标示
     * @param socketMessage
     * @return
     */
    public boolean sendSocketMessage(final long applicationKey, SocketMessage socketMessage) {
        // True only means the task was queued; success or failure of the send arrives later
        // through onSendMessageSuccess or onSendMessageFail.
        return executeToWriteExecutor(new WriteRunnable(applicationKey, socketMessage,
                SEND_RETRY_MAX_COUNT, mMessagingImplCallBack, mMessageReceiverService));
    }

    /**
     * 发送自动控制器消息
     * 
     * @param socketMessage
     */
    public void sendControllerSocketMessage(SocketMessage socketMessage) {
        // Retry count 0 gives a controller message one write attempt, and key 0 is only used as
        // its flag.
        executeToWriteExecutorAutoRetry(new WriteRunnable(0, socketMessage, 0,
                mMessagingImplCallBack, mMessageReceiverService));
    }

    /**
     * 断开连接
     * 
     * @param why
     *            断开原因
     */
    public void disConnect(String why) {
        // Closes the channel and reports a disconnect but does not change the key or stop the read
        // thread, whose outer loop reconnects later.
        if (mReadRunnable != null) {
            mReadRunnable.disConnect(why);
        }
    }

    public synchronized void setupMessageReadThreadPre() {
        // Changing the key first makes every running ReadRunnable and every pending callback of
        // the old generation see a mismatch.
        sApplicationKey = System.nanoTime();
        log("setupMessageReadThreadPre--->" + sApplicationKey);
        // shutdownNow interrupts running write tasks, whose sleeps then end early.
        if (mWriteExecutor != null) {
            mWriteExecutor.shutdownNow();
        }
        // stop closes the old channel so a read blocked on it can end.
        if (mReadRunnable != null) {
            mReadRunnable.stop();
            mReadRunnable = null;
        }
        // Any failure of reset, including a receiver that was never set, is ignored so setup
        // continues.
        try {
            mMessageReceiverService.reset();
        } catch (Exception e) {
        }
    }

    public void setupMessageReadThread() {
        log("setupMessageReadThread--->" + sApplicationKey);
        // Each pooled thread wraps its task so it runs at Android background priority.
        mWriteExecutor = Executors.newCachedThreadPool(new ThreadFactory() {

            @Override
            public Thread newThread(final Runnable r) {
                // 创建消息处理线程,并设置为后台优先级
                return new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // 设置Android后台线程优先级
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        r.run();
                    }
                }, "MessagingApplication Write Thread. CreateTime:+ System.currentTimeMillis()"
                        + System.currentTimeMillis());
            }
        });

        // 创建并执行Socket读取线程
        mReadRunnable = new ReadRunnable(sApplicationKey, mMessageReceiverService);
        // The new runnable copies the key set by setupMessageReadThreadPre; without that call
        // first, the old executor and read thread would stay alive under the same key.
        Thread readThread = new Thread(mReadRunnable);

        readThread.setName("MessagingApplication Read Thread. CreateTime:"
                + System.currentTimeMillis());
        readThread.setPriority(Thread.NORM_PRIORITY);
        // Daemon, so this thread alone does not keep the process's JVM running.
        readThread.setDaemon(true);
        readThread.start();
    }

    /**
     * 向 WriteExecutor 中自动重试添加任务
     *
     * @param writeRunnable
     */
    private void executeToWriteExecutorAutoRetry(final WriteRunnable writeRunnable) {
        // When no executor is ready, a single deferred attempt runs after 1000 ms on the main
        // thread; its boolean result is not used.
        if (mWriteExecutor != null && !mWriteExecutor.isShutdown()) {
            mWriteExecutor.execute(writeRunnable);
        } else {
            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {

                @Override
                public void run() {
                    executeToWriteExecutor(writeRunnable);
                }
            }, 1000);
        }
    }

    /**
     * 向 WriteExecutor 中添加任务
     *
     * @param runnable
     */
    private boolean executeToWriteExecutor(WriteRunnable runnable) {
        // Returns false when setup has not run yet or the executor was shut down by
        // setupMessageReadThreadPre.
        if (mWriteExecutor != null && !mWriteExecutor.isShutdown()) {
            mWriteExecutor.execute(runnable);
            return true;
        }
        return false;
    }

    /**
     * 初始化 BroadListener
     */
    private void initBroadListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_HEART);
        BaseApplication.app.registerReceiver(mMessageHeartReceiver, intentFilter);
    }

    private void resetHeartCounter() {
        // The Group extra carries the current time; with FLAG_CANCEL_CURRENT and the fixed request
        // code, the older PendingIntent is cancelled and replaced, so only one heartbeat alarm is
        // pending; the next fires 300000 ms (5 minutes) later and wakes the device.
        AlarmManager am = (AlarmManager) BaseApplication.app.getSystemService(Context.ALARM_SERVICE);
        Intent lintent = new Intent(ACTION_HEART).putExtra("Alarm", true).putExtra("Group",
                System.currentTimeMillis());
        PendingIntent lsender = PendingIntent.getBroadcast(BaseApplication.app,
                REQUEST_CODE_HEART_ALARM, lintent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(lsender);
        // 设置在HEART_TIME后发送心跳广播，receiver会接受到
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + HEART_TIME, lsender);
        log("设置心跳时间：" + HEART_TIME);
    }

    /**
     * 发送心跳包
     */
    private void sendHeartPackage() {
        // The wake lock keeps the CPU on while onHeartTime runs and is released even if acquiring
        // or the callback fails.
        try {
            acquireWakeLock();
            callOnHeartTime(mMessageReceiverService);
        } finally {
            releaseWakeLock();
        }
    }

    private void acquireWakeLock() {
        // Creates and acquires a new lock only when none is held, so nested calls do not stack
        // acquisitions.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) BaseApplication.app
                    .getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MessagingApplication");
            mWakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Owns the socket channel of one generation and loops through wait, connect and read until its
     * key no longer matches sApplicationKey.
     */
    private static class ReadRunnable implements Runnable {

        private SocketChannel mSocketChannel;

        private long mApplicationKey;

        private IMessageReceiverService mMessageReceiver;

        public ReadRunnable(long applicationKey, IMessageReceiverService receiver) {
            mApplicationKey = applicationKey;
            mMessageReceiver = receiver;
        }

        public SocketChannel getSocketChannel() {
            // Hands out the channel only while this runnable's key matches the current one; a
            // stale or stopped runnable returns null, which a write task treats as a failure and
            // retries.
            return mApplicationKey == sApplicationKey ? mSocketChannel : null;
        }

        public long getApplicationKey() {
            return mApplicationKey;
        }

        /**
         * A failing account check counts as no available account.
         */
        private boolean isAccountAvailable() {
            // Receiver calls go through an AIDL interface and may throw; any exception here is
            // mapped to false so the waiting loop keeps waiting.
            try {
                return mMessageReceiver.accountAvailable();
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * The outer loop repeats wait, connect and read until the key changes; each failure closes
         * the channel and sleeps 6 s before the next round, and the Throwable catches mean only a
         * key change or a stale key found during waiting ends the thread.
         */
        @Override
        public void run() {

            log("开启新的ReadRunnable:" + mApplicationKey);
            try {
                while (mApplicationKey == sApplicationKey) {

                    // Socket链接之前检测网络和登录状态，不可用时则重试
                    while (!NetworkUtils.isNetworkAvailable(BaseApplication.app)
                            || mMessageReceiver == null || !isAccountAvailable()) {
                        // Polls every 6 s until network, receiver and account are all available;
                        // exceptions, including interrupts, are swallowed so polling goes on.
                        try {
                            if (!NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
                                log("连接Socket服务器时网络不可用，等候:" + RETRY_CONNECT_TIME / 1000 + "s");
                            } else if (mMessageReceiver != null && !isAccountAvailable()) {
                                log("连接Socket服务器时无可用的账号，等候:" + RETRY_CONNECT_TIME / 1000 + "s");
                            }
                            Thread.sleep(RETRY_CONNECT_TIME);

                            // 判断读线程Key是否匹配,不匹配则说明应用需要重启
                            if (mApplicationKey != sApplicationKey) {
                                log("应用已重启 不再连接");
                                SocketChannelUtils.closeSocketChannel(mSocketChannel);
                                return;
                            }
                        } catch (Exception e) {
                            // do nothing
                        }
                    }

                    // Any error while reading the host, parsing the port or connecting lands in
                    // the catch below and leads to a retry.
                    try {
                        log("开始连接Socket服务器");
                        connect();
                        log("连接Socket服务器成功");
                        // 通知链接成功回调
                        callOnConnected(mApplicationKey, mMessageReceiver);
                    } catch (Throwable e) {
                        // 连接出错的处理
                        e.printStackTrace();
                        // After closing and waiting, a changed key breaks out of the loop;
                        // otherwise continue goes back to the waiting step.
                        SocketChannelUtils.closeSocketChannel(mSocketChannel);
                        log("连接Socket服务器时发生异常:" + e.getMessage());
                        try {
                            // 等候6秒后，重试Socket重连
                            Thread.sleep(RETRY_CONNECT_TIME);
                        } catch (Exception e1) {
                            // do nothing
                        }

                        // 判断读线程Key是否匹配,不匹配则说明应用需要重启
                        if (mApplicationKey != sApplicationKey) {
                            log("应用已重启 不再连接");
                            break;
                        }

                        // 重新连接循环
                        continue;
                    }

                    try {
                        // Reads one message per pass for as long as the channel reports connected
                        // and the network is up.
                        while (SocketChannelUtils.isConnect(mSocketChannel)
                                && NetworkUtils.isNetworkAvailable(BaseApplication.app)) {

                            // 判断读线程Key是否匹配,不匹配则说明应用需要重启
                            if (mApplicationKey != sApplicationKey) {
                                log("应用已重启 终止接收数据");
                                SocketChannelUtils.closeSocketChannel(mSocketChannel);
                                return;
                            }
                            log("Socket连接正常,开始监听数据读取通道...");

                            log("read mSocketChannel:"+mSocketChannel.hashCode());
                            // The call reads from the channel until one message has been parsed,
                            // so this thread spends most of its time here.
                            SocketMessage socketMessage = SocketMessageParser.parserBytesToSocketMessage(
                                    BaseApplication.app, mSocketChannel);

                            // A message id of zero or less is treated as a broken read and ends
                            // this connection.
                            if (socketMessage.getMessageID() > 0) {
                                callOnReceive(mApplicationKey, mMessageReceiver, socketMessage);
                            } else {
                                throw new ClientException("SocketChannel 读取消息实体时发生异常!");
                            }
                        }
                        // Reached only when the loop condition fails, so losing the link goes
                        // through the same catch as a read error.
                        throw new ClientException("SocketChannel 失去连接!");

                    } catch (Throwable e) {
                        // Closes the channel, reports the disconnect if the key is current, then
                        // waits 6 s before the outer loop checks the key again and reconnects.
                        try {
                            disConnect("读取服务器数据时发生异常");
                            Thread.sleep(RETRY_CONNECT_TIME);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                log("Runnable 被关闭" + sApplicationKey);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * 连接Socket服务器
         * 
         * @throws Throwable
         */
        private void connect() throws Throwable {

            // The session host must have the form host:port with exactly one colon; for host:9000
            // the split gives host and port 9000, while an empty value, a missing port or extra
            // colons throw, and a non-numeric port fails in Integer.valueOf.
            String sessionHost = mMessageReceiver.getSessionHost();
            if (TextUtils.isEmpty(sessionHost)) {
                throw new ClientException("sessionHost or sessionPort is error");
            }
            
            String[] hostPort = sessionHost.split(":");
            if(hostPort.length!=2){
                throw new ClientException("sessionHost or sessionPort is error");
            }
            
            mSocketChannel = SocketChannelUtils.connect(hostPort[0],Integer.valueOf(hostPort[1]));
            log("new mSocketChannel:"+mSocketChannel.hashCode());
        }

        /**
         * 停止工作
         */
        public void stop() {

            // 设置Key以明确标示MessagingApplication是否已重新运行
            mApplicationKey = 0;
            // A zero key makes getSocketChannel return null and ends the outer loop at its next
            // check.
            SocketChannelUtils.closeSocketChannel(mSocketChannel);
        }

        /**
         * 主动断开Socket连接
         * 
         * @param why
         */
        public void disConnect(String why) {
            try {
                log("断开Socket连接:" + why);
                // The disconnect callback only fires while this runnable's key is still current.
                SocketChannelUtils.closeSocketChannel(mSocketChannel);
                callOnDisConnect(mApplicationKey, mMessageReceiver);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Sends one message, retrying up to mRetryCount times with RETRY_WRITE_TIME between attempts,
     * and reports success or final failure to the receiver.
     */
    private static class WriteRunnable implements Runnable {

        /**
         * Remaining retries; 0 means the next failure is final.
         */
        private int mRetryCount;
        private long mMessageFlag;
        private SocketMessage mSocketMessage;
        private MessagingImplCallBack mMessagingImplCallBack;
        private IMessageReceiverService mMessageReceiver;

        public WriteRunnable(long messageFlag, SocketMessage socketMessage, int retryCount,
                MessagingImplCallBack messagingImplCallBack, IMessageReceiverService receiver) {
            mMessageFlag = messageFlag;
            mSocketMessage = socketMessage;
            mMessagingImplCallBack = messagingImplCallBack;
            mMessageReceiver = receiver;
            // Negative retry counts are clamped to 0, giving a single attempt.
            mRetryCount = Math.max(0, retryCount);
        }

        public long getMessageFlag() {
            return mMessageFlag;
        }

        @Override
        public void run() {

            // The only exits are a successful write or running out of retries; a null message
            // skips the loop entirely.
            while (mSocketMessage != null) {

                // Without network or without a read thread, no write is tried and the attempt
                // counts as failed in the else branch.
                if (NetworkUtils.isNetworkAvailable(BaseApplication.app)
                        && mMessagingImplCallBack.getReadRunnable() != null) {
                    try {

                        // A write refused by writeable, or a null channel before the first connect
                        // or after a key change, is thrown as a failure and retried like an I/O
                        // error.
                        boolean writeable = mMessageReceiver != null
                                && mMessageReceiver.writeable(mSocketMessage);

                        SocketChannel channel = mMessagingImplCallBack.getReadRunnable()
                                .getSocketChannel();
                        if (writeable && channel != null) {
                            // The lock is taken inside the try so the finally below always
                            // unlocks; the success callback runs while still holding it.
                            try {
                                // ↓↓↓↓↓↓向Socket中写出数据↓↓↓↓↓↓
                                mMessagingImplCallBack.getWriteReentrantLock().lock();
                                log("write mSocketChannel:"+channel.hashCode());
                                channel.write(ByteBuffer.wrap(mSocketMessage
                                        .getBytes(BaseApplication.app)));
                                log("发送数据成功:" + mSocketMessage.getContentBody());
                                
                                // 写入操作完成后的回调
                                callonSendMessageSuccess(mMessageReceiver, mSocketMessage);
                                
                                // ↑↑↑↑↑↑写出完成↑↑↑↑↑↑
                                break;

                            } finally {
                                mMessagingImplCallBack.getWriteReentrantLock().unlock();
                            }

                        } else {
                            throw new ClientException("channel is null");
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        // Final failure: report the message as failed, then signal a disconnect,
                        // which is dropped if the read thread's key is stale.
                        if (mRetryCount == 0) {
                            log("连接异常 发送数据失败:" + mSocketMessage.getContentBody());
                            callonSendMessageFail(mMessageReceiver, mSocketMessage);
                            if (mMessagingImplCallBack.getReadRunnable() != null) {
                                callOnDisConnect(mMessagingImplCallBack.getReadRunnable()
                                        .getApplicationKey(), mMessageReceiver);
                            }
                            break;
                        } else {
                            log("连接异常 发送数据失败，稍候重试:" + mSocketMessage.getContentBody());
                            // Each failed attempt with retries left costs one retry and a 3 s
                            // wait; with 40 retries, attempt 41 is the last.
                            mRetryCount--;
                            // 发送失败后，等候连接通道重启
                            try {
                                Thread.sleep(RETRY_WRITE_TIME);
                            } catch (InterruptedException e1) {
                            }
                        }
                    }
                } else {
                    // Same retry accounting as the exception path, so missing network and write
                    // errors share one budget.
                    if (mRetryCount == 0) {
                        log("无网络 发送数据失败:" + mSocketMessage.getContentBody());
                        callonSendMessageFail(mMessageReceiver, mSocketMessage);
                        if (mMessagingImplCallBack.getReadRunnable() != null) {
                            callOnDisConnect(mMessagingImplCallBack.getReadRunnable()
                                    .getApplicationKey(), mMessageReceiver);
                        }
                        break;
                    } else {
                        log("无网络 发送数据失败，稍候重试:" + mSocketMessage.getContentBody());
                        mRetryCount--;
                        // 发送失败后，等候连接通道重启
                        try {
                            Thread.sleep(RETRY_WRITE_TIME);
                        } catch (InterruptedException e1) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives write tasks the current read thread and the shared write lock.
     */
    interface MessagingImplCallBack {
        ReadRunnable getReadRunnable();

        ReentrantLock getWriteReentrantLock();
    }

    /**
     * Runs on the caller's thread; a key from an older generation suppresses the callback, and
     * receiver exceptions are swallowed.
     */
    private static void callOnDisConnect(final long key, IMessageReceiverService messageReceiver) {
        IMessageReceiverService receiver = messageReceiver;
        try {
            if (key != sApplicationKey) {
                return;
            }
            if (receiver != null) {
                receiver.onDisConnect();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Posted with a 50 ms delay; the key is compared when the task runs, so a setup that happens
     * during the delay suppresses it.
     */
    private static void callOnConnected(final long key, IMessageReceiverService messageReceiver) {
        final IMessageReceiverService receiver = messageReceiver;
        AsyncQueueExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (key != sApplicationKey) {
                        return;
                    }
                    if (receiver != null) {
                        receiver.onConnected();
                    }
                } catch (Throwable e) {
                }
            }
        }, 50);

    }

    /**
     * Called on the read thread, so the next read starts only after onReceive returns; stale keys
     * drop the message.
     */
    private static void callOnReceive(final long key, IMessageReceiverService messageReceiver,
            final SocketMessage socketMessage) {

        IMessageReceiverService receiver = messageReceiver;
        try {
            if (key != sApplicationKey) {
                return;
            }
            if (receiver != null) {
                receiver.onReceive(socketMessage);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Not tied to any key, so the heartbeat fires whether or not a connection exists.
     */
    private static void callOnHeartTime(IMessageReceiverService messageReceiver) {
        IMessageReceiverService receiver = messageReceiver;
        try {
            if (receiver != null) {
                receiver.onHeartTime();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Unlike the key-checked callbacks, failure and success reports go out regardless of
     * generation and print receiver exceptions.
     */
    private static void callonSendMessageFail(IMessageReceiverService messageReceiver,
            SocketMessage socketMessage) {
        IMessageReceiverService receiver = messageReceiver;
        try {
            if (receiver != null) {
                receiver.onSendMessageFail(socketMessage);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void callonSendMessageSuccess(IMessageReceiverService messageReceiver,
            SocketMessage socketMessage) {
        IMessageReceiverService receiver = messageReceiver;
        try {
            if (receiver != null) {
                receiver.onSendMessageSuccess(socketMessage);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class because it calls the singleton's heartbeat and alarm methods.
     */
    private class MessageHeartCheckReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            log("收到心跳广播");
            // The heartbeat runs before rescheduling, and each receipt arms the next alarm
            // HEART_TIME later, keeping the chain going; exceptions are swallowed.
            if (ACTION_HEART.equals(intent.getAction())) {
                try {
                    // 发送心跳
                    sendHeartPackage();
                    // 重置心跳计数器
                    resetHeartCounter();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Every message goes to both logcat and the file log.
     */
    private static void log(String msg) {
        LogUtils.d(TAG, msg);
        FileLogUtils.wtf(TAG, msg);
    }
}
