/*
 * Lets the user bind a phone number to their account. The screen starts with the user's current
 * mobile and the configured country code. A different code can be picked through
 * CountryCodeSelect, whose result comes back under request code 10. Pressing OK validates the
 * number, and bindMobile then runs RequestFactory.bindPhone on a worker thread. The result is
 * stored in the bindResponse field, which the main-thread handler reads. On success the handler
 * saves the country code into the configuration JSON, updates the user's mobile, returns the phone
 * to the caller and finishes.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridanor.together.api.request.RequestFactory;
import com.pridanor.together.api.response.BindPhoneResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppPreferences;
import com.pridanor.together.commons.CommonUtils;
import com.pridanor.together.view.Loading_view;
import com.google.gson.Gson;

public class BindMobileActivity extends BaseActivity implements View.OnClickListener{


	private LinearLayout countryCodeLayout;
	private TextView countryCodeText;
	private EditText phoneEdit;
	private Button okButton;
	private Loading_view loadingView;
	private BindPhoneResponse bindResponse;
	private AppPreferences userInfoStore=null;
	private String countryCode="";
	private String mobile="";
	private final int bindMode=1;
	private void initViews(){
		countryCodeLayout=(LinearLayout)findViewById(R.id.ll_countrycode);
		countryCodeText=(TextView)findViewById(R.id.tv_countrycode);
		phoneEdit=(EditText)findViewById(R.id.et_phnoe);
		// The number starts as the signed-in user's mobile. onClick overwrites it with the trimmed
		// input, and the success branch writes that value back to the user.
		mobile=ToroApplication.userContext.getSelf().getMobile();
		phoneEdit.setText(mobile);
		okButton=(Button)findViewById(R.id.bt_ok);
		countryCode=ToroApplication.configure.getCountrycode();
		countryCodeText.setText(countryCode);
		// The handler uses this store to save the serialized configure object once a bind
		// succeeds.
		userInfoStore=new AppPreferences(this);	
		this.findViewById(R.id.msg_back).setOnClickListener(this);
	}
	
	private void initLoadingView(){
		loadingView=new Loading_view(this, R.style.CustomDialog);
	}
	
	private void initListeners(){
		countryCodeLayout.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}
	
	
	/**
	 * Runs on the main thread. Message 1 always arrives from bindMobile's finally block, so the
	 * loading view is dismissed even when the request throws. A null bindResponse (the request
	 * threw) shows a network error.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				if(msg.what==1){
					if(loadingView!=null){
						loadingView.dismiss();
					}
					if(bindResponse!=null){
						if(bindResponse.isSuccess()){
							ToroApplication.configure.setCountrycode(countryCode);
							Gson gs=new Gson();
							userInfoStore.setConfJson(gs.toJson(ToroApplication.configure));	
							ToroApplication.userContext.getSelf().setMobile(mobile);
							Toast.makeText(BindMobileActivity.this, R.string.bindingsuccess,Toast.LENGTH_LONG).show();
							Intent intent=new Intent();
							intent.putExtra("phone", mobile);		
							setResult(RESULT_OK,intent);
							finish();
						}else{
							Toast.makeText(BindMobileActivity.this,bindResponse.getErrorMessage(BindMobileActivity.this),Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(BindMobileActivity.this,R.string.reg_net_error,Toast.LENGTH_LONG).show();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * The loading view is created on the first call only. bindResponse is cleared before the
	 * request, so a thrown exception leaves it null.
	 */
	public void bindMobile(final String countryCode,final String phone){
		if(loadingView==null){
			initLoadingView();
		}
		loadingView.show();
		new Thread(){
			public void run() {
				super.run();
				try{
					bindResponse=null;
					bindResponse=RequestFactory.bindPhone(countryCode, phone);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					handler.sendEmptyMessage(1);
				}
			}
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 matches the startActivityForResult call in onClick. The label shows the
		// code with a "+" prefix, while the countryCode field keeps the value exactly as returned
		// and sends it to bindPhone.
		if(requestCode==10&&resultCode==RESULT_OK){
			countryCode=data.getStringExtra("code");
			countryCodeText.setText("+"+countryCode);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Both back views finish without calling setResult, so the caller receives
		// RESULT_CANCELED.
		case R.id.msg_back:
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_countrycode:
				startActivityForResult(new Intent(this,CountryCodeSelect.class), 10);
			break;
		case R.id.bt_ok:
			mobile=phoneEdit.getText().toString().trim();
			// Input that CommonUtils.isPhoneNumber rejects only shows a toast and starts no
			// request.
			if(CommonUtils.isPhoneNumber(mobile, 1)){
				bindMobile(countryCode,mobile);
			}else{
				Toast.makeText(BindMobileActivity.this, R.string.reg_phone_len_tip, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the layout or a view lookup fails, the exception is printed and the activity stays
		// open, possibly with no listeners set.
		try{
			setContentView(R.layout.activity_bind_mobile);
			initViews();
			initListeners();		
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
