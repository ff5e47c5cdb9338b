/*
 * Text field that blocks context-menu paste when the clipboard text is longer than 140 characters,
 * showing a limit toast instead; other menu actions go to the default handling.
 */
package com.pridanor.together.view;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.pridanor.together.activity.R;

public class MyEditText extends EditText {

	 @Override
	    public boolean onTextContextMenuItem(int id) {

	        ClipboardManager cmb = (ClipboardManager) this.getContext()
	                .getSystemService(Context.CLIPBOARD_SERVICE);

	        //判断剪切板中数据长度,超出140则不允粘贴操作
	        if (id == android.R.id.paste && cmb.getText().length() > 140) {
	            Toast.makeText(this.getContext(), R.string.text_count_limit,
	                    Toast.LENGTH_SHORT).show();
	            // Returning false leaves the text unchanged and reports the action as not handled.
	            return false;
	        }

	        return super.onTextContextMenuItem(id);
	    }

	protected MyEditText() {
        super(null);
    }

	public MyEditText(Context context) {
        super(context);
    }

	public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
