/*
 * Reports handled errors to the crash-reporting library and also writes them to the local log file
 * through FileLogUtils. The string constants are tag names that callers pass to label the area an
 * error came from.
 */
package callara.client.android.library.utils;

import com.tencent.bugly.crashreport.BuglyLog;

import callara.client.android.exception.ClientException;
import callara.client.android.utils.BuglyLogUtils;

public class ExceptionLogUtils {
	public static final String MESSAGE = "Message";
	public static final String LOGIN = "Login";
	public static final String REGISTER = "Register";
	public static final String PUBLISH = "Publish";
	public static final String WEBVIEW = "WebView";
	public static final String THIRD_SHARE = "ThirdShare";
	public static final String COMMON = "Common";
	public static final String VIDEO = "Video";
	public static final String PAY = "Pay";

	/**
	 * The crash reporter takes a Throwable, so a ClientException is built from the message alone.
	 */
	public static void postCatchedException(String tag, String message) {
		ClientException e = new ClientException(message);
		BuglyLogUtils.postCatchedException(e);
		FileLogUtils.wtf(tag, message);
	}
	
	/**
	 * The throwable goes only to the crash reporter. The file log receives just the tag and
	 * message.
	 */
	public static void postCatchedException(String tag, String message, Throwable e) {
		BuglyLog.e(tag, message);
		BuglyLogUtils.postCatchedException(e);
		FileLogUtils.wtf(tag, message);
	}
}
