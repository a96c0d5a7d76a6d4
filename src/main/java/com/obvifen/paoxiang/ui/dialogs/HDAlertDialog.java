/*
 * Shows a confirm-style dialog with a message and two buttons, built from the alartdialog layout.
 * Each constructor stores the message and the two click listeners, and the longer one also stores
 * custom button labels. Each constructor also disables the back key and outside touches, so only
 * the buttons close the dialog. onCreate binds the views, applies any non-empty labels through the
 * setters, and wires each button to dismiss the dialog before forwarding the click to the matching
 * caller listener.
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

public class HDAlertDialog extends AlertDialog {
    private String message;
    private TextView showContent;
    private Button ok;
    private Button cancel;
    private View.OnClickListener okListener;
    private View.OnClickListener cancleListener;
    private String okText;
    private String cancelText;
 
    public HDAlertDialog(Context context, String message, View.OnClickListener okListener, View.OnClickListener cancleListener) {
        super(context);
        this.message = message;
        this.okListener = okListener;
        this.cancleListener = cancleListener;
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }
 
    /**
     * Works like the first constructor but also keeps the button labels. A null or empty label
     * leaves the text defined in the layout.
     */
    public HDAlertDialog(Context context, String message, View.OnClickListener okListener, View.OnClickListener cancleListener,String okText,String cancelText) {
        super(context);
        this.message = message;
        this.okListener = okListener;
        this.cancleListener = cancleListener;
        this.okText = okText;
        this.cancelText = cancelText;
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alartdialog);

        showContent = (TextView) findViewById(R.id.showContent);
        ok = (Button) findViewById(R.id.ok);
        cancel = (Button) findViewById(R.id.cancel);

        showContent.setText(message);
        
        // Labels are applied only after the buttons are found above, because the setters write
        // straight to those views.
        if(!TextUtils.isEmpty(okText)){
            setOKButton(okText);
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the caller's listener runs, and that listener
                // receives the clicked button as v.
                HDAlertDialog.this.dismiss();
                okListener.onClick(v);
            }

        });
        if(!TextUtils.isEmpty(cancelText)){
            setCancleButton(cancelText);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HDAlertDialog.this.dismiss();
                cancleListener.onClick(v);
            }
        });
    }
    
    
    public void setOKButton(String okText){
        ok.setText(okText);
    }
    
    public void setCancleButton(String cancelText){
        cancel.setText(cancelText);
    }
 
}
