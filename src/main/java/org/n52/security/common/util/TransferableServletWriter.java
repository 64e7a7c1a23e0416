package org.n52.security.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.n52.security.common.artifact.TransferAttribute;
import org.n52.security.common.artifact.Transferable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes a transferable to a servlet response.
 */
public class TransferableServletWriter {

    private static final Logger LOG = LoggerFactory.getLogger(TransferableServletWriter.class);

    private final Transferable  m_transferable;

    /**
     * Create an object, which can write the transferable to a servlet output stream.
     * @param transferable to transfer <b>cannot be null</b>
     */
    public TransferableServletWriter(Transferable transferable) {
        m_transferable = transferable;
    }

    /**
     * Write the transferable to the given servlet response.
     * @param servletResponse <b>cannot be null</b>
     */
    public void write(HttpServletResponse servletResponse) {
        // Status and headers are set before the output stream is fetched and written, because a
        // response cannot take them once it is committed.
        setStatusCodeHeader(servletResponse);
        setContentTypeHeader(servletResponse);
        final TransferAttribute contentEncoding = getTransferable().getAttribute("Content-Encoding");
        // Content-Encoding is only forwarded when it is gzip, in which case the payload is
        // compressed here. Any other encoding value is not sent as a header.
        final boolean gzip = (contentEncoding != null && "gzip".equalsIgnoreCase((String) contentEncoding.getValue()));
        if (gzip) {
            addHeader(servletResponse, contentEncoding);
            if (LOG.isDebugEnabled())
                LOG.debug("enable <gzip> compression!");
        }

        // The attribute's own name is used as the header name. A missing attribute adds nothing.
        addHeader(servletResponse, getTransferable().getAttribute("Cookie"));

        ServletOutputStream outputStream;
        try {
            outputStream = servletResponse.getOutputStream();
        }
        catch (IOException e) {
            // If the output stream cannot be obtained, nothing is written.
            LOG.warn("Error writing stream");
            return;
        }
        final InputStream sourceStream = getTransferable().getPayload().getAsStream();
        writeStream(sourceStream, outputStream, gzip);
    }

    public void setContentTypeHeader(HttpServletResponse servletResponse) {
        addHeader(servletResponse, getTransferable().getAttribute("Content-Type"));
    }

    public void setStatusCodeHeader(HttpServletResponse servletResponse) {
        final String httpCode = (String) getTransferable().getAttributeValue("response.status.code");
        if (httpCode != null && httpCode.length() > 0) {
            // An empty or absent code leaves the container's default status. A non-numeric value
            // throws NumberFormatException.
            servletResponse.setStatus(Integer.parseInt(httpCode));
        }
    }

    private void addHeader(HttpServletResponse pResp, TransferAttribute pAttribute) {
        if (pAttribute == null) {
            return;
        }

        // addHeader appends rather than replaces, so a header set earlier on the response is kept
        // alongside this one.
        pResp.addHeader(pAttribute.getName(), (String) pAttribute.getValue());
    }

    private void writeStream(InputStream sourceStream, OutputStream destinationStream, boolean gzip) {
        OutputStream finalDestinationStream = null;
        try {
            // 1024 is the deflater buffer size.
            finalDestinationStream = gzip ? new GZIPOutputStream(destinationStream, 1024) : destinationStream;
            final byte[] lBuffer = new byte[1024];
            int lLen = -1;
            while ((lLen = sourceStream.read(lBuffer)) != -1) {
                finalDestinationStream.write(lBuffer, 0, lLen);
            }

        }
        catch (IOException e) {
            // Copy errors are only logged, so the client may receive a truncated body with the
            // status already sent.
            LOG.error("Error while writing service response to stream", e);
        }
        finally {
            try {
                if (finalDestinationStream != null) {
                    // Closing the gzip stream writes the gzip trailer. Without it the body is
                    // incomplete. This also closes the servlet stream. Close runs even when the
                    // flush fails, so the compressor is released.
                    try {
                        finalDestinationStream.flush();
                    }
                    finally {
                        finalDestinationStream.close();
                    }
                }

            }
            catch (IOException e) {
                // nothing to do if unable to close the stream
            }

            try {
                if (sourceStream != null) {
                    sourceStream.close();
                }

            }
            catch (IOException e) {
                // nothing to do if unable to close the stream
            }
        }
    }

    public Transferable getTransferable() {
        return m_transferable;
    }

}
