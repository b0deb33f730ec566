/*
 * Converts protobuf messages to and from a framed byte format: a 2-byte header of flag bits, a
 * 4-byte body length, then the body. toBody serialises the message, passes it through
 * NativeLibUtil.sign1 and frames it. fromBody checks the frame, gunzips the body and runs sign2 on
 * it as the header flags say, then parses an FYPB.FY_CLIENT.
 */
package callara.client.android.library.http;

import com.google.protobuf.AbstractMessageLite;

import de.greenrobot.common.io.IoUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.converter.ConversionException;
import callara.client.android.retrofit.converter.Converter;
import callara.client.android.retrofit.mime.TypedByteArray;
import callara.client.android.retrofit.mime.TypedInput;
import callara.client.android.retrofit.mime.TypedOutput;
import callara.client.android.support.ZipUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.java.BitUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;

import dravidor.client.android.sign.NativeLibUtil;

public class ProtoConverter implements Converter {

    private static final String MIME_TYPE = "application/x-protobuf";


    /**
     * Any failure, such as a bad header, a length mismatch or a parse error, is rethrown as a
     * ConversionException that wraps the cause.
     */
    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        try {

            byte[] header = new byte[2];

            body.in().read(header);

            // The first header byte must have bits 7 and 6 set and bits 5 to 0 clear, which is
            // exactly 0xC0; any other value is rejected.
            if (BitUtils.checkBitValue(header[0], 7) == false || BitUtils.checkBitValue(header[0], 6) == false ||
                    BitUtils.checkBitValue(header[0], 5) || BitUtils.checkBitValue(header[0], 4) ||
                    BitUtils.checkBitValue(header[0], 3) || BitUtils.checkBitValue(header[0], 2) ||
                    BitUtils.checkBitValue(header[0], 1) || BitUtils.checkBitValue(header[0], 0)) {
                throw new Exception();
            }

            byte[] lengthBytes = new byte[4];
            body.in().read(lengthBytes);

            // The four bytes after the header hold the body length, converted by Helper.bytes2Int.
            int bodyLength = Helper.bytes2Int(lengthBytes);

            byte[] responseBytes = IoUtils.readAllBytes(body.in());

            // The declared length must match the bytes actually left in the stream; for example, a
            // declared 100 with 99 bytes left fails. The check uses the size before unzipping and
            // sign2.
            if (bodyLength != responseBytes.length) {
                throw new Exception();
            }

            // Bit 7 of the second header byte marks a signed body and bit 6 a gzipped one; when
            // both are set, the body is unzipped first and then passed to sign2.
            boolean sign = BitUtils.checkBitValue(header[1], 7);
            boolean gZip = BitUtils.checkBitValue(header[1], 6);

            if (gZip) {
                responseBytes = ZipUtils.unGZip(responseBytes);
            }

            if (sign) {
                //解密
                responseBytes = NativeLibUtil.getInstance().sign2(BaseApplication.app.getApplicationContext(), false,
                        responseBytes, 1, 2);
            }

            // Every response is parsed as FY_CLIENT, whatever type was requested.
            FYPB.FY_CLIENT fyClient = FYPB.FY_CLIENT.parseFrom(responseBytes);

            LogUtils.d("ProtoBuff", fyClient.toString());

            return fyClient;
        } catch (Throwable e) {
            throw new ConversionException(e);
        }
    }

    private static int read(InputStream stream, byte[] data) throws IOException {
        int totalRead;
        int lastRead;

        totalRead = 0;
        final int total = data.length;
        int remaining = total;
        while ((remaining > 0) && ((lastRead = stream.read(data, total - remaining + 0,
                remaining)) != 0)) {
            remaining -= lastRead;
        }
        totalRead = total - remaining;
        return totalRead;
    }

    /**
     * Any failure, including an object that is not an AbstractMessageLite, is wrapped in a
     * ClientException rather than a conversion exception.
     */
    @Override
    public TypedOutput toBody(Object object) {
        try {

            LogUtils.d("ProtoBuff", object.toString());


            // Both header bytes start at zero, so only the bits set below become ones: bits 7, 6
            // and 0 of the first byte, and bit 7 of the second, with the gzip bit left clear.
            byte[] header = new byte[2];
            header[0] = BitUtils.setBitValue(header[0], 7, (byte) 1);//MAGIC_NUM1
            header[0] = BitUtils.setBitValue(header[0], 6, (byte) 1);//MAGIC_NUM2
            header[0] = BitUtils.setBitValue(header[0], 5, (byte) 0);//MAGIC_NUM3
            header[0] = BitUtils.setBitValue(header[0], 4, (byte) 0);//MAGIC_NUM4
            header[0] = BitUtils.setBitValue(header[0], 3, (byte) 0);//MAGIC_NUM5
            header[0] = BitUtils.setBitValue(header[0], 2, (byte) 0);//MAGIC_NUM6
            header[0] = BitUtils.setBitValue(header[0], 1, (byte) 0);//MAGIC_NUM7
            header[0] = BitUtils.setBitValue(header[0], 0, (byte) 1);//MAGIC_NUM8
            header[1] = BitUtils.setBitValue(header[1], 7, (byte) 1);//ENCRYPTION
            header[1] = BitUtils.setBitValue(header[1], 6, (byte) 0);//GZIP_COMPRESS_BODY


            byte[] requestBytes = ((AbstractMessageLite) object).toByteArray();

            ByteBuffer buffer;
            if (requestBytes != null) {

                // 加密
                requestBytes = NativeLibUtil.getInstance().sign1(BaseApplication.app.getApplicationContext(), false,
                        requestBytes, 1, 1);

                // The frame is 6 bytes of header and length plus the body after sign1; for
                // example, a 10-byte result gives a 16-byte array.
                buffer = ByteBuffer.allocate(6 + requestBytes.length);
            } else {
                buffer = ByteBuffer.allocate(6);
            }

            //header
            buffer.put(header);

            // The length field records the body size after sign1, not the raw protobuf size.
            if (requestBytes != null) {
                //body_length
                buffer.put(Helper.int2Bytes(requestBytes.length));
                //body
                buffer.put(requestBytes);
            } else {
                // Without a body, the frame is just the header plus a zero length, 6 bytes in all.
                buffer.put(Helper.int2Bytes(0));
            }

            // buffer.array() returns the whole backing array, which is exactly full because the
            // allocation matched the bytes put.
            return new TypedByteArray(MIME_TYPE, buffer.array());
        } catch (Throwable e) {
            throw new ClientException(e);
        }
    }
}
