/*
 * Converts between SocketMessage objects and a binary frame with a 10-byte header. Writing builds
 * two flag bytes, the message ID and the body length, then appends the body after optional
 * encryption through NativeLibUtil.sign1 and optional gzip. Reading pulls each field from a
 * SocketChannel in loops until the exact byte count has arrived. It fails with ClientException if
 * the channel disconnects, the network becomes unavailable or the stream ends. It then undoes the
 * body transforms in reverse order, gunzip before sign2. ClientException passes through unchanged;
 * any other exception is wrapped in one.
 */
package callara.client.android.library.socket;

import android.content.Context;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.support.ZipUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.BitUtils;
import callara.client.android.utils.java.SocketChannelUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import dravidor.client.android.sign.NativeLibUtil;

public class SocketMessageParser {
    /**
     * 将SocketMessage封装为2进制数据
     * <p>
     * 格式说明：
     * Byte0：固定的包头标志位
     * Byte1：第7位表示是否加密，第6位表示是否Gzip压缩过
     * Byte2~Byte5：Int值，表示消息ID
     * Byte6~Byte9：Int值，表示包内容长度
     * 若包内容长度为0，则不进行加密处理
     * <p>
     * 若包内容长度大于0，则剩下部分为包内容数据（先加密，再Gzip）
     *
     * @param context
     * @param socketMessage
     * @return
     * @throws ClientException
     */
    public static byte[] parserSocketMessageToBytes(Context context, SocketMessage socketMessage) throws ClientException {
        try {
            byte[] myMessage;
            byte[] head = new byte[2];
            // The first byte is a constant marker with bits 7, 6 and 0 set and the others clear,
            // rebuilt the same way for every message.
            head[0] = BitUtils.setBitValue(head[0], 7, (byte) 1);
            head[0] = BitUtils.setBitValue(head[0], 6, (byte) 1);
            head[0] = BitUtils.setBitValue(head[0], 5, (byte) 0);
            head[0] = BitUtils.setBitValue(head[0], 4, (byte) 0);
            head[0] = BitUtils.setBitValue(head[0], 3, (byte) 0);
            head[0] = BitUtils.setBitValue(head[0], 2, (byte) 0);
            head[0] = BitUtils.setBitValue(head[0], 1, (byte) 0);
            head[0] = BitUtils.setBitValue(head[0], 0, (byte) 1);

            byte[] content = null;
            // TextUtils.isEmpty treats null and the empty string alike, so both produce the bare
            // 10-byte frame below.
            if (!TextUtils.isEmpty(socketMessage.getContentBody())) {// 当包内容不为空
                content = socketMessage.getContentBody().getBytes();
                // Encryption happens before gzip, so the compressed bytes are ciphertext and the
                // reader must gunzip first and decrypt second.
                if (socketMessage.isEncrypted()) {// 当需要加密
                    head[1] = BitUtils.setBitValue(head[1], 7, (byte) 1);
                    content = NativeLibUtil.getInstance().sign1(context.getApplicationContext(), false, content, 1, 1);// 加密
                }
                if (socketMessage.isGzip()) {// 当需要GZIP
                    head[1] = BitUtils.setBitValue(head[1], 6, (byte) 1);
                    content = ZipUtils.gZip(content);// gzip数据包
                }
                // The length field holds the size after encryption and compression, not the
                // original string length. Example: a body that ends up as 50 bytes yields a
                // 60-byte frame with 50 in bytes 6 to 9.
                myMessage = new byte[10 + content.length];
                System.arraycopy(head, 0, myMessage, 0, 2);
                System.arraycopy(Helper.int2Bytes(socketMessage.getMessageID()), 0, myMessage, 2, 4);
                System.arraycopy(Helper.int2Bytes(content.length), 0, myMessage, 6, 4);
                System.arraycopy(content, 0, myMessage, 10, content.length);
            } else {// 当包内容为空
                // With no body, the flag bits in the second byte stay clear even when isEncrypted
                // or isGzip is set, because nothing is transformed.
                myMessage = new byte[10];
                System.arraycopy(head, 0, myMessage, 0, 2);
                System.arraycopy(Helper.int2Bytes(socketMessage.getMessageID()), 0, myMessage, 2, 4);
                System.arraycopy(Helper.int2Bytes(0), 0, myMessage, 6, 4);
            }

            return myMessage;
        } catch (ClientException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ClientException(e);
        }
    }

    /**
     * 解析2进制数据源，到SocketMessage里
     *
     * @param context
     * @param socketChannel
     * @return
     * @throws ClientException
     */
    public static SocketMessage parserBytesToSocketMessage(Context context, SocketChannel socketChannel) throws ClientException {
        try {
            SocketMessage socketMessage = new SocketMessage();

            // 读取head位
            ByteBuffer headBuffer = ByteBuffer.allocate(2);
            // The loop runs until both header bytes arrive, reducing readCount by each read's
            // count, so a read of 0 simply tries again. After every read the connection and
            // network are checked, and a -1 end of stream also aborts.
            for (int readCount = 2, current = 0; readCount > 0; readCount -= current) {
                current = socketChannel.read(headBuffer);// 读入到buffer
                if (!SocketChannelUtils.isConnect(socketChannel) || !NetworkUtils.isNetworkAvailable(context))
                    throw new ClientException();
                if (current < 0) {// 读入失败，连接已中断
                    throw new ClientException();
                }
            }
            // array() returns the whole backing array, which is exactly the 2 bytes the loop
            // filled.
            headBuffer.flip();// 读完后，flip操作，再处理读入的内容
            byte[] head = headBuffer.array();

            // The flags are taken from the second byte's bits 7 and 6, matching where
            // parserSocketMessageToBytes sets encryption and gzip.
            socketMessage.setEncrypted(BitUtils.checkBitValue(head[1], 7));
            socketMessage.setGzip(BitUtils.checkBitValue(head[1], 6));

            // 读取消息ID
            ByteBuffer messageIDBuffer = ByteBuffer.allocate(4);
            for (int readCount = 4, current = 0; readCount > 0; readCount -= current) {
                current = socketChannel.read(messageIDBuffer);// 读入到buffer
                if (!SocketChannelUtils.isConnect(socketChannel) || !NetworkUtils.isNetworkAvailable(context))
                    throw new ClientException();
                if (current < 0) {// 读入失败，连接已中断
                    throw new ClientException();
                }
            }
            messageIDBuffer.flip();// 读完后，flip操作，再处理读入的内容
            socketMessage.setMessageID(Helper.bytes2Int(messageIDBuffer.array()));
            // clear() resets the position so the same 4-byte buffer can take the length field.
            // Without it, the buffer would have no space left, each read would return 0 and the
            // loop below would never finish.
            messageIDBuffer.clear();

            // 读取Content长度
            for (int readCount = 4, current = 0; readCount > 0; readCount -= current) {
                current = socketChannel.read(messageIDBuffer);// 读入到buffer
                if (!SocketChannelUtils.isConnect(socketChannel) || !NetworkUtils.isNetworkAvailable(context))
                    throw new ClientException();
                if (current < 0) {// 读入失败，连接已中断
                    throw new ClientException();
                }
            }
            messageIDBuffer.flip();// 读完后，flip操作，再处理读入的内容
            socketMessage.setContentLength(Helper.bytes2Int(messageIDBuffer.array()));
            messageIDBuffer.clear();

            // 赋值内容
            if (socketMessage.getContentLength() > 0) {
                // A declared length of zero or less skips this block, so the message comes back
                // with no body set.
                ByteArrayOutputStream messageContentStream = new ByteArrayOutputStream();
                // The chunk buffer is capped at 8192 bytes so a large declared length is not
                // allocated in one piece; the stream gathers the chunks.
                ByteBuffer messageContentBuffer = ByteBuffer.allocate(Math.min(socketMessage.getContentLength(), 8192));

                for (int readCount = socketMessage.getContentLength(), current = 0; readCount > 0; readCount -= current) {
                    messageContentBuffer.clear();
                    // The limit keeps each read within this message's remaining bytes, so data of
                    // the next frame is never consumed. Example: a length of 20000 gives limits
                    // 8192, 8192 and 3616 when every read fills its window.
                    messageContentBuffer.limit(Math.min(readCount, messageContentBuffer.capacity()));
                    current = socketChannel.read(messageContentBuffer);// 读入到buffer
                    if (!SocketChannelUtils.isConnect(socketChannel) || !NetworkUtils.isNetworkAvailable(context))
                        throw new ClientException();
                    if (current < 0) {// 读入失败，连接已中断
                        throw new ClientException();
                    }
                    // Only current bytes are copied, because a partial read leaves the rest of the
                    // buffer holding stale data.
                    messageContentStream.write(messageContentBuffer.array(), 0, current);
                }
                byte[] content = messageContentStream.toByteArray();

                // This reverses the writer's order: the body is decompressed first, then
                // decrypted, then decoded as UTF-8.
                if (socketMessage.isGzip()) {// 当需要GZIP
                    content = ZipUtils.unGZip(content);
                }
                if (socketMessage.isEncrypted()) {// 当需要解密
                    content = NativeLibUtil.getInstance().sign2(context.getApplicationContext(), false, content, 1, 2);
                }
                socketMessage.setContentBody(new String(content, "UTF-8"));
            }

            return socketMessage;
        } catch (ClientException e) {
            throw e;
        } catch (Exception e) {
            throw new ClientException(e);
        }
    }
}
