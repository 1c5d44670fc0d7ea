/*
 * Header entry inflated from a layout. onFinishInflate looks up its children, sets touch and click
 * listeners, registers a MemberUpdateReceiver on the application context, reads the saved VIP flag
 * and picks the label. A click switches the main screen to the personal tab. The receiver stays
 * registered until release() is called.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briremex.client.R;

/**
 * 书架头部的会员专区入口：VIP 会员与普通用户显示不同；按下时显示按压效果，点开个人中心；
 * 收到 action_local_member_updatecom.briremex.client 时重新读取会员信息
 */
public final class BookshelfHeaderMemberEntry extends LinearLayout implements View.OnClickListener
{
    PersonalInfo personalInfo;

    View pressedMask;

    private TextView text;

    private ImageView image;

    private MemberUpdateReceiver receiver;

    public BookshelfHeaderMemberEntry(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        pressedMask = findViewById(R.id.member_pressed_mask);
        text = (TextView) findViewById(R.id.member_text);
        image = (ImageView) findViewById(R.id.member_image);
        setOnTouchListener(new MemberTouchListener(this));
        setOnClickListener(this);
        receiver = new MemberUpdateReceiver(this);
        // Registering on the application context ties the receiver to no activity, so release must
        // undo it.
        getContext().getApplicationContext().registerReceiver(receiver,
            new IntentFilter("action_local_member_updatecom.briremex.client"));
        loadPersonalInfo();
        // Only "1" selects the VIP label; missing info or any other value gives the normal label.
        if (personalInfo != null && "1".equals(personalInfo.mIsVipConsume))
        {
            showVipMember();
        }
        else
        {
            showNormalMember();
        }
    }

    /** 读取保存的会员信息，没有时为 null */
    void loadPersonalInfo()
    {
        // Only the isVipConsume key of the private personal_info preferences is read.
        String vip = getContext().getSharedPreferences("personal_info", Context.MODE_PRIVATE)
            .getString("isVipConsume", null);
        if (vip == null)
        {
            personalInfo = null;
        }
        else
        {
            personalInfo = new PersonalInfo();
            personalInfo.mIsVipConsume = vip;
        }
    }

    void showVipMember()
    {
        text.setText(R.string.member_vip);
    }

    void showNormalMember()
    {
        text.setText(R.string.member_normal);
    }

    /** 会员专区的图片（下载好的文件） */
    void setImage(String path)
    {
        // decodeFile returns null when the file cannot be decoded, which leaves the image empty
        // even though it is made visible.
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        image.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view)
    {
        // With no main screen instance the click does nothing.
        if (LocalMainActivity.getInstance() != null)
        {
            LocalMainActivity.getInstance().showPersonalTab();
        }
    }

    public void release()
    {
        if (receiver != null)
        {
            getContext().getApplicationContext().unregisterReceiver(receiver);
            // Clearing the field makes any later call to release do nothing.
            receiver = null;
        }
    }
}
