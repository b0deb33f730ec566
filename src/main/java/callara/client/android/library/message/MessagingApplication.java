/*
 * Base Application that binds the message services according to the process it runs in and rebinds
 * them when they are lost. In the main process it binds MessageLooperService and gives that
 * service to MessageSenderImpl. In a process whose name contains ":message" it binds
 * MessageReceiverService and gives that service to MessageLooperImpl. Each time a binding
 * connects, the read threads are set up, first the pre step and then the thread. A broadcast
 * receiver listens for network, unlock, Bluetooth, power and media events, and rebinds any service
 * whose reference is null. Logout disconnects the looper, then resets sending statuses through
 * MessagingController before restarting the read threads.
 */
package callara.client.android.library.message;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;

public abstract class MessagingApplication extends BaseApplication {
	public static final String TAG = "MessagingApplication";
	/* 最少要等45秒*/
	public static final int RETRY_SEND_WAIT_RESPONSE_MESSAGE_MIN_TIMEOUT = 45000;
	/* 最小重试间隔最大不超过600秒*/
	public static final int AUTO_RETRY_SEND_WAIT_RESPONSE_MESSAGE_MAX_TIMEOUT = 600000;
	
	/**
	 * Registered in both processes; the receiver checks the process name again on each broadcast
	 * to decide which service to restart.
	 */
	private MessageCheckReceiver mMessageReceiver = new MessageCheckReceiver();
	/**
	 * Each connection object is kept so that it can be unbound before a new one replaces it.
	 */
	private ServiceConnection mIMessageLooperServiceConnection;
	/**
	 * Null until onServiceConnected runs and after a disconnect; the methods that use it return
	 * early or skip the call while it is null.
	 */
	private IMessageLooperService mMessageLooperService;
	private ServiceConnection mIMessageReceiverServiceConnection;
	private IMessageReceiverService mMessageReceiverService;

	public MessagingApplication(Application app, int debug_level, boolean enable_logger, long request_paused_timeout,
			long retry_scheme_limit,Intent refreshTokenErrorIntent) {
		super(app, debug_level, enable_logger, request_paused_timeout, retry_scheme_limit,refreshTokenErrorIntent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The main process has the package name as its process name. Any other process is matched
		// by the ":message" substring, and processes matching neither bind nothing.
		if(StringUtils.equals(AndroidUtils.getCurProcessName(app), app.getPackageName())){
			log("启动MessageLooperService服务");
			startLooperService();
			registerHeartReceiver();
		}else if(StringUtils.contains(AndroidUtils.getCurProcessName(app), ":message")){
			log("启动MessageLooperService服务");
			startReceiverService();
			registerHeartReceiver();
		}
		
	}
	
	private void registerHeartReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);    //网络状态变化的时候，会发送的一个广播
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// The receiver stays registered for the lifetime of the application object; these
		// broadcasts only prompt it to rebind a service that is missing.
		app.registerReceiver(mMessageReceiver, intentFilter);//注册一个广播，触发变化的时候，会收到
	}
	
	@Override
	public void logout(ClientException exception) {
		super.logout(exception);
		try {
			// The disconnect reason is the exception detail, or an empty string on a null
			// exception; failures from the service call are ignored.
			if (mMessageLooperService != null) {
				mMessageLooperService.disConnect(exception != null ? exception.getDetail() : "");
			}
		} catch (Exception e) {
		}
		// This does nothing if the looper service is not bound, so read threads restart only after
		// a successful bind.
		setupMessageReadThreadPre();
	}

	public synchronized void startReceiverService() {
		// Unbinding the old connection first keeps a repeated start from holding two bindings to
		// the same service.
		unbindMessageService(mIMessageReceiverServiceConnection);
		mIMessageReceiverServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mMessageReceiverService = IMessageReceiverService.Stub.asInterface(service);
				// The receiver is handed over before the read threads start, so they run with the
				// new binding.
				MessageLooperImpl.getInstance().setMessageReceiver(mMessageReceiverService);
				try {
					MessageLooperImpl.getInstance().setupMessageReadThreadPre();
					MessageLooperImpl.getInstance().setupMessageReadThread();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// On an unexpected disconnect, the dead binding is released and the reference
				// cleared, then a fresh bind starts right away.
				unbindMessageService(mIMessageReceiverServiceConnection);
				mMessageReceiverService = null;
				MessageLooperImpl.getInstance().setMessageReceiver(null);
				startReceiverService();
			}
		};
		// BIND_AUTO_CREATE makes the system create the service if it is not running.
		app.bindService(new Intent(app.getApplicationContext(), MessageReceiverService.class), mIMessageReceiverServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public synchronized void startLooperService() {
		// The receiver gets the sender before binding, so incoming messages can reach it even
		// while the looper is still unbound.
		MessageReceiverImpl.getInstance().setMessageSender(MessageSenderImpl.getInstance());
		unbindMessageService(mIMessageLooperServiceConnection);
		mIMessageLooperServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mMessageLooperService = IMessageLooperService.Stub.asInterface(service);
				MessageSenderImpl.getInstance().setMessageLooper(mMessageLooperService);
				try {
					// The pre step must come before setupMessageReadThread, the same order as in
					// the receiver-side binding.
					mMessageLooperService.setupMessageReadThreadPre();
					mMessageLooperService.setupMessageReadThread();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				unbindMessageService(mIMessageLooperServiceConnection);
				mMessageLooperService = null;
				MessageSenderImpl.getInstance().setMessageLooper(null);
				startLooperService();
			}
		};
		app.bindService(new Intent(app.getApplicationContext(), MessageLooperService.class), mIMessageLooperServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * unbindService throws IllegalArgumentException for a connection that is not registered; it is
	 * caught so a rebind still goes ahead.
	 */
	private void unbindMessageService(ServiceConnection serviceConnection) {
		if (serviceConnection != null) {
			try {
				app.unbindService(serviceConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public synchronized void disConnect(String message) {
		if(mMessageLooperService==null)return;
		try {
			mMessageLooperService.disConnect(message);
		} catch (Exception e) {
		}
	}

	
	public synchronized void setupMessageReadThreadPre() {
		if(mMessageLooperService == null)return;
		log("setupMessageReadThread--->");
		// Sending statuses for the logged-in account are reset first. The pre step runs when the
		// reset starts, and the read thread starts on both completion and error, so a failed reset
		// still restarts reading.
		MessagingController.getInstance().resetSendingMessageStatus(AccountManager.getInstance().getLoginAccount(), new Listener<Boolean>(){
			@Override
			public void onStart(Controller controller) {
				log("setupMessageReadThread--->onStart");
				try {
					mMessageLooperService.setupMessageReadThreadPre();
				} catch (Exception e) {
					log("setupMessageReadThread--->"+e.getMessage());
				}
			}
			
			@Override
			public void onComplete(Controller controller) {
				log("setupMessageReadThread--->onComplete");
				try {
					mMessageLooperService.setupMessageReadThread();
				} catch (Exception e) {
					log("setupMessageReadThread--->"+e.getMessage());
				}
			}
			
			@Override
			public void onError(Controller controller, ClientException exception) {
				log("setupMessageReadThread--->onError"+exception.getMessage());
				try {
					mMessageLooperService.setupMessageReadThread();
				} catch (Exception e) {
					log("setupMessageReadThread--->"+e.getMessage());
				}
			}
			
		});
	}

	private class MessageCheckReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matching against this application's package name keeps the looper check in the main
			// process and the receiver check in the message process.
			if (StringUtils.equals(AndroidUtils.getCurProcessName(context), MessagingApplication.this.getPackageName())) {
				if (mMessageLooperService == null) {
					log("检测到MessageLooperService服务没有运行,启动");
					startLooperService();
				}
			}else if(StringUtils.contains(AndroidUtils.getCurProcessName(context), ":message"))
			{
				if (mMessageReceiverService == null) {
					log("检测到MessageReceiverService服务没有运行,启动");
					startReceiverService();
				}
			}
		};
	}
	
	/**
	 * Each message goes both to the debug log and to the file log.
	 */
	private static void log(String msg) {
		LogUtils.d(TAG, msg);
		FileLogUtils.wtf(TAG, msg);
	}
}
