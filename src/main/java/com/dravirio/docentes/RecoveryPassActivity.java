/*
 * Shows the password-recovery screen with an email field, a recovery button and a contact link.
 * The recovery button only closes the activity. The contact link passes a contact address, a
 * subject and a body, all taken from string resources, to Email.contact.
 */
package com.dravirio.docentes;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravirio.docentes.util.Email;

public class RecoveryPassActivity extends AppCompatActivity {
    private Button recoveryPassButton;
    private EditText emailEditText;
    private TextView registerTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_pass);

        // The three views are bound once in onCreate, and each listener reaches them through the
        // fields.
        recoveryPassButton = (Button) findViewById(R.id.id_button_recovery_pass);
        emailEditText = (EditText) findViewById(R.id.id_edit_text_email_recovery_pass);
        registerTextView = (TextView) findViewById(R.id.id_text_view_register_recovery_pass);

        registerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSendEmail();
            }
        });

        recoveryPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToRecoveryPass();
            }
        });
    }

    /**
     * Only finishes this activity; the text in emailEditText is not read here.
     */
    private void goToRecoveryPass() {
        finish();
    }

    /**
     * All three arguments come from string resources, so changing the recipient or the message
     * means editing the resources, not this code.
     */
    private void goToSendEmail() {
        Email.contact(this, getString(R.string.login_email_contact), getString(R.string.login_contact_email_subject), getString(R.string.login_contact_email_body));
    }
}
