/*
 * Wraps a connection's body stream, falling back to the error stream, and disconnects the
 * connection on close. Whoever holds this stream therefore controls how long the connection stays
 * open.
 */
package cn.m4399.analy;

import java.io.FilterInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * http连接的输入流，这个类继承自父类的流FilterInputStream
 */
public final class ConnectionInputStream extends FilterInputStream {
    public final HttpURLConnection connection;

    public ConnectionInputStream(HttpURLConnection urlConnection) {
        super(HttpRequestExecutor.openStream(urlConnection));
        this.connection = urlConnection;
    }

    @Override
    public final void close() throws IOException {
        super.close();
        connection.disconnect(); // 断开连接
    }
}
