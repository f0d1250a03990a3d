/*
 * Serializes a map to XML with an XmlSerializer and parses it back with an XmlPullParser, using
 * one tag per value type so that a read restores the same Java types. writeMapXml and
 * writeValueXml recurse through nested maps. readMapXml finds the first start tag and hands it to
 * readThisValueXml, which dispatches on the tag and calls readThisMapXml for maps. Every read
 * helper leaves the parser on the end tag of the element it consumed, which lets the map loop
 * treat the next END_TAG it meets as its own.
 */
package app.ui;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a map of strings, numbers, booleans, nulls, string arrays and nested maps as XML
 * elements named by type (e.g. &lt;int name="k" value="1"/&gt;) and reads it back.
 */
final class XmlUtils {
    private XmlUtils() {
    }

    /**
     * Keys are cast to String, so a map with any other key type fails with ClassCastException
     * partway through writing. A null name writes a map tag with no name attribute.
     */
    static void writeMapXml(Map<?, ?> map, String name, XmlSerializer out) throws XmlPullParserException, IOException {
        out.startTag(null, "map");
        if (name != null) {
            out.attribute(null, "name", name);
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            writeValueXml(entry.getValue(), (String) entry.getKey(), out);
        }
        out.endTag(null, "map");
    }

    /**
     * Nested maps recurse through writeMapXml, so they come back as map elements carrying the
     * entry name. Types are tested in order and the first match picks the tag. Any other type,
     * such as a List or an int[], throws before a start tag is written, so no half-open element is
     * left.
     */
    private static void writeValueXml(Object value, String name, XmlSerializer out) throws XmlPullParserException, IOException {
        if (value instanceof Map) {
            writeMapXml((Map<?, ?>) value, name, out);
            return;
        }
        String tag;
        if (value == null) {
            tag = "null";
        } else if (value instanceof String) {
            tag = "string";
        } else if (value instanceof Integer) {
            tag = "int";
        } else if (value instanceof Long) {
            tag = "long";
        } else if (value instanceof Float) {
            tag = "float";
        } else if (value instanceof Double) {
            tag = "double";
        } else if (value instanceof Boolean) {
            tag = "boolean";
        } else if (value instanceof String[]) {
            tag = "string-array";
        } else {
            throw new XmlPullParserException("writeValueXml: unable to write value " + value);
        }
        out.startTag(null, tag);
        if (name != null) {
            out.attribute(null, "name", name);
        }
        // Strings go in element text rather than in a value attribute, so multi-line text
        // survives. A null value writes an empty null element that carries only its name.
        if (value instanceof String) {
            out.text((String) value);
        } else if (value instanceof String[]) {
            // Each array element becomes an item child: {"a","b"} under name "k" gives a
            // string-array named "k" with two item children whose values are "a" and "b".
            for (String item : (String[]) value) {
                out.startTag(null, "item");
                out.attribute(null, "value", item);
                out.endTag(null, "item");
            }
        } else if (value != null) {
            out.attribute(null, "value", value.toString());
        }
        out.endTag(null, tag);
    }

    /** Reads the first element of the document, which must be a map; name[0] gets its name. */
    static HashMap<String, Object> readMapXml(XmlPullParser parser, String[] name) throws XmlPullParserException, IOException {
        // Skips the prolog, comments and whitespace up to the root element; reaching END_DOCUMENT
        // first means there is no element at all.
        int event = parser.getEventType();
        while (event != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document");
            }
            event = parser.next();
        }
        Object value = readThisValueXml(parser, name);
        // A root of any other type is rejected here, including a null element, whose value reads
        // as null.
        if (!(value instanceof HashMap)) {
            throw new XmlPullParserException("Expected a map, got " + parser.getName());
        }
        @SuppressWarnings("unchecked") HashMap<String, Object> map = (HashMap<String, Object>) value;
        return map;
    }

    private static HashMap<String, Object> readThisMapXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        HashMap<String, Object> map = new HashMap<>();
        // The caller has already consumed the map's own start tag, so this loop starts on its
        // first child. Each child is read through its end tag, so the first END_TAG seen here
        // closes this map. A duplicate name keeps the last value, and an entry without a name
        // attribute is stored under the null key.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String[] entryName = new String[1];
                Object value = readThisValueXml(parser, entryName);
                map.put(entryName[0], value);
            } else if (event == XmlPullParser.END_TAG) {
                return map;
            }
        }
        throw new XmlPullParserException("Document ended before map end tag");
    }

    /** Reads the element the parser stands on, up to and including its end tag. */
    private static Object readThisValueXml(XmlPullParser parser, String[] name) throws XmlPullParserException, IOException {
        // The name and value attributes are read before the parser moves, since they belong to the
        // current start tag.
        name[0] = parser.getAttributeValue(null, "name");
        String tag = parser.getName();
        String attribute = parser.getAttributeValue(null, "value");
        Object result;
        switch (tag) {
            case "map":
                return readThisMapXml(parser);
            case "string":
                StringBuilder text = new StringBuilder();
                int event;
                // Concatenates every text chunk up to the end tag, so an empty string element
                // reads as "".
                while ((event = parser.next()) != XmlPullParser.END_TAG) {
                    if (event == XmlPullParser.TEXT) {
                        text.append(parser.getText());
                    } else if (event != XmlPullParser.COMMENT) {
                        throw new XmlPullParserException("Unexpected content in <string>");
                    }
                }
                return text.toString();
            case "string-array":
                List<String> items = new ArrayList<>();
                // Item end tags also arrive as END_TAG, so the loop stops only on the string-array
                // end tag itself. An item without a value attribute adds null.
                while ((event = parser.next()) != XmlPullParser.END_TAG || !tag.equals(parser.getName())) {
                    if (event == XmlPullParser.START_TAG) {
                        items.add(parser.getAttributeValue(null, "value"));
                    } else if (event == XmlPullParser.END_DOCUMENT) {
                        throw new XmlPullParserException("Document ended before string-array end tag");
                    }
                }
                return items.toArray(new String[0]);
            case "null": result = null; break;
            // Numbers and booleans come from the value attribute, and a malformed number throws
            // NumberFormatException. Boolean.valueOf gives false for anything other than "true" in
            // any letter case.
            case "int": result = Integer.parseInt(attribute); break;
            case "long": result = Long.valueOf(attribute); break;
            case "float": result = Float.valueOf(attribute); break;
            case "double": result = Double.valueOf(attribute); break;
            case "boolean": result = Boolean.valueOf(attribute); break;
            default: throw new XmlPullParserException("Unknown tag: " + tag);
        }
        // Leaves the parser on this element's end tag, which readThisMapXml relies on.
        while (parser.next() != XmlPullParser.END_TAG) {
            // skip whitespace up to the value's end tag
        }
        return result;
    }
}
