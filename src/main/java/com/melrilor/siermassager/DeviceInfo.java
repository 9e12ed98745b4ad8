/*
 * Holds a device address and the last fetched text, and provides fetchText, a blocking HTTP GET
 * that returns the whole response body as one string. The body is decoded with the caller's
 * charset and rebuilt line by line with the platform line separator after each line, so a body
 * without a trailing newline gains one. Any failure, checked or not, reaches the caller unwrapped
 * through sneakyThrow.
 */
package com.melrilor.siermassager;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DeviceInfo {
    public String address;
    public String lastContent;

    /**
     * Blocks on the network, so Android requires it to run off the main thread; VersionCheckThread
     * calls it from a worker and catches everything it throws.
     */
    public static String fetchText(String url, String encode) {
        try {
            String lastContent;
            BufferedReader in = null;

            try {
                final HttpClient client = new DefaultHttpClient();
                client.getParams().setParameter("http.useragent",
                        "android");
                final HttpParams connectionParams = client.getParams();
                // Allows 3 seconds to connect and 5 seconds of silence between reads, so a stalled
                // server ends in an exception rather than a hang.
                HttpConnectionParams.setConnectionTimeout(connectionParams,
                        3000);
                HttpConnectionParams.setSoTimeout(connectionParams,
                        5000);
                final HttpGet request = new HttpGet();
                request.setHeader("Content-Type", "text/plain; charset=utf-8");
                request.setURI(new URI(url));
                final HttpResponse response = client.execute(request);

                in = new BufferedReader(new InputStreamReader(response
                        .getEntity().getContent(), encode));
                final StringBuffer sb = new StringBuffer("");
                String line = "";
                final String NL = System.getProperty("line.separator");
                // readLine drops each line terminator, so "a\r\nb" comes back as "a\nb\n" where
                // the separator is "\n".
                while ((line = in.readLine()) != null) {
                    sb.append(line + NL);
                }
                in.close();
                lastContent = sb.toString();

                Log.i("page", lastContent);
                System.out.println(lastContent + "page");
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException ioe) {
                        Log.d("BBB", ioe.toString());
                    }
                }
            }
            return lastContent;
        } catch (Throwable e) {
            // Errors from any step, including a bad URI or an I/O error, are rethrown as they are;
            // the RuntimeException return type exists only so this can be written as a throw
            // statement.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
