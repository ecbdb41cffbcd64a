/*
 * Runs the sign-in screen. It sets the orientation, checks runtime permissions and Google Play
 * services, then either signs the user out or resumes or starts a Google sign-in. A signed-in
 * account must hold the calendar scope before startLogin picks one of three routes from
 * StateStorage: refresh with a stored old token, go straight to MainActivity with a saved token,
 * or log in with the account's ID token. Every screen this activity launches returns its result
 * through onActivityResult, which routes it by request code. isExpiredSession is shared state:
 * while it is true, server logout and device registration are skipped, and the expired-session
 * alert is shown once after sign-out.
 */
package com.dravirio.docentes;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dravirio.docentes.comunication.WsCheckAppVersionAsyncTask;
import com.dravirio.docentes.comunication.WsLoginAsyncTask;
import com.dravirio.docentes.comunication.WsLogoutAsyncTask;
import com.dravirio.docentes.comunication.WsRefreshAsyncTask;
import com.dravirio.docentes.comunication.WsRegisterDeviceAsyncTask;
import com.dravirio.docentes.storage.StateStorage;
import com.dravirio.docentes.util.Email;
import com.dravirio.docentes.util.RuntimePermissionHelper;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import java.io.IOException;

public class LoginActivity extends AppCompatActivity {
    /*Constants*/
    public static final String EXTRA_VALUE_LOGOUT = "extra_value_logout"; /*Constant to send and receive for logout*/
    /**
     * Like EXTRA_VALUE_LOGOUT, only the presence of a string extra under this key counts; its
     * value is never read.
     */
    public static final String EXTRA_VALUE_EXPIRED_SESSION = "extra_value_expired_session";
    /**
     * Request codes let onActivityResult route each returned screen, so they must stay distinct
     * from one another.
     */
    private static final int RC_SIGN_IN = 1111;
    private static final int RC_SIGN_IN_API = 1112;
    private static final int RC_REQUEST_PERMISSION_GMAIL = 1113;
    private static final int REQUEST_ACCOUNT_PICKER = 114;
    private static final int REQUEST_AUTHORIZATION = 116;
    private static final int REQUEST_CODE_DIALOG_REQUIRED_UPDATE_APP = 117;
    private static final int REQUEST_CODE_DIALOG_RECOMMEND_UPDATE_APP = 118;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 115;
    private static final int REQUEST_CODE_GO_TO_PIN = 112;
    private static final int REQUEST_CODE_SIGN_IN = 113;
    /**
     * Used only on the account-picker path, joined with spaces after an "oauth2:" prefix; for
     * example, two scopes A and B become "oauth2:A B".
     */
    private static final String[] SCOPES = {"https://www.googleapis.com/auth/gmail.labels",
            "https://www.googleapis.com/auth/gmail.compose", "https://www.googleapis.com/auth/gmail.insert",
            "https://www.googleapis.com/auth/gmail.modify", "https://www.googleapis.com/auth/gmail.readonly",
            "https://mail.google.com/", "https://www.googleapis.com/auth/calendar"};

    private RuntimePermissionHelper runtimePermissionHelper; /*Helper for the request pf permission*/
    /**
     * Lets showMessagePermission open its alert at most once per activity instance.
     */
    private boolean showMessagePermission = true;

    private Button buttonLogin;
    private ProgressBar loginProgressBar;
    private TextView registerTextView;
    private String accountName;
    private GoogleSignInClient mGoogleSignInClient;
    private Boolean isExpiredSession;
    private Boolean isLogout; /*flag to identify if it will be close session*/
    /**
     * Set by signIn and cleared when RC_SIGN_IN returns. When returning from another activity,
     * onStart runs before onActivityResult, so without this flag onStart would restart the flow
     * over the pending result.
     */
    private boolean isSignInPending = false; /*flag set while the sign-in screen is open*/
    private GoogleAccountCredential googleAccountCredential;
    private Boolean isGooglePlayServiceAvailable;
    /**
     * Default store link for goToMarket; checkAppVersion replaces it with the link the server
     * returns, when there is one.
     */
    private String urlMarket = "market://details?id=com.dravirio.docentes.android"; /*Url of the app to the market*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*Forcing orientation depending of the functionality (tablet or phone)*/
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_login);
        // Logout or login mode is fixed here from the launching intent; startLoginOrLogout reads
        // these flags on each onStart that passes the permission check.
        isLogout = this.getIntent().getStringExtra(EXTRA_VALUE_LOGOUT) != null;
        isExpiredSession = this.getIntent().getStringExtra(EXTRA_VALUE_EXPIRED_SESSION) != null;

        /*back*/
        ImageView backImageView = (ImageView) findViewById(R.id.id_image_view_back_login);
        Glide.with(getApplicationContext())
                .load(R.drawable.back_login)
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.back_login)
                .error(R.drawable.back_login)
                .into(backImageView);

        /*progress*/
        this.loginProgressBar = (ProgressBar) findViewById(R.id.id_progress_bar_login);
        /*Register*/
        this.registerTextView = (TextView) findViewById(R.id.id_text_view_register_login);
        this.registerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSendEmail();
            }
        });

        // Sign-in asks for the calendar and full mail scopes plus an ID token for the web client;
        // startLogin can later send that ID token to the backend through sendLoginWs.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(
                        new Scope("https://www.googleapis.com/auth/calendar"),
                        new Scope("https://mail.google.com/")
                )
                .requestEmail()
                .requestIdToken(getString(R.string.web_client_id))
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        this.buttonLogin = (Button) findViewById(R.id.id_button_login);
        this.buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        Button buttonSignOut = (Button) findViewById(R.id.id_button_logout);
        buttonSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Permissions must be in place before any login work; when checkPermission returns false,
        // onRequestPermissionsResult resumes the flow instead.
        if (!isSignInPending && checkPermission()) {
            startLoginOrLogout();
        }
    }

    private void startLoginOrLogout() {
        // When services are missing, the check itself shows a fix dialog or finishes the activity,
        // so nothing else runs here.
        this.isGooglePlayServiceAvailable = checkGooglePlayServicesAvailable();
        if (this.isGooglePlayServiceAvailable) {
            /*not try to login*/
            if (this.isLogout) {
                // In logout mode the session is cleared even if Google still holds a signed-in
                // account.
                this.buttonLogin.setVisibility(View.VISIBLE);
                this.loginProgressBar.setVisibility(View.GONE);
                signOut();
            } else {
                // Check for existing Google Sign In account, if the user is already signed in
                // the GoogleSignInAccount will be non-null.
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                // A null account, meaning nobody is signed in, makes updateUI show the login
                // button and check the app version.
                updateUI(account, "startLoginOrLogout");
            }
        }
    }


    private void signIn() {
        this.buttonLogin.setVisibility(View.GONE);
        this.loginProgressBar.setVisibility(View.VISIBLE);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Must be set before the sign-in screen opens so that the onStart following its return
        // does not restart the flow.
        this.isSignInPending = true;
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOut() {
        // Sign-out is asynchronous; the listener's work runs only after the Google client has
        // cleared its account.
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Device deregistration must come before sendLogout: it reads the stored
                        // token when its task starts, and sendLogout then clears that token.
                        sendRegisterDeviceWs(false);
                        sendLogout();
                        updateUI(null, "logout complete");

                        // After an expired session the alert is shown here;
                        // showMessageExpiredSession resets the flag so the alert appears once.
                        if (isExpiredSession) {
                            showMessageExpiredSession();
                        }
                    }
                });
        // These run at once, before the sign-out completes.
        this.buttonLogin.setVisibility(View.VISIBLE);
        this.loginProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Required update: accepting opens the store and closes the screen; cancelling also closes
        // it, so an outdated app cannot be used; any other result code keeps the screen open.
        if (requestCode == REQUEST_CODE_DIALOG_REQUIRED_UPDATE_APP) {
            if (resultCode == RESULT_OK) {
                goToMarket();
                finish();
            } else {
                if (resultCode == RESULT_CANCELED) {
                    /*no permitir acceder */
                    finish();
                }
            }
        } else if (requestCode == REQUEST_CODE_DIALOG_RECOMMEND_UPDATE_APP) {
            // Recommended update: only acceptance leaves; any other result keeps the login screen.
            if (resultCode == RESULT_OK) {
                goToMarket();
                finish();
            }
        } else if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            isSignInPending = false;
            // Failures show up only when handleSignInResult reads the result, not here.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }else if(requestCode == REQUEST_ACCOUNT_PICKER){
            // Account-picker result: the chosen name is set on the credential, and tokens are
            // fetched on a background thread because the token calls block.
            if (resultCode == RESULT_OK && data != null) {
                //get the selected account
                Bundle extras = data.getExtras();
                if (extras != null) {
                    this.accountName = extras.getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (this.accountName != null) {
                        googleAccountCredential.setSelectedAccountName(this.accountName);

                        new AsyncTask<Void, Void, String>() {
                            @Override
                            protected String doInBackground(Void... params) {
                                String token = null;

                                try {
                                    // On a recoverable error the consent screen is launched from
                                    // the background thread, and token stays null.
                                    token = googleAccountCredential.getToken();
                                    Log.e("LoginActivity", "token 11 obtained");
                                } catch (UserRecoverableAuthIOException e0) {
                                    Log.e("LoginActivity", "AA00:" + e0.toString());
                                    startActivityForResult(e0.getIntent(), REQUEST_AUTHORIZATION);
                                }catch (UserRecoverableAuthException e0) {
                                    Log.e("LoginActivity", "AA00:" + e0.toString());
                                    startActivityForResult(e0.getIntent(), REQUEST_AUTHORIZATION);
                                } catch (IOException e0) {
                                    Log.e("LoginActivity", "AA0:" + e0.toString());
                                    e0.printStackTrace();
                                } catch (GoogleAuthException e0) {
                                    Log.e("LoginActivity", "AA000:" + e0.toString());
                                    e0.printStackTrace();
                                }

                                try {
                                    // Requests a second token for all SCOPES for the same account;
                                    // its return value is discarded, and failures are only logged.
                                    GoogleAuthUtil.getToken(LoginActivity.this, googleAccountCredential.getSelectedAccountName(), "oauth2:" + TextUtils.join(" ", SCOPES));
                                    Log.e("LoginActivity", "token 22 obtained");
                                } catch (IOException e) {
                                    Log.e("LoginActivity", "AA1:" + e.toString());
                                } catch (UserRecoverableAuthException e) {
                                    Log.e("LoginActivity", "AA2:" + e.toString());
                                } catch (GoogleAuthException e) {
                                    Log.e("LoginActivity", "AA3:" + e.toString());
                                }

                                return token;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                // Runs on the main thread with the token from the first request,
                                // which is null if that request failed.
                                sendLoginWs(accountName, result);
                            }
                        }.execute();
                    }
                }
            }
        } else if (requestCode == REQUEST_GOOGLE_PLAY_SERVICES) {
            // Once Play services are fixed, sign-in starts directly; otherwise the check runs
            // again and either reshows the dialog or finishes.
            if (resultCode == RESULT_OK) {
                signIn();
            } else {
                checkGooglePlayServicesAvailable();
            }
        } else if (requestCode == REQUEST_AUTHORIZATION) {
            // Either result reopens the account picker, so the user picks again after granting or
            // refusing consent.
            if (resultCode == RESULT_OK) {
                singOAuth2();
            } else {
                singOAuth2();
            }
        } else if (requestCode == RC_REQUEST_PERMISSION_GMAIL){
            // Once the calendar scope is granted, updateUI runs again with the same account and
            // now passes the scope check; a refusal leaves the screen as it is.
            if (resultCode == RESULT_OK){
                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
                updateUI(account, "RESULT_CODE PERMISSION");
            }
        }
    }

    private void singOAuth2() {
        // The account chooser's result comes back as REQUEST_ACCOUNT_PICKER.
        Intent intent = googleAccountCredential.newChooseAccountIntent();
        startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException for a failed or cancelled sign-in, which is handled
            // like having no account.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            updateUI(account, "handleSignInResult");
        } catch (ApiException e) {
            updateUI(null, "handleSignInResult error");
        }
    }

    private void updateUI(GoogleSignInAccount account, String from) {
        // With an account, the button is hidden and the flow either asks for the calendar scope
        // (the result returns as RC_REQUEST_PERMISSION_GMAIL) or continues to startLogin.
        if (account != null) {
            this.buttonLogin.setVisibility(View.GONE);
            this.loginProgressBar.setVisibility(View.VISIBLE);


            // Only the calendar scope is tested here; requestPermissions shows a consent screen
            // for it.
            if (!GoogleSignIn.hasPermissions(account, new Scope("https://www.googleapis.com/auth/calendar"))) {
                GoogleSignIn.requestPermissions(
                        LoginActivity.this,
                        RC_REQUEST_PERMISSION_GMAIL,
                        account,
                        new Scope("https://www.googleapis.com/auth/calendar")
                );
            }else {
                startLogin(account);
            }
        } else {
            checkAppVersion();
            this.buttonLogin.setVisibility(View.VISIBLE);
            this.loginProgressBar.setVisibility(View.GONE);
        }
    }

    private void startLogin(GoogleSignInAccount account) {
        // Picks one route from stored state in this order of precedence: old token, current token,
        // fresh login.
        StateStorage storage = StateStorage.getInstance(LoginActivity.this);
        String oldToken = storage.getOldToken();
        String token = storage.getToken();

        // The old token is cleared and saved before the refresh starts, so it is used once; on the
        // next start the flow falls to the token or the ID-token login. Example: with old token X
        // and token Y stored, the refresh gets X and Y is left alone here.
        if (oldToken != null){
            storage.setOldToken(null);
            storage.saveState(LoginActivity.this);
            sendRefreshWs(oldToken, account.getEmail());
        } else if (token != null){
            // A saved token means an active session, so no server call is made before opening the
            // main screen.
            goToMainActivity();
        } else {
            sendLoginWs(account.getEmail(), account.getIdToken());
        }
    }

    private void sendLoginWs(String email, String token) {
        WsLoginAsyncTask task = new WsLoginAsyncTask(getApplicationContext());
        // Success opens the main screen; any error signs out, which clears the stored session
        // data, and shows a toast.
        task.setListener(new WsLoginAsyncTask.OnLoginListener() {
            @Override
            public void onLoginListener() {
                goToMainActivity();
            }

            @Override
            public void onLoginErrorListener(Integer typeError) {
                signOut();
                Toast.makeText(LoginActivity.this, "Error al realizar el login.", Toast.LENGTH_SHORT).show();
            }
        });
        task.execute(email, token);
    }

    /**
     * The task takes the old token first and the email second, the reverse of sendLoginWs.
     */
    private void sendRefreshWs(String oldToken, String email) {
        WsRefreshAsyncTask task = new WsRefreshAsyncTask(getApplicationContext());
        task.setListener(new WsRefreshAsyncTask.OnRefreshListener() {
            @Override
            public void onRefreshListener() {
                goToMainActivity();
            }

            @Override
            public void onRefreshErrorListener(Integer typeError) {
                signOut();
                Toast.makeText(LoginActivity.this, "Error al realizar el login.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onExpiredSession() {
                // Setting the flag first makes signOut skip the server logout and device
                // registration and then show the expired-session alert.
                isExpiredSession = true;
                signOut();
            }
        });
        task.execute(oldToken, email);
    }

    /*Start main activity*/
    private void goToMainActivity() {
        // Registers the device before leaving; the task reads the stored token at this point.
        sendRegisterDeviceWs(true);

        Intent intent = new Intent().setClass(LoginActivity.this, MainActivity.class);
        // CLEAR_TOP removes the activities above an existing MainActivity in the task, and finish
        // removes this screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void sendRegisterDeviceWs(boolean isLogin) {
        // Skipped while the session is expired; isLogin is true after login and false on sign-out.
        if (!isExpiredSession) {
            StateStorage storage = StateStorage.getInstance(getApplicationContext());
            WsRegisterDeviceAsyncTask task = new WsRegisterDeviceAsyncTask(getApplicationContext());
            task.execute(storage.getToken(), isLogin);
        }
    }

    private void sendLogout() {
        // The server logout runs only for a session that has not expired, and its outcome is
        // ignored; local session data is cleared either way. Any exception is printed and
        // swallowed, so signOut still goes on to updateUI.
        try {
            StateStorage storage = StateStorage.getInstance(LoginActivity.this);
            if (!isExpiredSession) {
                WsLogoutAsyncTask task = new WsLogoutAsyncTask(getApplicationContext());
                task.setListener(new WsLogoutAsyncTask.OnLogoutListener() {
                    @Override
                    public void onLogoutListener() {
                    }

                    @Override
                    public void onLogoutErrorListener(Integer typeError) {
                    }
                });
                // The token is read here, before the fields below clear it.
                task.execute(storage.getToken());
            }

            // Resets each session field to null or zero and persists them all in one saveState
            // call.
            storage.setAccountName(null);
            storage.setToken(null);
            storage.setCodeNif(null);
            storage.setIdEmployee(0L);
            storage.setName(null);
            storage.setSurname1(null);
            storage.setSurname2(null);
            storage.setYearCourse(0);
            storage.saveState(LoginActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Checks the permission*/
    private boolean checkPermission() {
        // Below Android 6.0 permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.runtimePermissionHelper = RuntimePermissionHelper.getInstance(this);
            if (this.runtimePermissionHelper.isAllPermissionAvailable()) {
                return true;
            } else {
                // Returning false stops onStart; the user's answer arrives in
                // onRequestPermissionsResult.
                this.runtimePermissionHelper.setActivity(this);
                this.runtimePermissionHelper.askPermissions();
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as from an interrupted request, does nothing. Example: results
        // [GRANTED, DENIED] set isMessage, so the helper asks again for denied permissions; if all
        // are granted, the flow resumes with startLoginOrLogout.
        if (grantResults.length > 0) {
            boolean isMessage = false;
            /*Check if any of the grants were denied*/
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isMessage = true;
                }
            }
            if (isMessage) {
                this.runtimePermissionHelper.setActivity(this);
                this.runtimePermissionHelper.requestPermissionsIfDenied();
            } else {
                startLoginOrLogout();
            }
        }
    }

    private void showMessageExpiredSession(){
        // Cleared before the alert opens, so later sign-outs call the server again and the alert
        // is not repeated.
        this.isExpiredSession = false;

        // The alert is a separate activity configured through extras and made non-cancelable.
        Intent intentTermialSettings = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intentTermialSettings.putExtra("ExtraNameAlertDialogTitle", getString(R.string.login_dialog_expire_session_title));
        intentTermialSettings.putExtra("ExtraNameAlertDialogMessage", getString(R.string.login_dialog_expire_session_message));
        intentTermialSettings.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.login_dialog_expire_session_button_pos));
        intentTermialSettings.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intentTermialSettings);
    }

    private void showMessagePermission() {
        if (this.showMessagePermission) {
            Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
            intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.login_dialog_permission_title));
            intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.login_dialog_permission_message));
            intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.login_dialog_permission_button_pos));
            intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
            startActivity(intent);
            this.showMessagePermission = false;
        }
    }

    private boolean checkGooglePlayServicesAvailable() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = availability.isGooglePlayServicesAvailable(LoginActivity.this);
        // A user-fixable problem shows Google's dialog, whose result returns as
        // REQUEST_GOOGLE_PLAY_SERVICES; any other problem shows a toast and closes the activity.
        // Both cases return false.
        if (connectionStatusCode != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(connectionStatusCode)) {
                Dialog dialog = availability.getErrorDialog(LoginActivity.this, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES);
                dialog.show();
            } else {
                Toast.makeText(this, getString(R.string.login_error_no_google_service), Toast.LENGTH_SHORT).show();
                finish();
            }
            return false;
        }
        return true;
    }

    private void goToSendEmail() {
        // Opens a contact email using the address, subject and body from resources.
        Email.contact(this, getString(R.string.login_email_contact),
                getString(R.string.login_contact_email_subject), getString(R.string.login_contact_email_body));
    }

    /**
     * Asks the server whether this build is current, passing the stored token, which may be null
     * after sign-out.
     */
    private void checkAppVersion()
    {
        /*check if app is the last version*/
        WsCheckAppVersionAsyncTask task = new WsCheckAppVersionAsyncTask(getApplicationContext());
        task.setListener(new WsCheckAppVersionAsyncTask.OnCheckAppVersionListener()
        {
            @Override
            public void onCheckedAppVersionListener(Boolean isUpdated, Boolean isMandatory, String linkGooglePay)
            {
                // Nothing happens when the app is up to date. Otherwise a link from the server,
                // when given, replaces the store URL before either dialog can open the store.
                if(!isUpdated)
                {
                    if(linkGooglePay != null)
                    {
                        urlMarket = linkGooglePay;
                    }

                    /*if it isn't updated the app*/
                    if (isMandatory) //required
                    {
                        /*mandatory*/
                        showDialogUpdateApp(true);
                    }
                    else
                    {
                        /*recommended*/
                        showDialogUpdateApp(false);
                    }
                }
            }

            @Override
            public void onExpiredSession()
            {
                /*to reload session*/
                isExpiredSession = true;
                // An expired token sets the flag, so signOut skips server calls and shows the
                // expired-session alert.
                signOut();
            }

            @Override
            public void onCheckedAppVersionErrorListener(String message)
            {

            }
        });
        task.execute(StateStorage.getInstance(getApplicationContext()).getToken());
    }

    /**
     * Show the dialog to redirect to the market and update the app
     */
    private void showDialogUpdateApp(boolean isRequired)
    {
        // The required dialog has one button, and its result returns as
        // REQUEST_CODE_DIALOG_REQUIRED_UPDATE_APP, where cancelling closes the screen. The
        // recommended dialog adds a negative button, and only acceptance leaves.
        if (isRequired)
        {
            /*show dialog to update the app*/
            Intent intentDialog = new Intent(getApplicationContext(), AlertDialogActivity.class);
            intentDialog.putExtra("ExtraNameAlertDialogTitle", getString(R.string.check_app_dialog_required_update_title));
            intentDialog.putExtra("ExtraNameAlertDialogMessage", getString(R.string.check_app_dialog_required_update_message));
            intentDialog.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.check_app_dialog_required_update_button));
            intentDialog.putExtra("ExtraNameAlertDialogIsCancelable", false);
            startActivityForResult(intentDialog, REQUEST_CODE_DIALOG_REQUIRED_UPDATE_APP);
        }
        else
        {
            /*show dialog to update the app*/
            Intent intentDialog = new Intent(getApplicationContext(), AlertDialogActivity.class);
            intentDialog.putExtra("ExtraNameAlertDialogTitle", getString(R.string.check_app_dialog_recommend_update_title));
            intentDialog.putExtra("ExtraNameAlertDialogMessage", getString(R.string.check_app_dialog_recommend_update_message));
            intentDialog.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.check_app_dialog_recommend_update_button_pos));
            intentDialog.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.check_app_dialog_recommend_update_button_neg));
            intentDialog.putExtra("ExtraNameAlertDialogIsCancelable", false);
            startActivityForResult(intentDialog, REQUEST_CODE_DIALOG_RECOMMEND_UPDATE_APP);
        }
    }

    /**
     * Go to the Google Play to update the app
     */
    private void goToMarket()
    {
        //link new market
        try
        {
            // Opens urlMarket with any app that handles it; if startActivity throws, the exception
            // is printed and a long toast is shown instead.
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(Uri.parse(this.urlMarket));
            startActivity(goToMarket);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (getApplicationContext() != null)
            {
                Toast.makeText(getApplicationContext(), getString(R.string.update_app_no_app_market), Toast.LENGTH_LONG).show();
            }
        }
    }
}
