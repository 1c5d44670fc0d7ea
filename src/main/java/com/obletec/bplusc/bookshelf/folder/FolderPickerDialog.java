/*
 * Title-less dialog listing the existing folder names under a new-folder header row. Picking a
 * folder moves the one book there through NewFolderDialog.moveTo and asks the callback to redraw;
 * picking the header opens NewFolderDialog for the same book instead. Show and cancel are reported
 * to the shared NewFolderDialog.listener, so choosing the header produces a second onFolderStart
 * when the new-folder dialog appears.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briremex.client.R;

import com.obletec.bplusc.bookshelf.BookshelfItem;
import com.obletec.bplusc.bookshelf.ReadRecordManager;

import java.util.Collections;
import java.util.List;

/**
 * 选分组：列出已有的分组，点一个把书放进去，然后刷新书架；第一行新建分组
 */
public class FolderPickerDialog extends Dialog implements AdapterView.OnItemClickListener,
    DialogInterface.OnCancelListener
{
    private final BookshelfItem item;

    private final FolderCallback callback;

    private final List folders;

    public FolderPickerDialog(Context context, BookshelfItem item, FolderCallback callback)
    {
        super(context);
        this.item = item;
        this.callback = callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The folder list is read once, at construction; folders created later appear only in a
        // newly built dialog.
        folders = ReadRecordManager.getInstance(context).getFolders();
        ListView folderList = new ListView(context);
        folderList.setId(android.R.id.list);
        TextView newFolder = new TextView(context);
        newFolder.setText(R.string.folder_new);
        newFolder.setPadding(24, 24, 24, 24);
        folderList.addHeaderView(newFolder);
        folderList.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, folders));
        folderList.setOnItemClickListener(this);
        setContentView(folderList);
        setOnCancelListener(this);
    }

    @Override
    public void show()
    {
        super.show();
        if (NewFolderDialog.listener != null)
        {
            NewFolderDialog.listener.onFolderStart();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        dismiss();
        // Position 0 is the header view, so folder entry i sits at position i+1; e.g. position 2
        // selects folders.get(1).
        if (position == 0)
        {
            new NewFolderDialog(getContext(), Collections.singletonList(item)).show();
            return;
        }
        NewFolderDialog.moveTo(getContext(), Collections.singletonList(item), (String) folders.get(position - 1));
        // A refresh happens only on the move path; the new-folder path asks for none here.
        if (callback != null)
        {
            callback.refresh();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (NewFolderDialog.listener != null)
        {
            NewFolderDialog.listener.onFolderCancel();
        }
    }
}
