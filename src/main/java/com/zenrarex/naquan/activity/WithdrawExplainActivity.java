/*
 * Shows a static withdrawal explanation page, whose only behaviour is setting the header title and
 * closing on the header back button.
 */
package com.zenrarex.naquan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenrarex.naquan.R;
import com.zenrarex.naquan.base.BaseActivity;

public class WithdrawExplainActivity extends BaseActivity {

    /**
     * Starts without a result, sliding in from the right.
     */
    public static void actionShow(Activity ctx) {
        ctx.startActivity(new Intent(ctx, WithdrawExplainActivity.class));
        ctx.overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_explain);
        ((TextView)findViewById(R.id.tool_bar_header).findViewById(R.id.txt_header_category_title)).setText("提现说明");
        findViewById(R.id.tool_bar_header).findViewById(R.id.btn_header_category_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes with the reverse of the slide used by actionShow.
                finish();
                overridePendingTransition(R.anim.slide_in_from_left,
                        R.anim.slide_out_to_right);

            }
        });
    }

}
