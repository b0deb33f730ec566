/*
 * Opens, tests and closes blocking SocketChannels. connect closes the channel itself if setup
 * fails, and closeSocketChannel swallows close errors.
 */
package callara.client.android.utils.java;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class SocketChannelUtils {

    /**
     * Connect timeout in milliseconds (15 seconds).
     */
    private static final int CONNECT_TIMEOUT = 15000;

    /**
     * Opens a blocking channel connected to host:port.
     */
    public static SocketChannel connect(String host, Integer port) throws IOException {
        SocketChannel socketChannel = SocketChannel.open();
        try {
            socketChannel.configureBlocking(true);
            socketChannel.socket().setKeepAlive(true);
            // The connect goes through the socket because the channel's own connect offers no
            // timeout.
            socketChannel.socket().connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        } catch (IOException e) {
            // Closing before rethrowing ensures a failed connect leaves no open channel behind.
            closeSocketChannel(socketChannel);
            throw e;
        }
        return socketChannel;
    }

    public static boolean isConnect(SocketChannel socketChannel) {
        // isConnected only records that a connect succeeded; a peer that has closed its end still
        // passes this check.
        return socketChannel != null && socketChannel.isOpen() && socketChannel.isConnected();
    }

    /**
     * Closes the channel; null and errors are ignored.
     */
    public static void closeSocketChannel(SocketChannel socketChannel) {
        if (socketChannel == null) {
            return;
        }
        try {
            socketChannel.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
