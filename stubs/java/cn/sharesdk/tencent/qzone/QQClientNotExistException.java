// Stand-in for ShareSDK's QQ/Qzone platform (not served by any registry): the error a share gets
// when the QQ client is not installed. The stand-in share paths never reach a network.
package cn.sharesdk.tencent.qzone;

public class QQClientNotExistException extends Exception {

    public QQClientNotExistException() {
    }

    public QQClientNotExistException(String message) {
        super(message);
    }
}
