package org.n52.security.common.xml;

/**
 * Thrown when an XPath expression cannot be compiled or evaluated, or a source cannot be parsed.
 */
public class XMLPathException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Only a cause is taken, so the message is the cause's toString.
     */
    public XMLPathException(Throwable cause) {
        super(cause);
    }

}
