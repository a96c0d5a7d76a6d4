/*
 * Shows a message with one acknowledging button from the alartdialog_single layout. The
 * constructor stores the message and listener and disables the back key and outside touches.
 * onCreate binds the views, applies okText when it is non-empty, and makes the button dismiss the
 * dialog before passing the click on.
 */
package com.obvifen.paoxiang.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvifen.paoxiang.R;

public class HDAlertDialogWithSingleButton extends AlertDialog {
    private String message;
    private TextView showContent;
    private Button ok;
    private View.OnClickListener okListener;
    private String okText;

    public HDAlertDialogWithSingleButton(Context context, String message, View.OnClickListener okListener) {
        super(context);
        this.message = message;
        this.okListener = okListener;
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alartdialog_single);

        showContent = (TextView) findViewById(R.id.showContent);
        ok = (Button) findViewById(R.id.ok);

        showContent.setText(message);
        
        // When okText is null or empty, the button keeps the label defined in the layout.
        if(!TextUtils.isEmpty(okText)){
            setOKButton(okText);
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HDAlertDialogWithSingleButton.this.dismiss();
                okListener.onClick(v);
            }

        });
    }
    
    
    /**
     * Writes directly to the button found in onCreate, so the new label only takes effect on a
     * created dialog.
     */
    public void setOKButton(String okText){
        ok.setText(okText);
    }
    
}
