/*
 * Activity that shows a book's volume names in a plain list, reading the book name and a
 * serialized list of FascicleItem objects from its launching intent and adding the list to the
 * shared title layout's content area.
 */
package com.obletec.bplusc.bookshelf;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.briremex.client.R;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.FascicleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 一本书还没有购买的分册：标题为书名，列出各册的名称
 */
public class LocalBookShelfFascicleList extends CMActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_title);
        setTitleBarText(getIntent().getStringExtra("BOOKNAME_TAG"));
        List<String> names = new ArrayList<String>();
        // Assumes the fascicleInfos extra is present and holds only FascicleItem values; a missing
        // extra or another element type throws here.
        for (Object item : (List) getIntent().getSerializableExtra("fascicleInfos"))
        {
            names.add(((FascicleItem) item).name);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        ((android.view.ViewGroup) findViewById(R.id.activity_content)).addView(list);
    }
}
