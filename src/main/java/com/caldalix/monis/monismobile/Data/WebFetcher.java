/*
 * Performs one HTTP request against a base URL plus a path and returns the response body as a
 * string. The constructor used fixes the authentication mode: no header, Basic credentials, or a
 * Token header. fetch first checks the inputs that mode needs, then opens the connection and sets
 * headers. It turns failures into MDSException, using the MDSAuthenticationException subclass for
 * HTTP 401 so callers can tell bad credentials apart. Each fetch opens and disconnects its own
 * connection, so an instance holds no connection state between calls.
 */
package com.caldalix.monis.monismobile.Data;

import android.util.Base64;
import android.util.Log;

import com.caldalix.monis.monismobile.Utils.MDSException;
import com.caldalix.monis.monismobile.Utils.Tags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class WebFetcher {
    private String mUsername = null;
    private String mPassword = null;
    private String mBaseUrl = null;
    private String mToken = null;
    private AuthenticationType mAuthType = AuthenticationType.Anonymous;

    public enum AuthenticationType {
        Anonymous,
        Basic,
        Token,
    }

    static public class MDSAuthenticationException extends MDSException {
        public MDSAuthenticationException(String message) {
            super(message);
        }
    }

    public WebFetcher(String baseUrl) {
        mBaseUrl = baseUrl;
        mAuthType = AuthenticationType.Anonymous;
    }

    public WebFetcher(String baseUrl, String username, String password) {
        mBaseUrl = baseUrl;
        mUsername = username;
        mPassword = password;
        mAuthType = AuthenticationType.Basic;
    }

    public WebFetcher(String baseUrl, String token) {
        mBaseUrl = baseUrl;
        mToken = token;
        mAuthType = AuthenticationType.Token;
    }


    /**
     * Reads in 1024-byte chunks until read returns -1 at end of stream, then decodes the collected
     * bytes with the platform default charset. Closing a ByteArrayOutputStream has no effect, and
     * the input stream is left open for the caller.
     */
    private static String getStringFromStream(InputStream stream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        byte[] bytes = new byte[1024];
        int len;
        while ((len = stream.read(bytes)) > 0) {
            buffer.write(bytes, 0, len);
        }
        buffer.close();
        return new String(buffer.toByteArray());
    }

    /**
     * Validation runs before any network work, so a missing credential, token or base URL fails
     * without opening a connection. Credentials are checked first, so a Basic fetcher with no
     * username reports that even when the URL is also missing.
     */
    public String fetch(String path) throws MDSException {
        if (mAuthType == AuthenticationType.Basic) {
            if (mUsername == null || mUsername.isEmpty()) {
                Log.d(Tags.APP, "Web fetch failed: no username");
                throw new MDSException("Please supply a username");
            } else if (mPassword == null || mPassword.isEmpty()) {
                Log.d(Tags.APP, "Web fetch failed: no password");
                throw new MDSException("Please supply a password");
            }
        } else if (mAuthType == AuthenticationType.Token) {
            if (mToken == null || mToken.isEmpty()) {
                Log.d(Tags.APP, "Web fetch failed: no token");
                throw new MDSException("Internal error: missing token");
            }
        }

        if (mBaseUrl == null || mBaseUrl.isEmpty()) {
            Log.d(Tags.APP, "Web fetch failed: no URL");
            throw new MDSException("Internal error: missing URL");
        }

        String url_string = mBaseUrl + path;
        Log.d(Tags.APP, "Attempting web fetch from " + url_string);
        URL url;
        try {
            url = new URL(url_string);
        } catch (MalformedURLException e) {
            Log.d(Tags.APP, "Web fetch failed: invalid URL");
            throw new MDSException("Internal error: invalid URL");
        }
        HttpURLConnection urlConnection;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            Log.d(Tags.APP, "Web fetch failed: unable to open connection");
            throw new MDSException("Unable to open connection: " + e.getMessage());
        }
        if (mAuthType == AuthenticationType.Basic) {
            // Example: user "a" and password "b" give "a:b", which encodes to "YTpi". NO_WRAP
            // keeps the encoded text free of line breaks, which a header value cannot contain.
            String auth_string = mUsername + ":" + mPassword;
            urlConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(auth_string.getBytes(), Base64.NO_WRAP));
        } else if (mAuthType == AuthenticationType.Token) {
            urlConnection.setRequestProperty("Authorization", "Token " + mToken);
        }
        String userAgent = "Monis Mobile Android 1.0.209 (209)";
        urlConnection.setRequestProperty("User-Agent", userAgent);
        urlConnection.setRequestProperty("Accept", "application/json");
        try {
            // getResponseCode sends the request; any status other than 200, including other 2xx
            // codes such as 201 or 204, is treated as a failure.
            int code = urlConnection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                String error_str = "Request failed: ";
                // The error stream is null when the server sent no body
                InputStream errorStream = urlConnection.getErrorStream();
                String err_stream_string = errorStream == null ? null : getStringFromStream(errorStream);
                // Falls back to the HTTP status text when the body is missing or whitespace-only,
                // e.g. "Request failed: Not Found" for a 404.
                if (err_stream_string == null || err_stream_string.trim().isEmpty()) {
                    error_str += urlConnection.getResponseMessage();
                } else {
                    error_str += err_stream_string;
                }

                if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    Log.d(Tags.APP, "Web fetch failed: authentication failed");
                    throw new MDSAuthenticationException(error_str);
                } else {
                    Log.d(Tags.APP, "Web fetch failed: other error");
                    throw new MDSException(error_str);
                }
            }

            InputStream in = urlConnection.getInputStream();
            return getStringFromStream(in);
        } catch (IOException e) {
            String errString = "Unable to connect";
            String msg = e.getMessage();
            if (msg != null) {
                errString += (": " + msg);
            }
            Log.d(Tags.APP, "Web fetch failed: unable to connect");
            throw new MDSException(errString);
        } finally {
            urlConnection.disconnect();
        }
    }
}
