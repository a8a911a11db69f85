/*
 * POSTs a byte body over HttpURLConnection, using the timeouts of the installed SaBackupConfig,
 * and returns the whole response body when the status is 200. Any other status becomes an
 * HttpBackupException. An IOException is logged and rethrown wrapped in one, so callers see that
 * single exception type from both paths. Both streams are closed quietly whatever happens.
 */
package com.wellara.conn.extend.sa.backup;

import android.support.annotation.NonNull;

import com.wellara.conn.core.utils.CodecUtils;
import com.wellara.conn.core.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpBackupTransport implements BackupTransport {
    @Override
    public byte[] post(@NonNull String url, @NonNull byte[] body) throws Exception {
        InputStream in = null;
        OutputStream outputStream = null;
        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("POST");
            // This fails through getInstance's state check if SaBackupConfig.install has not been
            // called first.
            SaBackupConfig config = SaBackupConfig.getInstance();
            connection.setReadTimeout(config.readTimeoutMs);
            connection.setConnectTimeout(config.connectTimeoutMs);
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            connection.setDoOutput(true);

            connection.connect();

            outputStream = connection.getOutputStream();
            outputStream.write(body);
            // This blocks until the status line arrives, bounded by the read timeout.
            int rspCode = connection.getResponseCode();
            if (rspCode == 200) {
                // ok
                in = connection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(256);

                // The body is read in 128-byte chunks until end of stream, and the output array
                // grows past its initial 256 bytes as needed.
                byte[] buffer = new byte[128];
                int readLen;
                while ((readLen = in.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, readLen);
                }
                connection.disconnect();
                return byteArrayOutputStream.toByteArray();
            } else {
                throw new HttpBackupException("rspCode != 200, rspCode: " + rspCode);
            }
        } catch (IOException e) {
            Logger.error("DefaultHttpChannel", "Http 订阅发生异常", e);
            throw new HttpBackupException("network error", e);
        } finally {
            CodecUtils.closeQuietly(in);
            CodecUtils.closeQuietly(outputStream);
        }
    }
}
