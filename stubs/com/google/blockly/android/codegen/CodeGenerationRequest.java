// Stand-in for Blockly for Android's CodeGenerationRequest (not served): runs the app's generator scripts in Rhino over the workspace's blocks.
package com.google.blockly.android.codegen;

import android.content.res.AssetManager;
import android.util.Log;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class CodeGenerationRequest {

    public interface CodeGeneratorCallback {
        void onFinishCodeGeneration(String generatedCode);
    }

    /**
     * What the generator scripts build on: Blockly.JavaScript with operator precedences, the
     * block objects they read, and the walk from blocks to code. A generator returns a statement's
     * code, or [code, precedence] for a value.
     */
    private static final String CORE = """
            var Blockly = {JavaScript: {ORDER_ATOMIC: 0, ORDER_UNARY_NEGATION: 4, ORDER_MULTIPLICATION: 5,
                ORDER_DIVISION: 5, ORDER_ADDITION: 6, ORDER_SUBTRACTION: 6, ORDER_NONE: 99}};
            Blockly.JavaScript.quote_ = function(text) { return JSON.stringify(String(text)); };
            Blockly.JavaScript.blockToCode = function(block) {
              if (typeof this[block.type] != 'function') throw Error('No generator for block type ' + block.type);
              return this[block.type].call(this, block);
            };
            Blockly.JavaScript.valueToCode = function(block, name, outerOrder) {
              var target = block.getInputTargetBlock(name);
              if (!target) return '';
              var tuple = this.blockToCode(target), inner = tuple[1];
              var parens = inner >= outerOrder && !(inner == outerOrder && (inner == 0 || inner == 99));
              return parens ? '(' + tuple[0] + ')' : tuple[0];
            };
            Blockly.Block = function(data) {
              this.type = data.type;
              this.getFieldValue = function(name) { return data.fields[name]; };
              this.getInputTargetBlock = function(name) { return data.inputs[name] ? new Blockly.Block(data.inputs[name]) : null; };
            };
            Blockly.JavaScript.workspaceToCode = function(blocks) {
              var code = '';
              for (var i = 0; i < blocks.length; i++) {
                var line = this.blockToCode(new Blockly.Block(blocks[i]));
                code += Array.isArray(line) ? line[0] + ';\\n' : line;
              }
              return code;
            };
            """;

    private final String mBlocksJson;
    private final List<String> mGeneratorsJsPaths;
    private final CodeGeneratorCallback mCallback;

    public CodeGenerationRequest(String blocksJson, List<String> generatorsJsPaths, CodeGeneratorCallback callback) {
        mBlocksJson = blocksJson;
        mGeneratorsJsPaths = generatorsJsPaths;
        mCallback = callback;
    }

    /** Generates the code on the calling thread and hands it to the callback there. */
    public void run(AssetManager assets) {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1); // interpreted: no class generation, so it runs on a device too
            cx.setLanguageVersion(Context.VERSION_ES6);
            Scriptable scope = cx.initStandardObjects();
            cx.evaluateString(scope, CORE, "blockly", 1, null);
            for (String path : mGeneratorsJsPaths) {
                try (InputStream in = assets.open(path)) {
                    cx.evaluateString(scope, new String(in.readAllBytes(), StandardCharsets.UTF_8), path, 1, null);
                }
            }
            scope.put("workspaceJson", scope, mBlocksJson);
            Object code = cx.evaluateString(scope, "Blockly.JavaScript.workspaceToCode(JSON.parse(workspaceJson))", "run", 1, null);
            mCallback.onFinishCodeGeneration(Context.toString(code));
        } catch (IOException | RhinoException e) {
            Log.e("CodeGenerationRequest", "code generation failed", e);
        } finally {
            Context.exit();
        }
    }
}
