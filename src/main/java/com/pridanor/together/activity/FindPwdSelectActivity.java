/*
 * Offers two ways to recover a password. The phone option opens RegistActivity with the extra type
 * set to 4, and the email option opens FindPasswordActivity. handleLoginResult binds the back,
 * phone and email views to onClick, which calls the base class handler before its own switch.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class FindPwdSelectActivity extends BaseLoginActivity implements View.OnClickListener{
    private TextView phoneTextView = null;
    private TextView emailTextView = null;

    /**
     * Looks up the three views and registers this activity as their click listener; a missing view
     * throws, and the views after it stay unbound.
     */
    private void handleLoginResult(){
        try
        {
            View backView = findViewById(R.id.ll_back);
            backView.setOnClickListener(this);
            phoneTextView = (TextView) findViewById(R.id.from_phone);
            emailTextView = (TextView) findViewById(R.id.from_email);
            phoneTextView.setOnClickListener(this);
            emailTextView.setOnClickListener(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void showLoginScreen() {
    }

    @Override
    public void onClick(View v) {
        try
        {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.ll_back: {
                    this.finish();
                }
                break;
                case R.id.from_phone: {
                    Intent intent=new Intent(this,RegistActivity.class);
                    intent.putExtra("type",4);
                    this.startActivity(intent);
                }
                break;
                case R.id.from_email: {
                    this.startActivity(new Intent(this,FindPasswordActivity.class));
                }
                break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * The layout must be set before handleLoginResult, which looks up its views in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.find_pwd_select_activity);
            this.handleLoginResult();
            this.setTitleText(R.string.find_password);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
