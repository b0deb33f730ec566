/*
 * Unchecked exception carrying an integer error code, an optional throwable and a detail text.
 * Each constructor sets only the fields it receives, so the code stays 0 and the other fields stay
 * null when not given.
 */
package callara.client.android.exception;

public class ClientException extends RuntimeException {
    // 错误码
    private int mCode;
    // 异常信息
    private Throwable mException;
    // 详细信息
    private String mDetail;

    public ClientException() {
    }

    public ClientException(int code, String detail) {
        super(detail);
        setCode(code);
        setDetail(detail);
    }

    /**
     * The throwable is kept only in mException and not passed to the superclass, so getCause() and
     * getMessage() return null here.
     */
    public ClientException(int code, Throwable exception) {
        setCode(code);
        setException(exception);
    }

    public ClientException(int code) {
        setCode(code);
    }

    public ClientException(Throwable e) {
        setException(e);
    }

    public ClientException(String detail) {
        super(detail);
        setDetail(detail);
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public Throwable getException() {
        return mException;
    }

    public void setException(Throwable exception) {
        this.mException = exception;
    }

    public String getDetail() {
        return mDetail;
    }

    public void setDetail(String detail) {
        this.mDetail = detail;
    }
}
