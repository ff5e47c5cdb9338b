/*
 * Progress dialog that, once created, swaps in a custom loading layout, can be cancelled with the
 * back key but not by touching outside, and sizes its window to its content.
 */
package com.pridanor.together.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.pridanor.together.activity.R;

public class Loading_view extends ProgressDialog{  
  
	public Loading_view(Context context, int theme) {  
		super(context, theme);  
	}  
  
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		configureDialog(getContext());  
	}  
  
	private void configureDialog(Context context) {  
		//允许通过返回键取消对话框
		setCancelable(true); 
		
		//设置当你触摸这个对话框的外面区域时对话框是否应该被取消。
		setCanceledOnTouchOutside(false);
		// Runs after super.onCreate so the custom layout replaces the default content.
		setContentView(R.layout.loading_process_dialog_anim);
		
		WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();  
		localLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;  
		localLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(localLayoutParams);  
	} 
   
	/**
	 * dismiss and show only delegate to the base dialog.
	 */
	@Override  
	public void dismiss() {  
		super.dismiss();  
	}  
  
	@Override  
	public void show() {  
		super.show();  
	}  
  
}
