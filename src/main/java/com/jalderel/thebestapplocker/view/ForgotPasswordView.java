/*
 * Shows a recovery panel over a lock screen and asks a server to send the user's lock credentials
 * to their stored recovery email. The constructor inflates the layout, reads the active lock type
 * and its stored value from default shared preferences, then wires the three buttons. Pressing OK
 * swaps the form for a progress bar and posts a Volley request. Worker-thread parsing and the
 * error listener both report back through a Handler, which fills the shared message field and
 * shows the result panel. Cancel, back and the result OK all call onBack, which asks the parent
 * lock view to remove this view.
 */
package com.jalderel.thebestapplocker.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rey.material.widget.Button;
import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.constants.APIConstants;
import com.jalderel.thebestapplocker.singletone.MySingleton;
import com.jalderel.thebestapplocker.utility.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private View parentView;
    private TextView tvForgotPasswordUserEmailID, tvForgotPasswordEmailSentMessage;
    private Button btnForgotPasswordCancel, btnForgotPasswordOk, btnForgotPasswordEmailSentOk;
    private ProgressBar progressBarForgotPassword;
    private LinearLayout llForgotPasswordMain, llForgotPasswordEmailSent;
    /**
     * currentSelectedLock, userPassword and uniqueID are all filled by getCurrentSelectedLock, and
     * emailID by setInitialData; getParams reads all four when the request is built.
     */
    private String currentSelectedLock, emailID, userPassword, uniqueID;
    /**
     * Written by the error listener or by the handler, then read by the handler when it fills the
     * result text.
     */
    private String message;

    /**
     * parentView must be the lock view matching the active lock type, because onBack casts it to
     * PasswordLockView, PinLockView or PatternLockView.
     */
    public ForgotPasswordView(Context context, View parentView) {
        super(context);
        this.context = context;
        this.parentView = parentView;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.view_forgot_password, this, true);

            getWidgetReferences();

            // Runs before setInitialData because an empty email makes setInitialData call onBack,
            // which branches on currentSelectedLock.
            currentSelectedLock = getCurrentSelectedLock();

            setInitialData();

            bindEventHandler();
        }

    }

    private void getWidgetReferences() {
        tvForgotPasswordUserEmailID = (TextView) findViewById(R.id.tvForgotPasswordUserEmailID);
        tvForgotPasswordEmailSentMessage = (TextView) findViewById(R.id.tvForgotPasswordEmailSentMessage);
        btnForgotPasswordCancel = (Button) findViewById(R.id.btnForgotPasswordCancel);
        btnForgotPasswordOk = (Button) findViewById(R.id.btnForgotPasswordOk);
        btnForgotPasswordEmailSentOk = (Button) findViewById(R.id.btnForgotPasswordEmailSentOk);
        progressBarForgotPassword = (ProgressBar) findViewById(R.id.progressBarForgotPassword);
        llForgotPasswordMain = (LinearLayout) findViewById(R.id.llForgotPasswordMain);
        llForgotPasswordEmailSent = (LinearLayout) findViewById(R.id.llForgotPasswordEmailSent);
    }

    private void bindEventHandler() {
        btnForgotPasswordCancel.setOnClickListener(this);
        btnForgotPasswordOk.setOnClickListener(this);
        btnForgotPasswordEmailSentOk.setOnClickListener(this);
    }

    private void setInitialData() {
        // An unset key yields the empty default, which takes the else branch.
        emailID = PreferenceManager.getDefaultSharedPreferences(context).getString("userEmailID", "");
        if (!emailID.equals("")) {
            tvForgotPasswordUserEmailID.setText(emailID);
        } else {
            // Without an email the parent is asked to remove this view and a toast explains why;
            // the visibility setup below still runs.
            onBack();
            Toast.makeText(context, R.string.please_enter_recovery_email, Toast.LENGTH_LONG).show();
        }
        // Start state: form visible, progress bar and result panel hidden.
        llForgotPasswordMain.setVisibility(VISIBLE);
        progressBarForgotPassword.setVisibility(GONE);
        llForgotPasswordEmailSent.setVisibility(GONE);
    }

    private void onBack() {
        // Each branch casts parentView to the lock view for that type. When no lock preference is
        // enabled, currentSelectedLock is "" and no branch runs, so the view stays on screen.
        if (currentSelectedLock.equals(APIConstants.USER_PASSWORD_LOCK)) {
            ((PasswordLockView) parentView).removeForgotPasswordView();
        } else if (currentSelectedLock.equals(APIConstants.USER_PIN_LOCK)) {
            ((PinLockView) parentView).removeForgotPasswordView();
        } else if (currentSelectedLock.equals(APIConstants.USER_PATTERN_LOCK)) {
            ((PatternLockView) parentView).removeForgotPasswordView();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean value;
        // Back is consumed here so it only closes this panel and never reaches other handlers.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBack();
            value = true;
        } else {
            value = super.dispatchKeyEvent(event);
        }
        return value;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnForgotPasswordCancel:
                onBack();
                break;
            case R.id.btnForgotPasswordOk:
                onForgotPasswordOk();
                break;
            case R.id.btnForgotPasswordEmailSentOk:
                onBack();
                break;
        }
    }

    /**
     * The form is hidden before the request is sent; only handleMessage hides the progress bar
     * again and shows the result panel.
     */
    private void onForgotPasswordOk() {
        llForgotPasswordMain.setVisibility(GONE);
        progressBarForgotPassword.setVisibility(VISIBLE);
        sendPasswordData();
    }

    /**
     * Lock types are checked in a fixed order: pattern, then PIN, then pass code. If both pattern
     * and PIN are enabled, the type is the pattern lock and userPassword comes from "pString". The
     * method also loads uniqueID as a side effect.
     */
    private String getCurrentSelectedLock() {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        uniqueID = appPrefs.getString("userUniqueID", "");
        String currentLock = "";
        if (appPrefs.getBoolean("enablepatternsecurity", false)) {
            userPassword = appPrefs.getString("pString", "");
            currentLock = APIConstants.USER_PATTERN_LOCK;
        } else if (appPrefs.getBoolean("enablepinsecurity", false)) {
            userPassword = appPrefs.getString("pinbasedsecuritycode", "");
            currentLock = APIConstants.USER_PIN_LOCK;
        } else if (appPrefs.getBoolean("Pass code security", false)) {
            userPassword = appPrefs.getString("Enter pass code", "");
            currentLock = APIConstants.USER_PASSWORD_LOCK;
        }
        return currentLock;
    }

    /**
     * Builds a POST to the forgot_password endpoint. Success and error paths both end in a handler
     * message that sets the result text.
     */
    private void sendPasswordData() {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, APIConstants.BASE_URL_IN + "/forgot_password",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // Parsing runs on a new thread, which must not touch views, so the outcome
                        // goes back through the handler.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // JSONObject.get throws JSONException when the message key is
                                    // absent, so a reply without it lands in the catch and counts
                                    // as failure (what 2).
                                    if (jsonObject.get(APIConstants.MESSAGE).equals("Success")) {
                                        handler.sendEmptyMessage(1);
                                    } else {
                                        handler.sendEmptyMessage(2);
                                    }
                                } catch (JSONException | NullPointerException e) {
                                    handler.sendEmptyMessage(2);
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // sendEmptyMessage only queues the message; handleMessage ignores what 5
                        // when choosing text, so it shows whichever message this callback stores
                        // below.
                        handler.sendEmptyMessage(5);
                        if (error instanceof NoConnectionError) {
                            message = context.getString(R.string.check_your_internet_connection);
                        } else if (error instanceof TimeoutError) {
                            message = context.getString(R.string.slow_internet_connection_problem);
                        } else {
                            message = context.getString(R.string.something_went_wrong_please_try_again);
                        }
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields come from the instance fields set in the constructor: the recovery
                // email, the lock type, the stored lock value and the unique ID.
                Map<String, String> params = new HashMap<>();
                params.put(APIConstants.EMAIL, emailID);
                params.put(APIConstants.TYPE, currentSelectedLock);
                params.put(APIConstants.VALUE, userPassword);
                params.put(APIConstants.UNIQUE_ID, uniqueID);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The key hash header comes from Utility.getKeyHash on every request, because
                // Volley calls getHeaders when it sends.
                params.put(APIConstants.HASH_KEY, Utility.getKeyHash(context));
                return params;
            }
        };

        // Retry once, with a 90 second timeout
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1f));

        //Adding request to the queue
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * The Handler is bound to the looper of the thread that constructs this view, so handleMessage
     * runs there. what 1 sets the success text and what 2 sets the retry text. Any other value
     * keeps the text already stored in message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                message = context.getString(R.string.email_sent_successfully);
            } else if (msg.what == 2) {
                message = context.getString(R.string.please_try_again);
            }
            // The form stays hidden, so the result panel's OK, which calls onBack, is the only way
            // forward from here.
            tvForgotPasswordEmailSentMessage.setText(message);
            progressBarForgotPassword.setVisibility(GONE);
            llForgotPasswordEmailSent.setVisibility(VISIBLE);
            // Returning false lets Handler.handleMessage run as well after this callback.
            return false;
        }
    });

}
