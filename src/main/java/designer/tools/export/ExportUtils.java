/*
 * Writes records pulled from a RecordProducer as hand-built UTF-8 XML, and reads such XML back
 * with a StAX stream reader, handing each record to a RecordConsumer as soon as its end tag is
 * reached. exportRecords pulls records until the producer returns null. importRecords checks the
 * records/record/field nesting as it reads, and turns both structure and parser errors into
 * FileFormatException.
 */
package designer.tools.export;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import torn.bo.DBException;
import torn.bo.Entity;
import torn.util.FileFormatException;

/**
 * Export and import of objects as records in a plain XML file (UTF-8):
 * {@code <records><record><field name="id">42</field>...</record>...</records>}. Fields with a
 * null value are left out.
 */
public class ExportUtils {
    /** Gives records one by one; null when there are no more. */
    public interface RecordProducer {
        Record nextRecord() throws DBException;
    }

    /** The records (id, name, description, tag) of the objects, read as they are asked for. */
    public static RecordProducer recordProducer(final Entity[] objects) {
        return new RecordProducer() {
            // Index of the next object, kept between calls. The producer makes one pass and cannot
            // be restarted.
            int next;

            public Record nextRecord() throws DBException {
                if (next >= objects.length)
                    return null;
                Entity object = objects[next++];
                Record record = new Record();
                // The fields are set in the order id, name, description, tag, and the
                // LinkedHashMap in Record keeps that order for the XML. A null name, description
                // or tag is skipped when written.
                record.setFieldValue("id", String.valueOf(object.getKey()));
                record.setFieldValue("name", (String)object.getField("NAME"));
                record.setFieldValue("description", (String)object.getField("DESCRIPTION"));
                record.setFieldValue("tag", object.getLob("TAG").getString());
                return record;
            }
        };
    }

    /**
     * Only flushes the writer and never closes it, so the caller still owns and closes the stream.
     */
    public static void exportRecords(RecordProducer producer, OutputStream out) throws IOException, DBException {
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<records>\n");
        for (Record record = producer.nextRecord(); record != null; record = producer.nextRecord()) {
            writer.write("  <record>\n");
            for (Iterator i = record.getFields().entrySet().iterator(); i.hasNext();) {
                Map.Entry field = (Map.Entry)i.next();
                // Null values are left out, so on import getFieldValue returns null for them, as
                // before export.
                if (field.getValue() == null)
                    continue;
                writer.write("    <field name=\"" + escape((String)field.getKey()) + "\">");
                writer.write(escape((String)field.getValue()));
                writer.write("</field>\n");
            }
            writer.write("  </record>\n");
        }
        writer.write("</records>\n");
        // OutputStreamWriter buffers its output, so the flush is needed or the tail of the XML
        // could stay in the writer.
        writer.flush();
    }

    /** Reads the records of the stream and hands each to the consumer as soon as it is read. */
    public static void importRecords(InputStream in, RecordConsumer consumer)
        throws IOException, FileFormatException, DBException
    {
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // DTD support is switched off for this reader.
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            XMLStreamReader reader = factory.createXMLStreamReader(in);
            // nextTag skips whitespace and comments up to the first start tag, which has to be
            // records.
            reader.nextTag();
            if (!"records".equals(reader.getLocalName()))
                throw new FileFormatException("Not an export file: <records> expected");
            // nextTag returns END_ELEMENT at </records>, which ends the loop.
            while (reader.nextTag() == XMLStreamReader.START_ELEMENT) {
                if (!"record".equals(reader.getLocalName()))
                    throw new FileFormatException("<record> expected at line " + reader.getLocation().getLineNumber());
                Record record = new Record();
                // The inner loop ends at </record>. getElementText leaves the reader on the
                // field's end tag, so the next nextTag moves on. A field that contains child
                // elements makes it throw XMLStreamException. An empty field reads as "", not
                // null, and a repeated name overwrites the earlier value.
                while (reader.nextTag() == XMLStreamReader.START_ELEMENT) {
                    String name = reader.getAttributeValue(null, "name");
                    if (!"field".equals(reader.getLocalName()) || name == null)
                        throw new FileFormatException("<field name=...> expected at line " + reader.getLocation().getLineNumber());
                    record.setFieldValue(name, reader.getElementText());
                }
                // Records before a later error have already been consumed when the exception is
                // thrown.
                consumer.consumeRecord(record);
            }
        } catch (XMLStreamException ex) {
            throw new FileFormatException("Bad export file: " + ex.getMessage(), ex);
        }
    }

    /** XML text with &, <, >, " and carriage returns escaped, so the text reads back unchanged. */
    private static String escape(String text) {
        // Example: a"b<c becomes a&quot;b&lt;c. A raw carriage return is written as &#13; because
        // XML parsers turn literal line breaks into a single line feed, while the reference
        // survives.
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\r': out.append("&#13;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
