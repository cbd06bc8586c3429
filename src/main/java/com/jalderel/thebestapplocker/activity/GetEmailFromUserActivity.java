/*
 * Registers the user's email with the server, then opens either the main screen or the clear-data
 * screen. On start it fills the input with an email-shaped account name from AccountManager. The
 * register button checks the text with Utility and, if it is valid, shows a progress dialog and
 * queues a Volley POST with the email, app version, device model, OS release and network country.
 * A worker thread parses the reply, saves the returned unique ID and email in the default
 * SharedPreferences on success, and posts a code to the Handler. The Handler closes the dialog,
 * then either moves on or shows a toast.
 */
package com.jalderel.thebestapplocker.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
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
import com.splunk.mint.Mint;
import com.jalderel.thebestapplocker.R;
import com.jalderel.thebestapplocker.constants.APIConstants;
import com.jalderel.thebestapplocker.singletone.MySingleton;
import com.jalderel.thebestapplocker.utility.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEmailFromUserActivity extends AppCompatActivity{

    private EditText etGetEmailFromUserEmailID;
    private Button btnGetEmailFromUserRegister;
    /**
     * message is written by the error listener and read by the Handler for code 5.
     */
    private String userEmailAddress,message;
    /**
     * Assigned only in addUserEmailID. Handler codes come only from that request's callbacks, so a
     * dialog always exists when the Handler dismisses it.
     */
    private ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        setContentView(R.layout.activity_get_email_from_user);

        // References must be set before the email field is filled in.
        getAllWidgetReference();
        getUserEmailAddress();
        bindWidgetsWithAnEvent();
    }

    private void getAllWidgetReference() {
        etGetEmailFromUserEmailID = (EditText) findViewById(R.id.etGetEmailFromUserEmailID);
        btnGetEmailFromUserRegister = (Button) findViewById(R.id.btnGetEmailFromUserRegister);
    }

    private void bindWidgetsWithAnEvent() {

        btnGetEmailFromUserRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegister();
            }
        });

    }

    private void onRegister() {

        // Only a valid address starts a request; an invalid one shows a toast and leaves the
        // button ready for another try.
        if (Utility.isValidEmailID(etGetEmailFromUserEmailID.getText().toString())) {
            addUserEmailID();
        }
        else{
            Toast.makeText(this, R.string.please_enter_valid_email_id, Toast.LENGTH_LONG).show();
        }

    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // The dialog is dismissed first for every code, including codes that match no branch
            // below.
            dialog.dismiss();

            if (msg.what == 1) {

                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(GetEmailFromUserActivity.this).edit();
                // "once" is set to false only after a successful registration.
                edit.putBoolean("once",false);
                edit.apply();

                // The isFromManageSpace extra sends the user to ClearDataActivity instead of
                // MainActivity. In both cases finish removes this screen from the back stack.
                if (getIntent() != null && getIntent().hasExtra("isFromManageSpace")) {
                    startActivity(new Intent(GetEmailFromUserActivity.this, ClearDataActivity.class));
                }
                else{
                    startActivity(new Intent(GetEmailFromUserActivity.this, MainActivity.class));
                }

                finish();
            }

            else if (msg.what == 2) {
                Toast.makeText(GetEmailFromUserActivity.this, R.string.something_went_wrong_please_try_again, Toast.LENGTH_LONG).show();
            }
            else if (msg.what == 5) {
                Toast.makeText(GetEmailFromUserActivity.this, message, Toast.LENGTH_LONG).show();
            }

            return false;
        }
    });

    private void getUserEmailAddress() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        Account[] accounts = AccountManager.get(this).getAccounts();

        for (Account account : accounts) {

            if(emailPattern.matcher(account.name).matches()){

                userEmailAddress = account.name;
            }
        }

        etGetEmailFromUserEmailID.setText(userEmailAddress);
    }

    private void addUserEmailID() {

        // An indeterminate dialog with an empty title; it stays up until the Handler gets a code.
        dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        StringRequest sr = new StringRequest(Request.Method.POST,
                APIConstants.BASE_URL + "/register",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Thread thread = new Thread(new Runnable() {
                            public void run() {

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    System.out.println("response register :: " + jsonObject);
                                    // getString for the unique ID is called before anything is
                                    // saved. If that key is missing, the JSONException leads to
                                    // code 2 and neither value is stored. On success both values
                                    // are saved with apply before code 1 is posted.
                                    if (jsonObject.get(APIConstants.MESSAGE).equals("Success")){

                                        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(GetEmailFromUserActivity.this).edit();
                                        edit.putString("userUniqueID",jsonObject.getString(APIConstants.UNIQUE_ID));
                                        edit.putString("userEmailID",etGetEmailFromUserEmailID.getText().toString());
                                        edit.apply();
                                        handler.sendEmptyMessage(1);
                                    }
                                    else {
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
                        // Code 5 makes the Handler show message as a toast; codes 1 and 2 do not
                        // use it.
                        handler.sendEmptyMessage(5);
                        if (error instanceof NoConnectionError) {
                            message = getString(R.string.check_your_internet_connection);
                        }
                        else if (error instanceof TimeoutError)  {
                            message = getString(R.string.slow_internet_connection_problem);
                        }
                        else {
                            message = getString(R.string.something_went_wrong_please_try_again);
                        }
                        error.printStackTrace();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The email is read when Volley builds the request, so it is whatever the field
                // holds at that moment.
                params.put(APIConstants.EMAIL, etGetEmailFromUserEmailID.getText().toString());
                params.put(APIConstants.VERSION, Utility.getAppVersion(GetEmailFromUserActivity.this));
                try {
                    params.put(APIConstants.MODEL_NO, Build.MANUFACTURER + " " + Build.MODEL);
                    // The OS release string (for example "8.1.0") is URL-encoded here before it
                    // goes into the form body; the model string is not.
                    params.put(APIConstants.OS, URLEncoder.encode(getAndroidOSVersion(), "UTF-8"));
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                params.put(APIConstants.COUNTRY, getCountry(GetEmailFromUserActivity.this));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();

                params.put(APIConstants.HASH_KEY, Utility.getKeyHash(GetEmailFromUserActivity.this));

                return params;
            }
        };

        // Same policy as the other requests: 90000 ms, one retry, the retry wait growing to 180000
        // ms.
        sr.setRetryPolicy(new DefaultRetryPolicy(90000, 1, 1.0f));
        MySingleton.getInstance(this).addToRequestQueue(sr);
    }

    private String getAndroidOSVersion(){
        return Build.VERSION.RELEASE;
    }

    private String getCountry(Context c) {
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the network country ISO in upper case, for example "us" becomes "US".
        return tm.getNetworkCountryIso().toUpperCase();
    }

}
