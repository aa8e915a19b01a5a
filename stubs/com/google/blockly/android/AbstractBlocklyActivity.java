// Stand-in for Blockly for Android's AbstractBlocklyActivity (not served): runs the subclass's hooks, hosts the plain editor, saves/loads the workspace and generates its code.
package com.google.blockly.android;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.blockly.android.codegen.CodeGenerationRequest;
import com.google.blockly.android.control.BlocklyController;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public abstract class AbstractBlocklyActivity extends AppCompatActivity {
    private static final String TAG = "BlocklyActivity";
    private BlocklyController mController;

    /**
     * Puts the subclass's content view in place, loads the block definitions and the toolbox into
     * the editor, which goes into the content's view with id "blockly_workspace", then restores
     * the autosaved workspace if allowed, else loads the initial one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(View.generateViewId());
        setContentView(root);
        root.addView(onCreateContentView(root.getId()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup editor = root.findViewById(getResources().getIdentifier("blockly_workspace", "id", getPackageName()));
        mController = new BlocklyController(this, editor, getBlockDefinitionsJsonPaths(), getToolboxContentsXmlPath());
        if (!(checkAllowRestoreBlocklyState(savedInstanceState) && load(getWorkspaceAutosavePath()))) {
            onLoadInitialWorkspace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        save(getWorkspaceAutosavePath());
    }

    public final BlocklyController getController() {
        return mController;
    }

    protected abstract View onCreateContentView(int containerId);

    protected abstract String getWorkspaceSavePath();

    protected abstract String getWorkspaceAutosavePath();

    protected abstract CodeGenerationRequest.CodeGeneratorCallback getCodeGenerationCallback();

    protected abstract List<String> getBlockDefinitionsJsonPaths();

    protected abstract List<String> getGeneratorsJsPaths();

    protected abstract String getToolboxContentsXmlPath();

    protected boolean checkAllowRestoreBlocklyState(Bundle savedInstanceState) {
        return true;
    }

    protected void onLoadInitialWorkspace() {
        onInitBlankWorkspace();
    }

    /** Called with an empty workspace, to put starting blocks in; none by default. */
    protected void onInitBlankWorkspace() {
    }

    protected void onClearWorkspace() {
        mController.resetWorkspace();
        onInitBlankWorkspace();
    }

    protected void onSaveWorkspace() {
        save(getWorkspaceSavePath());
    }

    protected void onLoadWorkspace() {
        load(getWorkspaceSavePath());
    }

    /** Generates the workspace's code and hands it to getCodeGenerationCallback() on this (the main) thread. */
    protected void onRunCode() {
        try {
            new CodeGenerationRequest(mController.getWorkspace().toJson(), getGeneratorsJsPaths(), getCodeGenerationCallback())
                    .run(getAssets());
        } catch (org.json.JSONException e) {
            Log.e(TAG, "code generation failed", e);
        }
    }

    private void save(String path) {
        try (OutputStream out = openFileOutput(path, MODE_PRIVATE)) {
            out.write(mController.getWorkspace().toXml().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "saving " + path + " failed", e);
        }
    }

    private boolean load(String path) {
        try (InputStream in = openFileInput(path)) {
            mController.loadWorkspace(in);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "loading " + path + " failed: " + e);
            return false;
        }
    }
}
