/*
 * Sends a map of parameters form-encoded, either as a GET query string or as a POST body, and
 * returns the response body as text. Lines are joined by a single newline, with no trailing one.
 * The result is null only when the server answers with a status other than 200. If an exception is
 * thrown instead, it is printed, and whatever text was read so far, often empty, is returned. Both
 * methods block the calling thread until they finish.
 */
package support;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private HashMap<String, String> params;
    private String url;
    // "host:port" on this machine; when set, every request goes there over http, keeping path and query.
    public static String localServer = System.getProperty("newelements.server");

    public HttpRequest(String url, HashMap<String, String> params) {
        this.url = localServer == null ? url : url.replaceFirst("^\\w+://[^/?#]+", "http://" + localServer);
        this.params = params;
    }

    /**
     * Builds key=value pairs joined by ampersands, with each side percent-encoded as UTF-8, so a
     * key "a b" with value "x&y" gives a+b=x%26y. Pair order follows HashMap iteration, and an
     * empty map gives an empty string.
     */
    private String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    public String httpGet(String url, HashMap<String, String> params) {
        String line;
        StringBuffer stringBuffer = new StringBuffer();
        try {
            // The question mark is appended even when there are no parameters, leaving a URL that
            // ends in it.
            HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + encodeParams(params)).openConnection();
            // A timeout of zero means both the connection and the reads wait without limit.
            conn.setReadTimeout(0);
            conn.setConnectTimeout(0);
            conn.setRequestMethod("GET");
            boolean isFirst = true;
            conn.setDoInput(true);
            // Reading the status code is what sends the request and waits for the reply.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                stringBuffer = null;
            } else {
                BufferedReader bf = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while (true) {
                    line = bf.readLine();
                    if (line == null) {
                        break;
                    }
                    if (!isFirst) {
                        stringBuffer.append("\n");
                    } else {
                        isFirst = false;
                    }
                    stringBuffer.append(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (stringBuffer == null) {
            return null;
        }
        return stringBuffer.toString();
    }

    public String httpPost(String url, HashMap<String, String> params) {
        String line;
        StringBuffer stringBuffer = new StringBuffer();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(0);
            conn.setConnectTimeout(0);
            boolean isFirst = true;
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The body has to be written and the stream closed before getResponseCode, which
            // completes the request and reads the status.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeParams(params));
            writer.flush();
            writer.close();
            os.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                stringBuffer = null;
            } else {
                BufferedReader bf = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while (true) {
                    line = bf.readLine();
                    if (line == null) {
                        break;
                    }
                    if (!isFirst) {
                        stringBuffer.append("\n");
                    } else {
                        isFirst = false;
                    }
                    stringBuffer.append(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (stringBuffer == null) {
            return null;
        }
        return stringBuffer.toString();
    }

    public String fetchGet() {
        return httpGet(this.url, this.params);
    }

    public String fetchPost() {
        return httpPost(this.url, this.params);
    }
}
