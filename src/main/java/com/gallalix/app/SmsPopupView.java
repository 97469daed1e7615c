package com.gallalix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallalix.common.TexterConstants;
import com.gallalix.common.TexterNotification;
import com.gallalix.messenger.SmsMessageSender;
import com.gallalix.messenger.SmsMmsMessage;

/**
 * Popup for an incoming SMS: the sender and the text, a quick reply, a full reply and close.
 * It is filled from the extras of SmsMmsMessage.getPopupIntent().
 */
public class SmsPopupView extends Activity {

    // True only between onResume and onPause
    private static boolean sPopupVisible = false;

    private TextView mFrom;
    private TextView mMessageText;
    private EditText mReplyText;
    private String mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);

        mFrom = (TextView) findViewById(R.id.popupMessageFrom);
        mMessageText = (TextView) findViewById(R.id.popupMessageText);
        mReplyText = (EditText) findViewById(R.id.popupreplyText);

        findViewById(R.id.popupSend).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendQuickReply();
            }
        });
        findViewById(R.id.popupReply).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the compose screen addressed to the sender
                Intent intent = new Intent(SmsPopupView.this, NewMessage.class);
                intent.putExtra("recepients", mAddress);
                intent.putExtra("mode", TexterConstants.NEW_MESSAGE_CONVERSTATION);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.popupClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        showMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A newer message replaces the one shown
        setIntent(intent);
        showMessage(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sPopupVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        sPopupVisible = false;
    }

    public static boolean isPopupVisible() {
        return sPopupVisible;
    }

    private void showMessage(Intent intent) {
        mAddress = intent.getStringExtra(SmsMmsMessage.EXTRA_ADDRESS);
        mFrom.setText(intent.getStringExtra(SmsMmsMessage.EXTRA_CONTACT_NAME));
        mMessageText.setText(intent.getStringExtra(SmsMmsMessage.EXTRA_BODY));
        mReplyText.setText("");
        Log.v("Texter", "Popup for message from " + mAddress);
    }

    private void sendQuickReply() {
        String text = mReplyText.getText().toString();
        // An empty reply sends nothing and leaves the popup open
        if (text.trim().length() == 0) return;

        new SmsMessageSender(new String[] { mAddress }, text, new long[] { 0 },
                new long[] { 0 }).sendMessage();
        TexterNotification.showToast(this, R.string.quickreply_sent_toast);
        finish();
    }
}
