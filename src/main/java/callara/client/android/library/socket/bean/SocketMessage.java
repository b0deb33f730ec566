/*
 * Holds one socket protocol message (an ID, gzip and encryption flags, a content length and a
 * string body) and carries it across Android process boundaries through Parcelable. Static
 * factories build the outgoing messages with fixed IDs, and every one of them marks the message
 * encrypted. getBytes hands the whole object to SocketMessageParser for the byte form.
 * setContentBody keeps the length field in step with the body, but a later setContentLength call
 * overrides that computed value.
 */
package callara.client.android.library.socket.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.socket.SocketMessageParser;
import callara.client.android.support.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessage implements Parcelable{
    
    private int mMessageID;
    private boolean isGzip;
    private boolean isEncrypted;
    /**
     * Byte count of the body, recomputed by setContentBody; setContentLength can overwrite it
     * independently.
     */
    private int mContentLength;
    /**
     * Starts empty so messages built without a body, such as the heartbeat and logout ones, carry
     * an empty string with length 0.
     */
    private String mContentBody = "";
    
    public SocketMessage() {
        
    }
    
    public SocketMessage(Parcel parcel) {
        readFromParcel(parcel);
    }
    
    public int getMessageID() {
        return mMessageID;
    }
    
    public void setMessageID(int messageID) {
        mMessageID = messageID;
    }
    
    public boolean isGzip() {
        return isGzip;
    }
    
    public void setGzip(boolean isGzip) {
        this.isGzip = isGzip;
    }
    
    public boolean isEncrypted() {
        return isEncrypted;
    }
    
    public void setEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }
    
    public int getContentLength() {
        return mContentLength;
    }
    
    public void setContentLength(int contentLength) {
        mContentLength = contentLength;
    }
    
    public String getContentBody() {
        return mContentBody;
    }
    
    /**
     * Converts the JSON body into an instance of clazz through the shared GsonUtils instance.
     */
    public <T> T getContentBody(Class<T> clazz) {
        return GsonUtils.getInstance().parseIfNull(clazz, mContentBody);
    }
    
    public void setContentBody(String contentBody) {
        mContentBody = contentBody;
        // Length is the body's byte count in the platform default charset, not its character
        // count: "héllo" has 5 characters but 6 bytes under UTF-8. A null or empty body gives 0.
        if(TextUtils.isEmpty(mContentBody)){
            mContentLength = 0;
        }else{
            mContentLength = mContentBody.getBytes().length;
        }
    }
    
    @Override
    public String toString() {
        return "MessageID=" + mMessageID + "   " + 
               "isGzip=" + isGzip + "   " + 
               "isEncrypted=" + isEncrypted + "   " + 
               "ContentLength=" + mContentLength + "   " + 
               "ContentBody=" + mContentBody;
    }
    
    /**
     * The wire format comes from SocketMessageParser, which receives this whole object, flags
     * included; a failure there reaches the caller as ClientException.
     */
    public byte[] getBytes(Context context) throws ClientException {
        return SocketMessageParser.parserSocketMessageToBytes(context, this);
    }

    /**
     * Builds the login request; type is 2 while the app is in the background and 1 otherwise, and
     * the session time and channel code are read from the application at the moment of the call.
     */
    public static SocketMessage getLoginRequestMessage(String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            jsonObject.put("plat", 1);
            jsonObject.put("version", 442);
            jsonObject.put("packet_id", BaseApplication.appLike.getPackageChannel().channelCode);
            jsonObject.put("loginSessionTime", BaseApplication.getLastLoginSessionTime());
            jsonObject.put("type", BaseApplication.isBackground() ? 2 : 1);
        } catch (JSONException e) {
        }
        SocketMessage socketMessage = new SocketMessage();
        socketMessage.setMessageID(81001);
        socketMessage.setContentBody(jsonObject.toString());
        socketMessage.setEncrypted(true);
        return socketMessage;
    }

    /**
     * The heartbeat sets no body, so its content length stays 0.
     */
    public static SocketMessage getHeartRequestMessage() {
        SocketMessage socketMessage = new SocketMessage();
        socketMessage.setMessageID(81004);
        socketMessage.setEncrypted(true);
        return socketMessage;
    }

    /**
     * Here the body comes from Gson serialization, whereas the two response factories below use
     * SocketMessageBody.toString, which builds JSON by reflection over non-null fields.
     */
    public static SocketMessage getSendRequestMessage(SocketMessageBody socketMessageBody) {
        SocketMessage socketMessage = new SocketMessage();
        socketMessage.setMessageID(81002);
        socketMessage.setContentBody(GsonUtils.getInstance().parseIfNull(socketMessageBody));
        socketMessage.setEncrypted(true);
        return socketMessage;
    }

    public static SocketMessage getReceiveMessageResponseMessage(SocketMessageBody socketMessageBody) {
        SocketMessage socketMessage = new SocketMessage();
        socketMessage.setMessageID(81009);
        socketMessage.setContentBody(socketMessageBody.toString());
        socketMessage.setEncrypted(true);
        return socketMessage;
    }

    public static SocketMessage getReceiveNoticeMessageResponseMessage(SocketMessageBody socketMessageBody) {
        SocketMessage socketMessage = new SocketMessage();
        socketMessage.setMessageID(81018);
        socketMessage.setContentBody(socketMessageBody.toString());
        socketMessage.setEncrypted(true);
        return socketMessage;
    }

    /**
     * Like the heartbeat, logout keeps the default empty body.
     */
    public static SocketMessage getLogoutRequestMessage() {
        SocketMessage socketMessage = new SocketMessage();
        socketMessage.setMessageID(81005);
        socketMessage.setEncrypted(true);
        return socketMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match readFromParcel exactly: int ID, gzip byte, encrypted byte, int
     * length, then the body string. Booleans travel as a byte of 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMessageID);
        dest.writeByte((byte)(isGzip?1:0));
        dest.writeByte((byte)(isEncrypted?1:0));
        dest.writeInt(mContentLength);
        dest.writeString(mContentBody);
    }

    /**
     * Reads fields back in the order writeToParcel wrote them; any nonzero byte counts as true.
     */
    public void readFromParcel(Parcel source) {
        mMessageID = source.readInt();
        isGzip = source.readByte()!=0;
        isEncrypted = source.readByte()!=0;
        mContentLength = source.readInt();
        mContentBody = source.readString();
    }

    /**
     * Parcelable requires this field; it rebuilds each message through the Parcel constructor.
     */
    public static final Creator<SocketMessage> CREATOR = new Creator<SocketMessage>() {
        
        @Override
        public SocketMessage[] newArray(int size) {
            return new SocketMessage[size];
        }
        
        @Override
        public SocketMessage createFromParcel(Parcel in) {
            return new SocketMessage(in);
        }
    };

}
