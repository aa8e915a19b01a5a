// Stand-in for Blockly for Android's vertical BlockView (not served): one row with a block's labels, field editors and input blocks.
package com.google.blockly.android.ui.vertical;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.google.blockly.android.ui.WorkspaceHelper;
import com.google.blockly.model.Block;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import app.model.ObservableColorModel;
import app.ui.colorpicker.SpinnerItemAdapter;

public class BlockView extends LinearLayout {
    private final Block mBlock;
    private final int mColor;

    public BlockView(Context context, Block block, WorkspaceHelper helper) {
        super(context);
        mBlock = block;
        mColor = colorOf(block.definition.optString("colour"), block.isShadow());
        setBackgroundColor(mColor);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        String message = block.definition.optString("message0");
        Matcher m = Block.ARG.matcher(message);
        int start = 0;
        while (m.find()) {
            addLabel(message.substring(start, m.start()));
            View editor = editorFor(block.definition.optJSONArray("args0").optJSONObject(Integer.parseInt(m.group(1)) - 1), helper);
            if (editor != null) addView(editor);
            start = m.end();
        }
        addLabel(message.substring(start));
    }

    public Block getBlock() {
        return mBlock;
    }

    /** The block's colour, to tint the parts drawn on it. */
    public ColorFilter getColorFilter() {
        return new PorterDuffColorFilter(mColor, PorterDuff.Mode.MULTIPLY);
    }

    /** A hue (0..360) as Blockly gives it, or "#rrggbb"; shadow blocks are lighter. */
    public static int colorOf(String colour, boolean light) {
        if (colour.startsWith("#")) return Color.parseColor(colour);
        float hue = colour.isEmpty() ? 0 : Float.parseFloat(colour);
        return Color.HSVToColor(new float[]{hue, light ? 0.2f : 0.45f, light ? 0.95f : 0.65f});
    }

    private void addLabel(String text) {
        if (text.trim().isEmpty()) return;
        TextView label = new TextView(getContext());
        label.setText(text.trim());
        label.setTextColor(mBlock.isShadow() ? Color.BLACK : Color.WHITE);
        addView(label);
    }

    private View editorFor(JSONObject arg, WorkspaceHelper helper) {
        final String name = arg.optString("name");
        final Context context = getContext();
        switch (arg.optString("type")) {
            case "input_value":
                Block child = mBlock.inputs.get(name);
                // An empty value input shows nothing here, while Blockly for Android draws an open
                // input slot for it.
                return child == null ? null : new BlockView(context, child, helper);
            case "field_colour":
                FieldColorView colorView = new FieldColorView(context, null);
                ObservableColorModel model = new ObservableColorModel(name, Color.parseColor(mBlock.fields.get(name)));
                model.registerObserver((changed, key, value) -> mBlock.fields.put(key, value));
                colorView.setField(model);
                colorView.setWorkspaceHelper(helper);
                return colorView;
            case "field_dropdown":
                final JSONArray options = arg.optJSONArray("options");
                List<String> labels = new ArrayList<>();
                int selected = 0;
                for (int i = 0; i < options.length(); i++) {
                    labels.add(options.optJSONArray(i).optString(0));
                    if (options.optJSONArray(i).optString(1).equals(mBlock.fields.get(name))) selected = i;
                }
                AppCompatSpinner spinner = new AppCompatSpinner(context);
                spinner.setAdapter(new SpinnerItemAdapter<>(context, android.R.layout.simple_spinner_item, labels, spinner));
                spinner.setSelection(selected);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        mBlock.fields.put(name, options.optJSONArray(position).optString(1));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                return spinner;
            // Every other arg type ends up here as a plain text box, such as field_checkbox,
            // field_variable, input_dummy or input_statement. Blockly for Android instead gives
            // checkbox and variable fields their own views and draws statement inputs as nested
            // block stacks.
            default: // field_input, field_number
                EditText text = new EditText(context);
                text.setText(mBlock.fields.get(name));
                if (arg.optString("type").equals("field_number")) {
                    text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                text.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mBlock.fields.put(name, s.toString());
                    }
                });
                return text;
        }
    }
}
