/*
 * Builds a form-encoded body from name and value pairs, posts it to a URL with ten-second connect
 * and read timeouts and returns the reply decoded as UTF-8. Every failure becomes null rather than
 * an exception, so callers test the result for null: a malformed URL, a timeout or a status other
 * than 200. A new connection is opened for each call and released in the finally block whichever
 * way the call ends.
 */
package com.util.Internet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Posts forms over HTTP. Call it off the main thread.
 */
public class InternetUtil {

    /**
     * An immutable form field; its value may be null, which doPostSubmit sends as an empty value,
     * giving "name=".
     */
    public static class BaseNameValuePair {
        private final String name;
        private final String value;

        public BaseNameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Posts the pairs form-encoded.
     *
     * @return the answer's body, or null when the post fails or is refused
     */
    public static String doPostSubmit(String url, List<BaseNameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined with '&' in list order, and names and values are both
            // percent-encoded, so name "a b" with value "x&y" becomes "a+b=x%26y"; an empty list
            // posts an empty body.
            for (BaseNameValuePair p : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Only 200 counts as success, so a 201 or 204 reply also returns null without reading
            // the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
