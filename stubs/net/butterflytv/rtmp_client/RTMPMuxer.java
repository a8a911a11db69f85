// Stand-in for the RTMP push streamer library (native, not served here): the stream (the video and
// audio packets as written) goes to the same host, port and path over one chunked HTTP POST, whatever
// the URL's scheme, so the backend stand-in receives it.
package net.butterflytv.rtmp_client;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class RTMPMuxer {
    private HttpURLConnection connection;
    private OutputStream out;

    /** 0 when connected, -1 when the server can't be reached. */
    public synchronized int open(String url, int videoWidth, int videoHeight) {
        try {
            URI uri = URI.create(url);
            connection = (HttpURLConnection) new URL("http", uri.getHost(), uri.getPort(), uri.getRawPath()
                    + "?width=" + videoWidth + "&height=" + videoHeight).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(0);
            out = connection.getOutputStream();
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            connection = null;
            return -1;
        }
    }

    public synchronized boolean isConnected() {
        return out != null;
    }

    /** The bytes written, or -1 once the connection broke. */
    public synchronized int writeVideo(byte[] data, int offset, int length, long timestamp) {
        if (out == null) {
            return -1;
        }
        try {
            // The timestamp is ignored and the bytes go out raw, while the real muxer wraps each
            // packet in an FLV tag stamped with it.
            out.write(data, offset, length);
            return length;
        } catch (IOException e) {
            out = null;
            return -1;
        }
    }

    /** Audio goes into the same stream as video. */
    public int writeAudio(byte[] data, int offset, int length, long timestamp) {
        return writeVideo(data, offset, length, timestamp);
    }

    /** The server's answer code, or -1. */
    public synchronized int close() {
        try {
            if (out != null) {
                out.close();
            }
            return connection == null ? -1 : connection.getResponseCode();
        } catch (IOException e) {
            return -1;
        } finally {
            out = null;
            connection = null;
        }
    }
}
