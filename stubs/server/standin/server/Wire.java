/*
 * Part of the stand-in for the app's server (stubs/server, test sources; see StandInServer).
 * The byte-level wire format the app fixes, and the cipher shared with the signing-library
 * stand-in stubs/native/yourpetsign.c: AES/ECB/PKCS5Padding and MD5, one key "standin-wire-key".
 */
package standin.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Wire {

    static final byte[] KEY = "standin-wire-key".getBytes(StandardCharsets.US_ASCII);

    private Wire() {
    }

    static byte[] crypt(int mode, byte[] bytes) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The statistics signature: hex MD5 of the text's UTF-8 bytes followed by the key.
     */
    static String sign(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(text.getBytes(StandardCharsets.UTF_8));
            md5.update(KEY);
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The protobuf bytes of an HTTP request frame (ProtoConverter.toBody): byte 0 with bits 7 and
     * 6 set, byte 1 with bit 7 = encrypted and bit 6 = gzipped, a big-endian length, the body.
     */
    static byte[] readHttpFrame(byte[] frame) throws IOException {
        if (frame.length < 6 || (frame[0] & 0xC0) != 0xC0) {
            throw new IOException("not a frame");
        }
        int length = ByteBuffer.wrap(frame, 2, 4).getInt();
        if (length != frame.length - 6) {
            throw new IOException("bad frame length");
        }
        byte[] body = new byte[length];
        System.arraycopy(frame, 6, body, 0, length);
        if ((frame[1] & 0x40) != 0) {
            body = gunzip(body);
        }
        if ((frame[1] & 0x80) != 0) {
            body = crypt(Cipher.DECRYPT_MODE, body);
        }
        return body;
    }

    /**
     * An HTTP answer frame as ProtoConverter.fromBody reads it: byte 0 exactly 0xC0, byte 1 0x80
     * (encrypted, not gzipped), the length and the encrypted protobuf bytes.
     */
    static byte[] httpFrame(byte[] protobuf) {
        byte[] body = crypt(Cipher.ENCRYPT_MODE, protobuf);
        return ByteBuffer.allocate(6 + body.length).put((byte) 0xC0).put((byte) 0x80).putInt(body.length).put(body).array();
    }

    /**
     * One chat socket frame (SocketMessageParser): 2 head bytes (byte 1: bit 7 encrypted, bit 6
     * gzipped), the message id and the body length as big-endian ints, then the body, encrypted
     * first and gzipped second. Null at the end of the stream.
     */
    static Object[] readSocketFrame(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        int head0 = data.read();
        if (head0 < 0) {
            return null;
        }
        int flags = data.readUnsignedByte();
        int id = data.readInt();
        byte[] body = new byte[data.readInt()];
        data.readFully(body);
        if (body.length > 0) {
            if ((flags & 0x40) != 0) {
                body = gunzip(body);
            }
            if ((flags & 0x80) != 0) {
                body = crypt(Cipher.DECRYPT_MODE, body);
            }
        }
        return new Object[]{id, new String(body, StandardCharsets.UTF_8)};
    }

    /**
     * A chat socket frame with an encrypted body (an empty body stays empty and unflagged).
     */
    static byte[] socketFrame(int id, String body) {
        byte[] content = body == null || body.isEmpty() ? new byte[0] : crypt(Cipher.ENCRYPT_MODE, body.getBytes(StandardCharsets.UTF_8));
        return ByteBuffer.allocate(10 + content.length).put((byte) 0xC1).put((byte) (content.length > 0 ? 0x80 : 0))
                .putInt(id).putInt(content.length).put(content).array();
    }

    static byte[] gunzip(byte[] bytes) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            return readAll(in);
        }
    }


    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
