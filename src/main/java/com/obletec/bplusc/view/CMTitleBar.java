/*
 * Compound title bar that inflates R.layout.title_bar into itself and wires every button. The back
 * button calls titleBarListener directly, and each other button gets a listener object constructed
 * with this bar. setButtonVisibility lets hosts hide buttons they do not use.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briremex.client.R;

/**
 * 标题栏：标题文字和各个按钮，按钮的点击交给 titleBarListener
 */
public class CMTitleBar extends LinearLayout
{
    /** 点击时转换为 {@link TitleBarActions} */
    Object titleBarListener;

    private final TextView titleText;

    public CMTitleBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Passing true attaches the layout's views as children of this bar, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        titleText = (TextView) findViewById(R.id.title_bar_text);
        // The cast runs on every tap, so a null listener, or one that is not a TitleBarActions,
        // makes the back tap throw.
        findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((TitleBarActions) titleBarListener).onBackClickListener();
            }
        });
        findViewById(R.id.title_bar_bookstore).setOnClickListener(new BookStoreClickListener(this));
        findViewById(R.id.title_bar_catalog).setOnClickListener(new CatalogClickListener(this));
        findViewById(R.id.title_bar_listening).setOnClickListener(new ListeningClickListener(this));
        findViewById(R.id.title_bar_menu).setOnClickListener(new MenuClickListener(this));
        findViewById(R.id.title_bar_search).setOnClickListener(new SearchClickListener(this));
        findViewById(R.id.title_bar_setting).setOnClickListener(new SettingClickListener(this));
        findViewById(R.id.title_bar_weather).setOnClickListener(new WeatherClickListener(this));
        findViewById(R.id.title_bar_wlan).setOnClickListener(new WlanRegistClickListener(this));
    }

    public void setTitleBarListener(Object listener)
    {
        titleBarListener = listener;
    }

    public void setTitle(CharSequence text)
    {
        titleText.setText(text);
    }

    public void setButtonVisibility(int id, int visibility)
    {
        // id must belong to a view inside this bar; otherwise findViewById returns null and the
        // call throws.
        findViewById(id).setVisibility(visibility);
    }

    public void startListeningAnimation()
    {
        // The pivot is at half the view's own width and height, so the listening icon spins about
        // its centre. Each turn takes 2000 ms, and the animation repeats until
        // stopListeningAnimation clears it.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.title_bar_listening).startAnimation(rotate);
    }

    public void stopListeningAnimation()
    {
        findViewById(R.id.title_bar_listening).clearAnimation();
    }
}
