/*
 * Hosts a Blockly editor next to a WebView. It supplies the block definitions, the generator
 * script and the toolbox files, and builds a fullscreen layout with back, reset and run controls.
 * It loads a local page into the WebView and binds a MoveInterface object to it as move. Pressing
 * run while the workspace has blocks starts code generation, and the generated code is shown in a
 * toast and then passed as a string to the page's execute function. Page alerts appear as native
 * dialogs that release the script once confirmed, and the workspace lifecycle hooks only log
 * before deferring to the base class.
 */
package com.alsarex.main;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.blockly.android.AbstractBlocklyActivity;
import com.google.blockly.android.codegen.CodeGenerationRequest;

import java.util.Arrays;
import java.util.List;

public class BlocklyActivity extends AbstractBlocklyActivity {



    public Button blockly_reset;
    public ImageView blockly_back;
    public Button blockly_run;
    public WebView mWebview;

    private MListener mListener;
    public MoveInterface moveInterface;



    @Override
    public String getWorkspaceSavePath() {
        return "savefile.xml"; // Save/load workspace to the "savefile.xml" file.
    }

    @Override
    public String getWorkspaceAutosavePath() {
        return "autosavefile.xml"; // Automatically save/load workspace to the "autosavefile.xml" file.
    }

    @Override
    public View onCreateContentView(int parentViewId) {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Inflated without a parent; the controls and WebView below are looked up inside this
        // view, which is returned to the caller at the end.
        View productView = getLayoutInflater().inflate(R.layout.activity_blockly, null);

        mListener = new MListener();

        blockly_back = (ImageView) productView.findViewById(R.id.blockly_back);
        blockly_reset = (Button) productView.findViewById(R.id.blockly_reset);
        blockly_run = (Button) productView.findViewById(R.id.blockly_run);
        mWebview = (WebView) productView.findViewById(R.id.webView);

        blockly_back.setOnClickListener(mListener);
        blockly_reset.setOnClickListener(mListener);
        blockly_run.setOnClickListener(mListener);

        /**
         * 从JavaScript向Java发送信息，需要添加对应的 addJavascriptInterface 接口
         */

        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.setWebChromeClient(new WebChromeClient());

        // setWebContentsDebuggingEnabled exists only from API 19 (KITKAT), hence the version
        // check; remote debugging of the page is for debug builds only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && BuildConfig.DEBUG) {
            WebView.setWebContentsDebuggingEnabled(true);
        }


        mWebview.loadUrl("file:///android_asset/empty.html");
        moveInterface = new MoveInterface(this);
        // Page scripts reach this MoveInterface instance through a global named move; the same
        // instance stays reachable from Java through the public field.
        mWebview.addJavascriptInterface(moveInterface,"move");

        // This client replaces the plain one set above. Returning true tells the WebView the alert
        // is handled here, and the JsResult is confirmed only when the dialog's button is pressed,
        // so the script waits until then.
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BlocklyActivity.this);
                builder.setTitle("Alert");
                builder.setMessage(message);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                        dialog.dismiss();
                    }

                });
                // Not cancelable, so the button is the only way to close the dialog and confirm
                // the result.
                builder.setCancelable(false);
                builder.create().show();
                return true; //注意；必需有返回值
            }});


        return productView;
    }

    /**
     * A single listener serves all three controls and dispatches on the clicked view's id: back
     * finishes the activity, reset clears the workspace through the base class, and run starts
     * code generation.
     */
    public class MListener implements View.OnClickListener {

        private MListener() {}

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.blockly_back:
                    finish();
                    break;
                case R.id.blockly_reset:
                    onClearWorkspace();
                    break;
                case R.id.blockly_run:
                    // Run does nothing while the workspace has no blocks.
                    if (getController().getWorkspace().hasBlocks()) {
                        onRunCode();
                    }
                    break;
            }
        }
    }



    /**
     * Receives the code produced after onRunCode, logs it and shows it in a short toast before
     * handing it to the page.
     */
    public CodeGenerationRequest.CodeGeneratorCallback mCodeGeneratorCallback = new CodeGenerationRequest.CodeGeneratorCallback() {
        @Override
        public void onFinishCodeGeneration(final String code) {
            Log.d("Code", "得到的代码:\n" + code);
            Toast.makeText(getApplicationContext(), code, Toast.LENGTH_SHORT).show();
            // post queues the JavaScript call on the WebView's own thread rather than running it
            // inside the callback.
            mWebview.post(new Runnable() {
                @Override
                public void run() {
                    // The generated code becomes the single argument of the page's execute
                    // function, turned into source text by makeJsString and run through a
                    // javascript: URL in the loaded page.
                    String call = "execute("+JavascriptUtil.makeJsString(code)+")";
                    mWebview.loadUrl("javascript:"+call);
                    Log.d("Code", "执行的代码:\n" + call);
                }
            });

        }
    };


    @Override
    public CodeGenerationRequest.CodeGeneratorCallback getCodeGenerationCallback() {
        return mCodeGeneratorCallback;
    }


    /**
     * Asset paths of the block definitions: six of the library's default sets plus the app's own
     * myblockly.json.
     */
    @Override
    public List<String> getBlockDefinitionsJsonPaths() {
        return Arrays.asList(
                "default/colour_blocks.json",
                "default/logic_blocks.json",
                "default/loop_blocks.json",
                "default/math_blocks.json",
                "default/text_blocks.json",
                "default/variable_blocks.json",
                "myblockly.json" );
    }

    @Override
    public List<String> getGeneratorsJsPaths() {
        // The only generator script, used when run turns the workspace's blocks into code.
        return Arrays.asList(
                "myjavascript.js");
    }

    @Override
    public String getToolboxContentsXmlPath() {
        return "mytoolbox.xml";
    }


    /**
     * This hook and the three below only log their own name, then keep the base class behaviour
     * unchanged.
     */
    @Override
    public void onInitBlankWorkspace() {
        Log.d("tag", "onInitBlankWorkspace: ");
        super.onInitBlankWorkspace();
    }

    @Override
    public void onLoadInitialWorkspace() {
        Log.d("tag", "onLoadInitialWorkspace: ");
        super.onLoadInitialWorkspace();
    }

    @Override
    public void onLoadWorkspace() {
        Log.d("tag", "onLoadWorkspace: ");
        super.onLoadWorkspace();
    }

    @Override
    public void onSaveWorkspace() {
        Log.d("tag", "onSaveWorkspace: ");
        super.onSaveWorkspace();
    }

    /**
     * Answers false for every saved state, so the restore that this check guards is never allowed.
     */
    @Override
    public boolean checkAllowRestoreBlocklyState(Bundle savedInstanceState) {
        return false;
    }

}
