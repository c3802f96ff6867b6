/* Stand-in for torn.prefs.PreferencesExchanger of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.prefs;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import torn.util.FileFormatException;

/**
 * Reads preference definitions and reads/writes user values, both as XML.
 *
 * Definition (loadPreferencesMetaData):
 *   <preferences-definition title="...">
 *     <node name="gui" title="...">
 *       <key name="mdi" type="boolean" default="true"/>
 *       <node name="general" title="..."> ... </node>
 *     </node>
 *   </preferences-definition>
 * Types: boolean, int, string, color (#RRGGBB or #AARRGGBB); no default attribute means null.
 *
 * Values (storePreferences writes, loadPreferences reads), paths relative to the given node:
 *   <preferences>
 *     <node name="gui"><node name="general">
 *       <value key="mdi" type="boolean">true</value>
 *       <value key="look-and-feel" type="null"/>
 *     </node></node>
 *   </preferences>
 * Lenient loading skips nodes and keys the tree does not have and values of another type than
 * the key's; otherwise they are format errors. A malformed stream is always a format error, and
 * then nothing is changed.
 */
public class PreferencesExchanger {
    private static final PreferencesExchanger globalInstance = new PreferencesExchanger();

    private boolean lenient;

    public static PreferencesExchanger getGlobalInstance() {
        return globalInstance;
    }

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public NodeDescription loadPreferencesMetaData(InputStream in) throws FileFormatException, IOException {
        Element root = parse(in).getDocumentElement();
        if (!root.getTagName().equals("preferences-definition"))
            throw formatError("Not a preferences definition : <" + root.getTagName() + ">");
        NodeDescription description = new NodeDescription("", attribute(root, "title"));
        readNodeDescription(description, root);
        return description;
    }

    private void readNodeDescription(NodeDescription description, Element element) throws FileFormatException {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element e = (Element) n;
            if (e.getTagName().equals("node")) {
                NodeDescription child = new NodeDescription(requiredAttribute(e, "name"), attribute(e, "title"));
                readNodeDescription(child, e);
                description.addChild(child);
            } else if (e.getTagName().equals("key")) {
                String type = requiredAttribute(e, "type");
                Class typeClass = typeClass(type);
                if (typeClass == null)
                    throw formatError("Unknown type : " + type);
                String def = attribute(e, "default");
                description.addKey(requiredAttribute(e, "name"), typeClass, def == null ? null : parseValue(type, def));
            } else {
                throw formatError("Unexpected element : <" + e.getTagName() + ">");
            }
        }
    }

    public void loadPreferences(Preferences prefs, InputStream in) throws FileFormatException, IOException {
        Element root = parse(in).getDocumentElement();
        if (!root.getTagName().equals("preferences"))
            throw formatError("Not a preferences file : <" + root.getTagName() + ">");
        List<Object[]> updates = new ArrayList<Object[]>();
        readValues(prefs, root, updates);
        for (Object[] update : updates)
            ((Preferences) update[0]).put((String) update[1], update[2]);
    }

    private void readValues(Preferences node, Element element, List<Object[]> updates) throws FileFormatException {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element e = (Element) n;
            if (e.getTagName().equals("node")) {
                String name = requiredAttribute(e, "name");
                Preferences child = node.children.get(name);
                if (child != null)
                    readValues(child, e, updates);
                else if (!lenient)
                    throw formatError("Unknown preferences node : " + name + " in " + node.absolutePath());
            } else if (e.getTagName().equals("value")) {
                String key = requiredAttribute(e, "key");
                Object value = parseValue(requiredAttribute(e, "type"), e.getTextContent());
                Class type = node.getMetaData().keyTypes.get(key);
                if (type != null && (value == null || type.isInstance(value)))
                    updates.add(new Object[] {node, key, value});
                else if (!lenient)
                    throw formatError(type == null ? "Unknown preference : " + key + " in " + node.absolutePath()
                            : "Preference " + key + " in " + node.absolutePath() + " takes " + typeName(type));
            } else {
                throw formatError("Unexpected element : <" + e.getTagName() + ">");
            }
        }
    }

    public void storePreferences(Preferences prefs, OutputStream out) throws IOException {
        Document document = newDocumentBuilder().newDocument();
        Element root = document.createElement("preferences");
        document.appendChild(root);
        writeValues(prefs, root);
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            // The declaration is written here, so it ends with a line break.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes("UTF-8"));
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(new DOMSource(document), new StreamResult(out));
        } catch (TransformerException e) {
            throw new IOException("Writing preferences failed : " + e.getMessage(), e);
        }
        out.flush();
    }

    private void writeValues(Preferences node, Element element) {
        Document document = element.getOwnerDocument();
        for (String key : node.values.keySet()) {
            Object value = node.values.get(key);
            Element e = document.createElement("value");
            e.setAttribute("key", key);
            e.setAttribute("type", value == null ? "null" : typeName(value.getClass()));
            if (value != null)
                e.setTextContent(formatValue(value));
            element.appendChild(e);
        }
        for (Preferences child : node.children.values()) {
            Element e = document.createElement("node");
            e.setAttribute("name", child.getMetaData().getName());
            writeValues(child, e);
            element.appendChild(e);
        }
    }

    private static Class typeClass(String type) {
        if (type.equals("boolean"))
            return Boolean.class;
        if (type.equals("int"))
            return Integer.class;
        if (type.equals("string"))
            return String.class;
        if (type.equals("color"))
            return Color.class;
        return null;
    }

    private static String typeName(Class type) {
        if (Boolean.class.isAssignableFrom(type))
            return "boolean";
        if (Integer.class.isAssignableFrom(type))
            return "int";
        if (Color.class.isAssignableFrom(type))
            return "color";
        return "string";
    }

    private static Object parseValue(String type, String text) throws FileFormatException {
        if (type.equals("null"))
            return null;
        if (type.equals("string"))
            return text;
        text = text.trim();
        if (type.equals("boolean")) {
            if (text.equals("true"))
                return Boolean.TRUE;
            if (text.equals("false"))
                return Boolean.FALSE;
            throw formatError("Bad boolean value : " + text);
        }
        try {
            if (type.equals("int"))
                return Integer.valueOf(text);
            if (type.equals("color")) {
                if (text.startsWith("#") && text.length() == 7)
                    return new Color(Integer.parseInt(text.substring(1), 16));
                if (text.startsWith("#") && text.length() == 9)
                    return new Color((int) Long.parseLong(text.substring(1), 16), true);
                throw formatError("Bad color value : " + text);
            }
        } catch (NumberFormatException e) {
            throw new FileFormatException("Bad " + type + " value : " + text, e);
        }
        throw formatError("Unknown type : " + type);
    }

    private static String formatValue(Object value) {
        if (value instanceof Color) {
            Color color = (Color) value;
            if (color.getAlpha() == 255)
                return String.format("#%06X", color.getRGB() & 0xFFFFFF);
            return String.format("#%08X", color.getRGB());
        }
        return value.toString();
    }

    private static String attribute(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static String requiredAttribute(Element e, String name) throws FileFormatException {
        if (!e.hasAttribute(name))
            throw formatError("Missing attribute " + name + " of <" + e.getTagName() + ">");
        return e.getAttribute(name);
    }

    /** The callers show the nested exception's message, so every format error carries one. */
    private static FileFormatException formatError(String message) {
        return new FileFormatException(message, new IllegalArgumentException(message));
    }

    private static DocumentBuilder newDocumentBuilder() {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Errors become exceptions instead of being printed as well.
            builder.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException e) {
                }

                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }

                public void fatalError(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            return builder;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Document parse(InputStream in) throws FileFormatException, IOException {
        try {
            return newDocumentBuilder().parse(in);
        } catch (SAXException e) {
            throw new FileFormatException("Malformed preferences XML : " + e.getMessage(), e);
        }
    }
}
