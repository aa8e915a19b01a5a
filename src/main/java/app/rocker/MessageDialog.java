/*
 * Shows one message, taken from a string resource, in the messageText view of
 * ResLayout.dialogMessage over a transparent window. setMessageResId must be called before the
 * dialog is first shown, because onCreate reads message only once.
 */
package app.rocker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.res.ResId;
import app.res.ResLayout;

import com.valdelix.baselibrary.utils.ByteUtils;

public class MessageDialog extends Dialog {
    public MessageDialog(Context context) {
        super(context);
    }

    public String message;

    public TextView messageView;

    /***
     * set notification content
     */
    public void setMessageResId(int resourceId) {
        this.message = getContext().getString(resourceId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResLayout.dialogMessage);
        // A fully transparent window, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageView = this.findViewById(ResId.messageText);
        // When ByteUtils.isCharSequenceEmpty reports the message empty, the view is set to GONE so
        // it takes no space in the layout.
        if (ByteUtils.isCharSequenceEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }
}
