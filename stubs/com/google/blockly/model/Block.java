// Stand-in for Blockly for Android's Block (not served): a block's type, field values and the blocks in its value inputs.
package com.google.blockly.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Block {
    public static final Pattern ARG = Pattern.compile("%(\\d+)");

    public final String type;
    /** The JSON definition: message0 with %1.. for the entries of args0, colour. */
    public final JSONObject definition;
    public final Map<String, String> fields = new LinkedHashMap<>();
    public final Map<String, Block> inputs = new LinkedHashMap<>();
    private final boolean mShadow;

    public Block(String type, JSONObject definition, boolean shadow) {
        this.type = type;
        this.definition = definition;
        mShadow = shadow;
        JSONArray args = definition.optJSONArray("args0");
        for (int i = 0; args != null && i < args.length(); i++) {
            JSONObject arg = args.optJSONObject(i);
            String argType = arg.optString("type");
            if (argType.equals("field_dropdown")) {
                fields.put(arg.optString("name"), arg.optJSONArray("options").optJSONArray(0).optString(1));
            } else if (argType.startsWith("field_")) {
                fields.put(arg.optString("name"), arg.optString(argType.equals("field_colour") ? "colour"
                        : argType.equals("field_number") ? "value" : "text"));
            }
        }
    }

    public boolean isShadow() {
        return mShadow;
    }

    /** Reads a {@code <block>} or {@code <shadow>} element of Blockly XML. */
    public static Block fromXml(Element element, Map<String, JSONObject> definitions) {
        String type = element.getAttribute("type");
        if (!definitions.containsKey(type)) {
            throw new IllegalStateException("No definition for block type " + type);
        }
        Block block = new Block(type, definitions.get(type), element.getTagName().equals("shadow"));
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element child = (Element) n;
            // Only field and value children are read, so next, statement and mutation elements are
            // dropped. Blockly connects next and statement blocks and applies mutations.
            if (child.getTagName().equals("field")) {
                block.fields.put(child.getAttribute("name"), child.getTextContent());
            } else if (child.getTagName().equals("value")) {
                for (Node c = child.getFirstChild(); c != null; c = c.getNextSibling()) {
                    // Each element inside a value overwrites the previous one under the input's
                    // name, so only the later element is kept. When a value holds both a shadow
                    // and a block, Blockly instead keeps the shadow beneath the connected block.
                    if (c instanceof Element) block.inputs.put(child.getAttribute("name"), fromXml((Element) c, definitions));
                }
            }
        }
        return block;
    }

    public void writeXml(StringBuilder out) {
        String tag = mShadow ? "shadow" : "block";
        out.append('<').append(tag).append(" type=\"").append(escape(type)).append("\">");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            out.append("<field name=\"").append(escape(field.getKey())).append("\">")
                    .append(escape(field.getValue())).append("</field>");
        }
        for (Map.Entry<String, Block> input : inputs.entrySet()) {
            out.append("<value name=\"").append(escape(input.getKey())).append("\">");
            input.getValue().writeXml(out);
            out.append("</value>");
        }
        out.append("</").append(tag).append('>');
    }

    /** The block as the code generator reads it: type, fields and inputs. */
    public JSONObject toJson() throws JSONException {
        JSONObject inputJson = new JSONObject();
        for (Map.Entry<String, Block> input : inputs.entrySet()) {
            inputJson.put(input.getKey(), input.getValue().toJson());
        }
        return new JSONObject().put("type", type).put("fields", new JSONObject(fields)).put("inputs", inputJson);
    }

    /** message0 with each %n replaced by its field's label or its input block's text. */
    public String describe() {
        Matcher m = ARG.matcher(definition.optString("message0"));
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            JSONObject arg = definition.optJSONArray("args0").optJSONObject(Integer.parseInt(m.group(1)) - 1);
            String name = arg.optString("name");
            String text = inputs.containsKey(name) ? inputs.get(name).describe() : fields.containsKey(name) ? fields.get(name) : "";
            JSONArray options = arg.optJSONArray("options");
            for (int i = 0; options != null && i < options.length(); i++) {
                if (options.optJSONArray(i).optString(1).equals(text)) text = options.optJSONArray(i).optString(0);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(text));
        }
        m.appendTail(out);
        return out.toString().trim();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
