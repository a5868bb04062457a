/*
 * Blocking HTTP GET that returns the whole response body as text, or null on any error, so it must
 * run off the main thread. The network screens call it from their background tasks.
 */
package app.market.net;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET of a URL: returns the body, or null when the request fails.
 */
public class HttpFetcher {

    public String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect and read limits are each 15000 ms, so a stalled request fails after
            // about 15 seconds.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so a '\n' is added after each line; the result
                // always ends with a newline unless the body is empty.
                body.append(line).append('\n');
            }
            reader.close();
            return body.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // An error status that makes getInputStream throw also lands here, so callers cannot
            // tell a bad status from a network failure.
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
