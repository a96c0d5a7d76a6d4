/*
 * Shows a status text beside a progress bar and a tag image from the hd_progressdialog layout. The
 * constructor's text is applied in onCreate. Later changes go through reSetInfor, which posts a
 * message to the handler, so the view update runs on the thread whose looper the handler captured
 * when the dialog was built.
 */
package com.obvifen.paoxiang.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvifen.paoxiang.R;

public class HDProgressDialog extends AlertDialog {
    private String showText;
    private TextView tv;
    private ImageView tag;
    private ProgressBar pb;
    
    public HDProgressDialog(Context context,String showText) {
        super(context);
        this.showText = showText;
        
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hd_progressdialog);
        tv = (TextView) findViewById(R.id.progress_dialog_tv);
        tv.setText(showText);
        tag = (ImageView) findViewById(R.id.progress_dialog_tag);
        pb = (ProgressBar) findViewById(R.id.progress_dialog_pb);
    }
    
    
    public void reSetInfor(String s){
        
        // Message code 0 carries the replacement text as its object.
        Message m = handler.obtainMessage(0, s);
        handler.sendMessage(m);
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread constructing the dialog, so the
     * dialog must be built on a thread that has one.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                String s = (String) msg.obj;
                tv.setText(s);
                break;
            // Code 1 hides only the bar, while code 2 swaps the bar for the tag image; any other
            // code is ignored.
            case 1:
                pb.setVisibility(View.GONE);
                break;
            case 2:
                tag.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }
    };
}
