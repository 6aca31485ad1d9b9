/*
 * Turns a URI string, a URL, a byte stream or a character stream into a DOM Document by wrapping
 * it in an InputSource and handing it to a new DocumentBuilder, and makes empty Documents the same
 * way. Each call builds its own factory and builder, so calls share no parser state.
 */
package xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses sources into Documents with the JDK's JAXP DocumentBuilder. The flags argument is 0 for a
 * plain, non-validating parse, the only kind Problem asks for.
 */
public final class UJAXP {

    private UJAXP() {
    }

    public static Document getDocument(String uri, int flags)
            throws IOException, SAXException, ParserConfigurationException {
        // The string is taken as a system identifier, so it must be a URI the parser can resolve,
        // not XML text.
        return getDocument(new InputSource(uri), flags);
    }

    public static Document getDocument(URL url, int flags)
            throws IOException, SAXException, ParserConfigurationException {
        // The URL goes through its external form and is then parsed as a system identifier, like
        // the String overload.
        return getDocument(url.toExternalForm(), flags);
    }

    public static Document getDocument(InputStream in, int flags)
            throws IOException, SAXException, ParserConfigurationException {
        // For a byte stream the parser works out the encoding from the XML declaration or byte
        // order mark.
        return getDocument(new InputSource(in), flags);
    }

    public static Document getDocument(Reader in, int flags)
            throws IOException, SAXException, ParserConfigurationException {
        return getDocument(new InputSource(in), flags);
    }

    public static Document getDocument(InputSource is, int flags)
            throws IOException, SAXException, ParserConfigurationException {
        // Every overload ends here. Malformed XML surfaces as SAXException and read failures as
        // IOException.
        return newBuilder().parse(is);
    }

    /**
     * A new, empty Document.
     */
    public static Document makeDocument() throws ParserConfigurationException {
        return newBuilder().newDocument();
    }

    private static DocumentBuilder newBuilder()
            throws ParserConfigurationException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }
}
