package mellevex.util;

import mellevex.dotcom.Dotcom;
import mellevex.http.IMRemoteHttpCommand;
import mellevex.imsession.IMSession;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Hands a request on to the server that owns a study.
 */
public class Proxy {
    /** Posts the multipart request to uri on the server at ip; its answer goes into result. */
    public static boolean getMultipartURL(IMSession session, String ip, String uri, MultipartRequest mp, Properties result) {
        try {
            return post(session, ip, uri, mp.getMultipartBody(), mp.getContentType(), result);
        } catch (Throwable t) {
            Helper.ERRORLOG("Proxy.getMultipartURL", ip + uri + ": " + Helper.toString(t));
            return false;
        }
    }

    /** Posts the form data to uri on the server at ip; its answer goes into result. */
    public static boolean proxyRepURL(IMSession session, String ip, String uri, String postData, Properties result) {
        try {
            return post(session, ip, uri, (postData == null ? "" : postData).getBytes(StandardCharsets.UTF_8),
                "application/x-www-form-urlencoded", result);
        } catch (Throwable t) {
            Helper.ERRORLOG("Proxy.proxyRepURL", ip + uri + ": " + Helper.toString(t));
            return false;
        }
    }

    /**
     * Posts the body over http to HTTP_PORT of ip, with the user's Authorization header. The
     * answer's "#KEY: VALUE" lines go into result; true when it answered 200 with "#RESULT: OK".
     */
    static boolean post(IMSession session, String ip, String uri, byte[] body, String contentType,
        Properties result) throws Exception {
        Properties headers = new Properties();
        headers.setProperty("Content-Type", contentType);
        String auth = (session.request == null) ? null : session.request.getHeader("Authorization");
        if (auth != null)
            headers.setProperty("Authorization", auth);
        Properties response = new Properties();
        String answer = new IMRemoteHttpCommand("http", ip, Dotcom.getPort(false), uri).call(body, headers, response);
        String[] lines = (answer == null) ? new String[0] : answer.split("\r?\n");
        for (String line : lines) {
            int idx = line.indexOf(": ");
            if (line.startsWith("#") && idx > 1)
                result.setProperty(line.substring(1, idx), line.substring(idx + 2));
        }
        return "200".equals(response.getProperty("HTTP_RESPONSE_CODE")) && "OK".equals(result.getProperty("RESULT"));
    }
}
