// Stand-in for Blockly for Android's BlocklyController (not served): the block definitions, the workspace and a plain editor (toolbox list, block rows).
package com.google.blockly.android.control;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.blockly.android.ui.WorkspaceHelper;
import com.google.blockly.android.ui.fieldview.BasicIconView;
import com.google.blockly.android.ui.vertical.BlockView;
import com.google.blockly.model.Block;
import com.google.blockly.model.Workspace;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class BlocklyController {
    private final Context mContext;
    private final Map<String, JSONObject> mDefinitions = new HashMap<>();
    private final Workspace mWorkspace = new Workspace();
    private final WorkspaceHelper mHelper = new WorkspaceHelper();
    private final LinearLayout mBlockRows;

    /** Loads the definitions and the toolbox from assets and puts the editor into container. */
    public BlocklyController(Context context, ViewGroup container, List<String> definitionsJsonPaths, String toolboxXmlPath) {
        mContext = context;
        for (String path : definitionsJsonPaths) {
            try (InputStream in = context.getAssets().open(path)) {
                JSONArray definitions = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < definitions.length(); i++) {
                    mDefinitions.put(definitions.getJSONObject(i).getString("type"), definitions.getJSONObject(i));
                }
            } catch (Exception e) {
                throw new IllegalStateException("Block definitions " + path + ": " + e, e);
            }
        }
        LinearLayout toolbox = new LinearLayout(context);
        toolbox.setOrientation(LinearLayout.VERTICAL);
        try (InputStream in = context.getAssets().open(toolboxXmlPath)) {
            // Only category elements at the toolbox root get read here. Blocks placed directly
            // under the root are a toolbox without categories in Blockly, and they get no button
            // in this stub.
            for (Element category : children(parse(in), "category")) {
                toolbox.addView(categoryRow(category));
                for (Element entry : children(category, "block")) {
                    Button button = new Button(context);
                    button.setText(Block.fromXml(entry, mDefinitions).describe());
                    button.setOnClickListener(v -> addBlock(Block.fromXml(entry, mDefinitions)));
                    toolbox.addView(button);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Toolbox " + toolboxXmlPath + ": " + e, e);
        }
        mBlockRows = new LinearLayout(context);
        mBlockRows.setOrientation(LinearLayout.VERTICAL);
        LinearLayout editor = new LinearLayout(context);
        editor.addView(scroll(toolbox), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        editor.addView(scroll(mBlockRows), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        container.addView(editor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public Workspace getWorkspace() {
        return mWorkspace;
    }

    public void resetWorkspace() {
        mWorkspace.clear();
        mBlockRows.removeAllViews();
    }

    public void addBlock(Block block) {
        mWorkspace.addBlock(block);
        mBlockRows.addView(new BlockView(mContext, block, mHelper), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Replaces the workspace with the blocks of a Blockly XML document. */
    public void loadWorkspace(InputStream in) throws Exception {
        List<Block> blocks = new ArrayList<>();
        for (Element element : children(parse(in), "block")) blocks.add(Block.fromXml(element, mDefinitions));
        resetWorkspace();
        for (Block block : blocks) addBlock(block);
    }

    /** A category's colour as an icon, then its name. */
    private LinearLayout categoryRow(Element category) {
        LinearLayout row = new LinearLayout(mContext);
        BasicIconView icon = new BasicIconView(mContext);
        icon.setImageDrawable(new ColorDrawable(BlockView.colorOf(category.getAttribute("colour"), false)));
        int size = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        row.addView(icon, size, size);
        TextView name = new TextView(mContext);
        name.setText(category.getAttribute("name"));
        row.addView(name);
        return row;
    }

    private ScrollView scroll(LinearLayout content) {
        ScrollView scroll = new ScrollView(mContext);
        scroll.addView(content);
        return scroll;
    }

    private static Element parse(InputStream in) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> found = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) found.add((Element) n);
        }
        return found;
    }
}
