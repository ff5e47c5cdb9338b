/*
 * Switches the login password field between masked and visible text as the show-password checkbox
 * changes, writing to LoginActivity's package-visible passwordEdit; both branches keep
 * TYPE_CLASS_TEXT and swap only the password variation.
 */
package com.pridanor.together.activity;

import android.text.InputType;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final LoginActivity loginActivity;

    PasswordVisibilityListener(LoginActivity loginActivity){
        this.loginActivity=loginActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
        if (ischecked) {
            loginActivity.passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            loginActivity.passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }
    }
};
