/*
 * Lets a user request a password reset by entering a phone number or an email address. onClick
 * validates the input with validateAccount, and if it passes, sendPasswordRequest runs the
 * password-find request on a new thread. That thread stores the reply in findResponse and posts
 * message 0 from a finally block, and handleActionMessage turns findResponse into a success or
 * failure toast. Back, from the button or the back key, returns from the second panel to the
 * first, or otherwise closes the screen.
 */
package com.pridanor.together.activity;

import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.PasswordFindResponse;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.utils.DeviceHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText accountInput = null;
    private LinearLayout firstPanel = null;
    private LinearLayout secondPanel = null;
    private Button sendButton = null;
    private TextView sendTextView = null;
    private TextView sendMailTextView = null;
    private ImageView logoView = null;

    /**
     * Written by the request thread and read by handleActionMessage; null means there is no usable
     * reply.
     */
    private PasswordFindResponse findResponse = null;

    /**
     * Accepts digits only, or a string that contains '@' and also passes CommonUtils.isEmail;
     * anything else shows a toast and returns false. For example, "12345" passes at the regex,
     * "abc" fails the '@' check and "a@" goes on to the isEmail check.
     */
    private boolean validateAccount()
    {
        try
        {
            String account = accountInput.getText().toString().trim();
            if ("".equals(account) || account == null)
            {
                Toast.makeText(this, R.string.account_not_null, Toast.LENGTH_SHORT).show();
                return false;
            }
            // The pattern also matches an empty string, which is why blank input has to be
            // rejected first.
            Pattern pattern = Pattern.compile("^[0-9]*$");
            Matcher matcher = pattern.matcher(account);
            if (!matcher.matches() && !account.contains("@"))
            {
                Toast.makeText(this, R.string.account_format_error, Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!matcher.matches() && !CommonUtils.isEmail(account))
            {
                Toast.makeText(this, R.string.edit_email_error, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs the passwordFind request on a new thread so the caller returns at once; the account is
     * read from the input field when the thread runs.
     */
    public void sendPasswordRequest()
    {
        new Thread(){
            @Override
            public void run()
            {
                try
                {
                    super.run();
                    Device device = new Device();
                    DeviceHelper.fillDeviceInfo(FindPasswordActivity.this, device);
                    try
                    {
                        // On ApiException this assignment is skipped and findResponse is cleared,
                        // so an earlier value is not reported again.
                        findResponse = RequestFactory.passwordFind(accountInput.getText().toString().trim(), device);
                    }
                    catch (ApiException e)
                    {
                        findResponse = null;
                        e.printStackTrace();
                    }
                    finally
                    {
                        // Because this runs in finally, a reply, an ApiException and an unchecked
                        // exception from passwordFind each lead to exactly one message.
                        messageHandler.sendEmptyMessage(0);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected boolean handleActionMessage(Message msg) {
        try
        {
            // A null response, left after an ApiException, gives the same failure toast as an
            // unsuccessful reply.
            if (findResponse != null && findResponse.isSuccess())
            {
                Toast.makeText(this, R.string.email_send_ok, Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(this, R.string.email_send_failed, Toast.LENGTH_SHORT).show();
            }
        }
        catch (android.content.res.Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        try
        {
            switch (v.getId()) {
                case R.id.ll_back:
                    if (firstPanel.getVisibility() == View.GONE) {
                        firstPanel.setVisibility(View.VISIBLE);
                        secondPanel.setVisibility(View.GONE);
                    } else {
                        this.finish();
                    }
                    break;
                case R.id.sending_btn:
                    if (validateAccount()) {
                        sendPasswordRequest();
                    }
                    break;
                // This link sends the request again without calling validateAccount, using
                // whatever the field currently holds.
                case R.id.sending_tv:
                    sendPasswordRequest();
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.findpassword);

        try
        {
            accountInput = (EditText)findViewById(R.id.account);
            firstPanel = (LinearLayout)findViewById(R.id.first);
            secondPanel = (LinearLayout)findViewById(R.id.two);
            sendButton = (Button)findViewById(R.id.sending_btn);
            sendTextView = (TextView)findViewById(R.id.sending_tv);
            sendMailTextView = (TextView)findViewById(R.id.sendmail);

            findViewById(R.id.ll_back).setOnClickListener(this);
            sendButton.setOnClickListener(this);
            sendTextView.setOnClickListener(this);

            sendTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   //下划线
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and never reaches the superclass; all other keys are
        // passed on.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            try
            {
                if (firstPanel.getVisibility() == View.GONE) {
                    firstPanel.setVisibility(View.VISIBLE);
                    secondPanel.setVisibility(View.GONE);
                } else {
                    this.finish();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
