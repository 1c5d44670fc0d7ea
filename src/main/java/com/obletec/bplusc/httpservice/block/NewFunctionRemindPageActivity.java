/*
 * Shows the new-features page and closes it when its start button is tapped, returning result code
 * 0. The static launched flag reports whether the page is open and is cleared in onDestroy.
 */
package com.obletec.bplusc.httpservice.block;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.briremex.client.R;

/**
 * 新版本第一次启动时的新功能介绍；“开始使用”关闭本页，结果码 0 交回主界面
 */
public class NewFunctionRemindPageActivity extends Activity implements View.OnClickListener
{
    /** 主界面打开本页时置位，本页关闭时清除 */
    public static boolean launched = false;

    public static boolean isShowing()
    {
        return launched;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_function_page);
        // Only this button gets the listener, so onClick needs no check on which view was tapped.
        findViewById(R.id.new_function_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // 0 is the value of RESULT_CANCELED.
        setResult(0);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Cleared in onDestroy, so the flag drops however the page ends, whether by the button or
        // otherwise.
        launched = false;
        super.onDestroy();
    }
}
