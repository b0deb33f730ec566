/*
 * Checks ProtoConverter's wire format in both directions with a real AES cipher keyed by
 * SHARED_KEY. toBody serialises the request, and its frame is read as a 6-byte header followed by
 * a body that must decrypt and parse back to the same message. The header is 0xC1, 0x80, then the
 * body length as an int. The answer goes the other way: it is encrypted, given a header starting
 * with 0xC0 and handed to fromBody, which must return the original message.
 */
package dravidor.client.android.sign;

import android.app.Application;

import com.google.protobuf.ByteString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.http.ProtoConverter;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.mime.TypedByteArray;

import static org.junit.Assert.assertEquals;

/**
 * A request framed by ProtoConverter is encrypted by the native signing stand-in with the key the
 * server stand-in holds, and an answer the server encrypts with that key comes back decrypted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignedFrameRoundTripTest {
    /**
     * The string has 16 ASCII bytes, so SecretKeySpec yields an AES-128 key.
     */
    private static final byte[] SHARED_KEY = "standin-wire-key".getBytes(StandardCharsets.US_ASCII);

    @Before
    public void setUp() {
        // Gives the static BaseApplication.app the Robolectric application before each test, so
        // code that reads that field finds a context.
        BaseApplication.app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void requestAndAnswerCrossTheWireWithTheSharedKey() throws Exception {
        FYPB.FY_CLIENT request = FYPB.FY_CLIENT.newBuilder()
                .setCommonReq(FYPB.COMMON_REQ.newBuilder()
                        .setClientInfo(FYPB.CLIENT_INFO.newBuilder().setSessionId("s-1").setSeq(7))
                        .setParam(ByteString.copyFromUtf8("{\"uid\":42}")))
                .build();

        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        new ProtoConverter().toBody(request).writeTo(sent);
        byte[] frame = sent.toByteArray();
        // ByteBuffer reads big-endian by default, so getInt takes bytes 2 to 5 as the body length;
        // for example, a 32-byte encrypted body reads as 00 00 00 20.
        ByteBuffer header = ByteBuffer.wrap(frame, 0, 6);
        assertEquals((byte) 0xC1, header.get());
        assertEquals((byte) 0x80, header.get());
        assertEquals(frame.length - 6, header.getInt());
        byte[] body = Arrays.copyOfRange(frame, 6, frame.length);
        // Decrypting with the test's own AES/ECB/PKCS5Padding cipher and parsing the result shows
        // the body was encrypted with SHARED_KEY in that mode.
        assertEquals(request, FYPB.FY_CLIENT.parseFrom(aes(Cipher.DECRYPT_MODE, body)));

        FYPB.FY_CLIENT answer = FYPB.FY_CLIENT.newBuilder()
                .setCommonResp(FYPB.COMMON_RESP.newBuilder()
                        .setCommonResult(FYPB.COMMON_RESULT.newBuilder().setErrCode(200))
                        .setResult(ByteString.copyFromUtf8("{\"name\":\"Mimi\"}")))
                .build();
        byte[] encrypted = aes(Cipher.ENCRYPT_MODE, answer.toByteArray());
        // The buffer is exactly 6 header bytes plus the encrypted answer, so reply.array() holds
        // the whole frame and nothing more.
        ByteBuffer reply = ByteBuffer.allocate(6 + encrypted.length);
        reply.put((byte) 0xC0).put((byte) 0x80).putInt(encrypted.length).put(encrypted);

        Object received = new ProtoConverter().fromBody(
                new TypedByteArray("application/x-protobuf", reply.array()), FYPB.FY_CLIENT.class);
        assertEquals(answer, received);
    }

    /**
     * Encrypting pads to a multiple of 16 bytes, so 20 bytes in give 32 out; decrypting strips
     * that padding again.
     */
    private static byte[] aes(int mode, byte[] bytes) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(SHARED_KEY, "AES"));
        return cipher.doFinal(bytes);
    }
}
