/*
 * Shows the about screen: the app version, a scaled logo, a language-dependent block and a button
 * that opens the update log list. onCreate sets the layout, loads the logo drawable and wires the
 * logs button before it calls initViews. initViews needs that drawable to size the logo view.
 * Clicks on back and logs arrive in onClick.
 */
package com.pridanor.together.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridanor.together.commons.CommonUtils;

import java.util.Locale;

public class AboutUs extends BaseActivity implements View.OnClickListener {

    private ImageView logoImage = null;
    private Drawable logoDrawable = null;

    private TextView versionText = null;

    private Button logsButton = null;

    private void initViews() {
        try {
            Locale locale = Locale.getDefault();
            String _language = locale.getLanguage();

            // Only a default locale whose language is Chinese shows the inland_about block; every
            // other language hides it.
            if ("zh".equalsIgnoreCase(_language)) {
                this.findViewById(R.id.inland_about).setVisibility(View.VISIBLE);

            } else {
                this.findViewById(R.id.inland_about).setVisibility(View.GONE);
            }

            logoImage = (ImageView) findViewById(R.id.about_logo_img);
            // The logo view is sized to two thirds of the drawable's intrinsic size in integer
            // pixels, e.g. 300x150 becomes 200x100. The multiply comes first, so a side of 100
            // gives 200/3 = 66.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(logoDrawable.getIntrinsicWidth()*2/3,
                    logoDrawable.getIntrinsicHeight()*2/3);
            logoImage.setLayoutParams(params);

            versionText = (TextView) findViewById(R.id.appVersionName);
            versionText.setText(getString(R.string.about_version,
                    CommonUtils.getVersionName(this)));

            findViewById(R.id.ll_back).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.ll_back:
                    finish();
                    break;
                case R.id.logs:
                    Intent intent = new Intent(this, UpdateLogsActivity.class);
                    startActivity(intent);
                default:
                    break;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.about_us);

            // Loaded before initViews runs, because initViews reads logoDrawable and would
            // otherwise find it null.
            logoDrawable = getResources().getDrawable(R.drawable.about_logo);

            logsButton = (Button) findViewById(R.id.logs);
            logsButton.setOnClickListener(this);

            initViews();
        }catch (Resources.NotFoundException e)
        {
            e.printStackTrace();;
        }
    }
}
