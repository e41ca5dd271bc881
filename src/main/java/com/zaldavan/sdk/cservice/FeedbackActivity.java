/*
 * The feedback screen that feedback, showQuestion and showQuestionWithParameter open: subject,
 * description and contact fields, a CustomPaintView that adds an image from the picker, and a send
 * button that hands them, with the area, server and role id the game gave, to the server.
 */
package com.zaldavan.sdk.cservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.business.RequestCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects subject, description and contact from the user, plus the image URIs chosen one at a
 * time in the system picker. On send, these go through CServiceSdk.sendQuestion together with any
 * non-null area, server and role id from the opening intent. It shows a Toast with the reason on
 * failure, and on success shows a Toast and closes.
 */
public class FeedbackActivity extends Activity {
    private static final int PICK_IMAGE = 1;
    /**
     * Grows with each pick and is never cleared, so picking the same image twice sends it twice.
     */
    private final List<String> mImages = new ArrayList<>();
    private EditText mSubject, mDescription, mContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_activity_feedback);
        // The screen draws under a translucent status bar; StatusBarView keeps that strip free.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        findViewById(R.id.cs_status_bar).setVisibility(View.VISIBLE);
        mSubject = findViewById(R.id.cs_subject);
        mDescription = findViewById(R.id.cs_description);
        mContact = findViewById(R.id.cs_contact);
        findViewById(R.id.cs_add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's answer comes back to onActivityResult, matched by PICK_IMAGE.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            }
        });
        findViewById(R.id.cs_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result adds nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && null != data && null != data.getData()) {
            // The content URI string contains "://", so CServiceSdk reads it through the content
            // resolver.
            mImages.add(data.getData().toString());
        }
    }

    private void send() {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("subject", mSubject.getText().toString());
        fields.put("description", mDescription.getText().toString());
        fields.put("contact", mContact.getText().toString());
        // Extras are sent only when the game supplied them. feedback and showQuestion supply none.
        for (String key : new String[]{CServiceSdk.EXTRA_AREA, CServiceSdk.EXTRA_SERVER, CServiceSdk.EXTRA_ROLE_ID}) {
            if (null != getIntent().getStringExtra(key)) {
                fields.put(key, getIntent().getStringExtra(key));
            }
        }
        // The list is copied, so images picked while the request is running are not part of this
        // question.
        CServiceSdk.sendQuestion(getApplicationContext(), fields, new ArrayList<>(mImages), new RequestCallback() {
            @Override
            public void onFail(String msg, int code) {
                // msg is the server's "msg", or the exception text when the request could not
                // complete.
                Toast.makeText(FeedbackActivity.this, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Object data) {
                Toast.makeText(FeedbackActivity.this, R.string.cs_sent, Toast.LENGTH_SHORT).show();
                // The screen closes only on success, so after a failure the typed text and the
                // chosen images stay for another try.
                finish();
            }
        });
    }
}
