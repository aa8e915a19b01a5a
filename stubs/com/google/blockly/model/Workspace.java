// Stand-in for Blockly for Android's Workspace (not served): the top-level blocks in their order.
package com.google.blockly.model;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class Workspace {
    private final List<Block> mBlocks = new ArrayList<>();

    public boolean hasBlocks() {
        return !mBlocks.isEmpty();
    }

    public void addBlock(Block block) {
        mBlocks.add(block);
    }

    public void clear() {
        mBlocks.clear();
    }

    /** Blockly XML: one {@code <block>} element per top-level block. */
    public String toXml() {
        StringBuilder out = new StringBuilder("<xml xmlns=\"https://developers.google.com/blockly/xml\">");
        for (Block block : mBlocks) block.writeXml(out);
        return out.append("</xml>").toString();
    }

    public String toJson() throws JSONException {
        JSONArray blocks = new JSONArray();
        for (Block block : mBlocks) blocks.put(block.toJson());
        return blocks.toString();
    }
}
