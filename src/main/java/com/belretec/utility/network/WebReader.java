/*
 * Fetches a URL over HttpURLConnection and returns the body as text, raw bytes or parsed JSON.
 * Every public loader passes loadFromWeb a StreamReader that drains the response stream.
 * loadFromWeb opens the connection with the configured timeouts, rejects a status other than
 * HTTP_OK, asks the Validator to compare the requested and final URLs, and only then reads.
 * Instances come from createInstance, which supplies default timeouts and a host-matching
 * validator when either argument is null. Failures surface as IOException, the unchecked
 * WebReadException, or JSONException from the JSON loaders.
 */
package com.belretec.utility.network;

import android.support.annotation.Nullable;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebReader {
    private static final String LOG_TAG = WebReader.class.getSimpleName();

    private final Parameters _parameters;
    private final Validator _validator;

    /**
     * Connection and read timeouts in milliseconds, 5000 each by default; loadFromWeb reads these
     * package-private fields directly.
     */
    public static class Parameters {
        int _connectionTimeout = 5000;
        int _readTimeout = 5000;

        public Parameters() {}

        public Parameters(int connectionTimeout, int readTimeout) {
            _connectionTimeout = connectionTimeout;
            _readTimeout = readTimeout;
        }
    }

    /**
     * A null Parameters becomes the 5000 ms defaults. A null Validator becomes one that throws
     * WebReadException with code 0 when the final host differs from the requested one, for example
     * after a redirect to a sign-in host.
     */
    public static WebReader createInstance(@Nullable Parameters parameters, @Nullable Validator validator) {
        if (parameters == null) {
            parameters = new Parameters();
        }
        if (validator == null) {
            validator = new Validator() {
                @Override
                public void validateConnectionUrl(URL requestedUrl, URL connectedUrl) throws WebReadException {
                    // Only the host is compared, with exact case-sensitive String.equals, so a
                    // change of scheme, port or path passes.
                    if (!requestedUrl.getHost().equals(connectedUrl.getHost())) {
                        Log.e(LOG_TAG, "loadWebPage: requested=" + requestedUrl.getHost() + "  actual=" + connectedUrl.getHost());
                        throw new WebReadException("Redirected to wrong URL, need to log in?", null);
                    }
                }
            };
        }
        return new WebReader(parameters, validator);
    }

    /**
     * Runs after a 200 status and before the body is read; throwing aborts the load, and
     * loadFromWeb's finally still disconnects.
     */
    public interface Validator {
        void validateConnectionUrl(URL requestedUrl, URL connectedUrl) throws WebReadException;
    }

    /**
     * Private so construction goes through createInstance, which guarantees neither field is null.
     */
    private WebReader(Parameters parameters, Validator validator) {
        _parameters = parameters;
        _validator = validator;
    }

    /**
     * Load JSON content from a URL.
     * @param urlToRead URL to load from
     * @return JSONArray content
     * @throws IOException
     * @throws WebReadException
     * @throws org.json.JSONException
     */
    public JSONArray loadJSONArray(final String urlToRead) throws IOException, WebReadException, JSONException {
        // The whole body is buffered as a String first; JSONException follows if it is not a JSON
        // array.
        return new JSONArray(loadWebPage(urlToRead));
    }

    /**
     * Load JSON content from a URL.
     * @param urlToRead URL to load from
     * @return JSONObject content
     * @throws IOException
     * @throws WebReadException
     * @throws org.json.JSONException
     */
    @SuppressWarnings("unused")
    public JSONObject loadJSON(final String urlToRead) throws IOException, WebReadException, JSONException {
        return new JSONObject(loadWebPage(urlToRead));
    }

    /**
     * Load raw data from a URL.
     * @param urlToRead URL to load from
     * @return byte[] content
     * @throws IOException
     * @throws WebReadException
     */
    @SuppressWarnings("unused")
    public byte[] loadWebFile( final String urlToRead) throws IOException, WebReadException {
        // Copies the stream into memory in chunks of at most 1024 bytes, so the whole body must
        // fit in one byte array.
        return loadFromWeb(urlToRead, new StreamReader<byte[]>() {
            @Override
            public byte[] read(InputStream inputStream) throws IOException {
                ByteArrayOutputStream byteArrayOutputStream = null;
                try {
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    while ((n = inputStream.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, n);
                    }

                    return byteArrayOutputStream.toByteArray();
                } finally {
                    quietlyClose(byteArrayOutputStream);
                }
            }
        });
    }

    /**
     * Load text from a URL.
     * @param urlToRead URL to load from
     * @return String value
     * @throws IOException
     * @throws WebReadException
     */
    public String loadWebPage(final String urlToRead) throws IOException, WebReadException {
        return loadFromWeb(urlToRead, new StreamReader<String>() {
            @Override
            public String read(InputStream inputStream) throws IOException {
                // InputStreamReader without a charset decodes with the platform default charset,
                // whatever charset the response declares.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                try {
                    StringBuilder result = new StringBuilder();
                    char[] chars = new char[2048];
                    int charsRead = 0;
                    // read returns -1 at end of stream, ending the loop; each pass appends at most
                    // 2048 chars.
                    while ((charsRead = bufferedReader.read(chars)) >= 0) {
                        result.append( chars, 0, charsRead);
                    }
                    return result.toString();
                } finally {
                    // Closing the reader also closes the wrapped stream; loadFromWeb closes the
                    // same stream again in its finally.
                    quietlyClose(bufferedReader);
                }
            }
        });
    }

    /**
     * Turns the open response stream into a result; it runs inside loadFromWeb's try, so teardown
     * follows whether it returns or throws.
     */
    private interface StreamReader<T> {
        public T read(InputStream inputStream) throws IOException;
    }

    /**
     * Order matters: the timeouts must be set before getInputStream opens the connection, and the
     * status and URL checks run before any of the body is read.
     */
    private <T> T loadFromWeb(String urlToRead, StreamReader<T> streamReader) throws IOException, WebReadException {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            // A malformed string throws MalformedURLException, an IOException, while urlConnection
            // is still null, so the finally skips disconnect.
            URL url = new URL(urlToRead);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(_parameters._connectionTimeout);
            urlConnection.setReadTimeout(_parameters._readTimeout);

            in = new BufferedInputStream(urlConnection.getInputStream());
            // For error statuses getInputStream typically throws IOException first, so this branch
            // mostly sees other non-200 codes such as 204.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new WebReadException(urlConnection.getResponseMessage(), responseCode, null);
            }
            // getURL reports the URL after any redirects the connection followed, so an off-host
            // redirect is caught here.
            _validator.validateConnectionUrl(url, urlConnection.getURL());
            return streamReader.read(in);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            quietlyClose(in);
        }
    }

    /**
     * Accepts null so callers can pass variables that were never assigned; close failures are
     * logged and swallowed so they cannot replace the result or an earlier exception.
     */
    private void quietlyClose(Closeable closable) {
        if (closable != null) {
            try {
                closable.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, "IOExcpetion when closing ");
            }
        }
    }
}
