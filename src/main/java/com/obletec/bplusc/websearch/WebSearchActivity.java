/*
 * Search screen that lists saved keywords under the input box. When the search button or a saved
 * keyword is tapped, it builds a search URL with the keyword URL-encoded and opens
 * WebSearchResultPage with the keyword, URL and channel extras. The history is read once in
 * onCreate, so the list does not change while the screen is open.
 */
package com.obletec.bplusc.websearch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.util.CodeParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网络搜索：输入关键字或点选搜索历史（主界面语音搜索记下的 history_strs），打开搜索结果页。
 * extra "channel" 随结果页带上（"1" 书城，"2" 漫画）。
 */
public class WebSearchActivity extends CMActivity implements View.OnClickListener
{
    private EditText input;

    private String channel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_search);
        setTitleBarText(R.string.title_search);
        channel = getIntent().getStringExtra("channel");
        input = (EditText) findViewById(R.id.search_input);
        findViewById(R.id.search_go).setOnClickListener(this);
        LinearLayout historyView = (LinearLayout) findViewById(R.id.search_history);
        // The history is stored as one comma-separated string. Splitting an empty string, or
        // adjacent commas, yields empty elements, which the loop skips. Mode 0 is private.
        String[] words = getSharedPreferences("history_strs", 0).getString("history", "").split(",");
        // Looping from the end puts the last entry in the stored string at the top of the list.
        for (int i = words.length - 1; i >= 0; i--)
        {
            if (!CodeParser.isEmpty(words[i]))
            {
                TextView item = new TextView(this);
                item.setText(words[i]);
                item.setPadding(16, 16, 16, 16);
                item.setOnClickListener(this);
                historyView.addView(item);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Any click that is not from the search button comes from a history item, whose text is
        // the keyword. Typed text is trimmed; history text is used as is.
        String keyword = view.getId() == R.id.search_go ? input.getText().toString().trim()
            : ((TextView) view).getText().toString();
        if (CodeParser.isEmpty(keyword))
        {
            return;
        }
        String url;
        try
        {
            // Encoding keeps spaces and non-ASCII characters valid in the query. Java always
            // supports UTF-8, so the catch is not expected to run.
            url = "http://wap.bookapp.example/rbc/p/t_search.jsp?&kw=" + URLEncoder.encode(keyword, "UTF-8")
                + "&ot=1&it=1&st=6&vt=3";
        }
        catch (UnsupportedEncodingException e)
        {
            return;
        }
        Intent intent = new Intent(this, WebSearchResultPage.class);
        intent.putExtra("Keyword", keyword);
        // The channel is passed on unchanged and is null when the caller gave none.
        intent.putExtra("channel", channel);
        intent.putExtra("URL", url);
        startActivity(intent);
    }
}
