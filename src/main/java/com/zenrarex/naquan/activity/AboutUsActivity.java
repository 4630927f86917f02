/*
 * Shows a static About screen with a fixed title and the app's version name, with slide-in and
 * slide-out transitions on open and close.
 */
package com.zenrarex.naquan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrarex.naquan.R;
import com.zenrarex.naquan.base.BaseActivity;
import com.zenrarex.naquan.utils.AppInfoUtils;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    /**
     * Starts the screen from the given activity, then replaces the default transition with a slide
     * from the right.
     */
    public static void actionShow(Activity activity) {
        Intent intent = new Intent(activity, AboutUsActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView title=findViewById(R.id.tool_bar_header).findViewById(R.id.txt_header_category_title);
        title.setText("关于我们");
        TextView version=findViewById(R.id.settings_t_abouts_txt2);
        // Shows the version as "v." followed by AppInfoUtils.getVersionName(), read each time the
        // screen is created.
        version.setText("v."+ AppInfoUtils.getVersionName());
        // The header back button finishes the activity and plays the reverse slide, so closing
        // mirrors opening.
        findViewById(R.id.tool_bar_header).findViewById(R.id.btn_header_category_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
                overridePendingTransition(R.anim.slide_in_from_left,
                        R.anim.slide_out_to_right);
            }
        });
    }
}
