package com.b.e.u.serial;

import com.util.array.ObjectList;
import com.app.log.Preconditions;
import com.app.engine.xml.pull.util.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Specialised StreamLoader that reads and writes XML payloads with the
 * loader's encoding.  Subclasses implement parseXml for the decoding side
 * and (optionally) serializeXml for the encoding side; this base handles
 * the dance of wiring an XmlPullParser / XmlSerializer onto the stream and
 * surfacing failures as IOExceptions with a helpful message.
 */
public abstract class XmlLoader extends StreamLoader {
    // Encoding name passed to the XML serializer and parser.
    private String encoding;

    /**
     * Hands off parsing of a complete XML document to subclasses, with the
     * loaded items appended into the supplied list.  May throw on any
     * malformed content.
     */
    protected abstract void parseXml(XmlPullParser parser, ObjectList results) throws IOException, XmlPullParserException;

    protected void serializeXml(XmlSerializer serializer, int resourceType, Object payload) throws IOException {
    }

    @Override
    protected void readStream(InputStream input, ObjectList results) throws IOException {
        XmlPullParser xmlParser = XmlUtils.createParser();
        String parseError = null;

        try {
            // A null encoding lets the parser detect it from the document.
            xmlParser.setInput(input, this.encoding);
            this.parseXml(xmlParser, results);
        } catch (XmlPullParserException ex) {
            // The line number is read after the failure, so it points where the parser stopped.
            parseError = Preconditions.formatMessage(
                    "EntityLoaderXml",
                    "loadObjects",
                    "Fatal error in XML at line " + xmlParser.getLineNumber() + "\n" + ex.getMessage());
        }

        if (parseError != null) {
            throw new IOException(parseError);
        }
    }

    @Override
    protected void writeStream(OutputStream stream, int resourceType, Object payload) throws IOException {
        XmlSerializer xmlSerializer = XmlUtils.createSerializer();
        String errorMessage = null;

        try {
            String enc = getEncoding();
            xmlSerializer.setOutput(stream, enc);
            // Declares the document as not standalone.
            xmlSerializer.startDocument(enc, Boolean.FALSE);
            // Indentation is requested after startDocument; a serializer that rejects the feature
            // throws, and that is reported as a write failure.
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializeXml(xmlSerializer, resourceType, payload);
            xmlSerializer.endDocument();
        } catch (Exception ex) {
            errorMessage = Preconditions.formatMessage(
                    "EntityLoaderXml",
                    "saveObjects",
                    "Fatal error writing XML!\n" + ex.getMessage());
        }

        if (errorMessage != null) {
            throw new IOException(errorMessage);
        }
    }

    protected final String getEncoding() {
        return this.encoding;
    }
}
