/*
 * Activity shown as the upgrade prompt and configured from the intent that launched it. When
 * update_type equals TYPE_FORCED, onCreate picks the forced message and hides both the cancel
 * button and dismissal by touching outside. onClick opens update_url with ACTION_VIEW for the OK
 * button and finishes for either button.
 */
package com.obletec.bplusc.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briremex.client.R;

/**
 * 升级提示：有新版本时打开；“升级”用 extra "update_url" 打开下载地址。强制升级（类型 2）不能跳过。
 */
public class UpgradeDialog extends Activity implements View.OnClickListener
{
    public static final String EXTRA_UPDATE_TYPE = "update_type";

    /** 强制升级 */
    public static final int TYPE_FORCED = 2;

    /** 本次运行中是否已提示过 */
    public static boolean shown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_dialog);
        // The flag is set as soon as the dialog is created. VersionChecker.needsCheck then stays
        // false for the rest of the process, even if the user dismisses the prompt.
        shown = true;
        // A missing extra defaults to 1, which is treated as an optional upgrade.
        boolean forced = getIntent().getIntExtra(EXTRA_UPDATE_TYPE, 1) == TYPE_FORCED;
        ((TextView) findViewById(R.id.upgrade_message)).setText(forced ? R.string.upgrade_forced
            : R.string.upgrade_optional);
        findViewById(R.id.upgrade_ok).setOnClickListener(this);
        findViewById(R.id.upgrade_cancel).setOnClickListener(this);
        findViewById(R.id.upgrade_cancel).setVisibility(forced ? View.GONE : View.VISIBLE);
        setFinishOnTouchOutside(!forced);
    }

    @Override
    public void onClick(View view)
    {
        String url = getIntent().getStringExtra("update_url");
        // Without a URL, the OK button only closes the dialog.
        if (view.getId() == R.id.upgrade_ok && url != null)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        finish();
    }
}
