// Stand-in for Blockly for Android's WorkspaceHelper (not served): finds the block view that holds a view.
package com.google.blockly.android.ui;

import android.view.View;
import android.view.ViewParent;

import com.google.blockly.android.ui.vertical.BlockView;

public class WorkspaceHelper {

    public BlockView getClosestAncestorBlockView(View view) {
        ViewParent parent = view.getParent();
        while (parent != null && !(parent instanceof BlockView)) parent = parent.getParent();
        return (BlockView) parent;
    }
}
