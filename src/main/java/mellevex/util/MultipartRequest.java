/*
 * Builds a multipart/form-data request body from named parameters, in the order they were added,
 * each either a literal text value or the bytes of a file read from disk. getContentType and
 * getMultipartBody both read m_boundary, so setBoundary must be called before either of them for
 * the header and the body to agree.
 */
package mellevex.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

/**
 * The body of a multipart/form-data request. A fixed boundary gives the same bytes for the same
 * parameters.
 */
public class MultipartRequest {
    /**
     * Each entry is {name, value, kind as Integer}, read back by index in getMultipartBody.
     */
    Vector<Object[]> m_params = new Vector<Object[]>();
    /**
     * Mixes the current time with a value from Helper.getCounter, so two requests built in the
     * same millisecond can still get different boundaries.
     */
    String m_boundary = "IMBoundary" + System.currentTimeMillis() + "x" + Helper.getCounter();

    /**
     * Adds a parameter: kind 0 is a plain value, kind 1 a file whose path is the value.
     */
    public void addParam(String name, String value, int kind) {
        m_params.add(new Object[] { name, value, Integer.valueOf(kind) });
    }

    public void setBoundary(String boundary) {
        m_boundary = boundary;
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + m_boundary;
    }

    public byte[] getMultipartBody() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] p : m_params) {
            String value = (String) p[1];
            StringBuffer head = new StringBuffer();
            head.append("--").append(m_boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(p[0]).append("\"");
            byte[] content;
            // Only kind 1 is treated as a file; every other kind, including unknown numbers, is
            // sent as plain text.
            if (((Integer) p[2]).intValue() == 1) {
                File f = new File(value);
                // Only the last path element goes into filename; the CRLF here ends this header
                // line, and the blank line after the headers comes from the step below.
                head.append("; filename=\"").append(f.getName()).append("\"\r\n");
                head.append("Content-Type: application/octet-stream");
                // The whole file is read into memory; a missing file throws IOException, and no
                // part of the body is returned.
                content = Files.readAllBytes(f.toPath());
            } else
                content = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
            head.append("\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(content);
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // Closing delimiter; for one text part named a with value x and boundary B, the body is
        // "--B\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\nx\r\n--B--\r\n", and with no
        // parameters it is this line alone.
        out.write(("--" + m_boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }
}
