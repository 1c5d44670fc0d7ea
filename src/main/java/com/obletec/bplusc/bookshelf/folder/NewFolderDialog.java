/*
 * Title-less dialog with a name field and a confirm button that assigns every given shelf item to
 * the typed folder name. The static listener is shared with FolderPickerDialog: show reports a
 * start, cancel reports a cancel, and moveTo reports completion after all items are saved. A blank
 * name keeps the dialog open with an error hint.
 */
package com.obletec.bplusc.bookshelf.folder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.bookshelf.BookshelfItem;
import com.obletec.bplusc.bookshelf.ReadRecordManager;

import java.util.List;

/**
 * 新建分组：输入分组名，把选中的书放进去。分组操作的开始、完成和取消告诉 listener（书架视图）
 */
public class NewFolderDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener
{
    /** 书架视图的分组回调，书架视图创建时设置 */
    public static FolderOperationListener listener;

    private final List items;

    private final EditText nameInput;

    public NewFolderDialog(Context context, List selectedItems)
    {
        super(context);
        // Keeps the caller's list itself; the items are read only when confirm is pressed.
        items = selectedItems;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.folder_new);
        nameInput = new EditText(context);
        nameInput.setId(android.R.id.edit);
        nameInput.setHint(R.string.folder_name_hint);
        Button ok = new Button(context);
        ok.setId(android.R.id.button1);
        ok.setText(R.string.button_confirm);
        ok.setOnClickListener(this);
        content.addView(title);
        content.addView(nameInput);
        content.addView(ok);
        setContentView(content);
        setOnCancelListener(this);
    }

    @Override
    public void show()
    {
        super.show();
        if (listener != null)
        {
            listener.onFolderStart();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Trimmed first, so a name of only spaces counts as empty.
        String name = nameInput.getText().toString().trim();
        if (name.length() == 0)
        {
            nameInput.setError(getContext().getString(R.string.folder_name_hint));
            return;
        }
        // Moving before dismiss means onFolderComplete fires while the dialog is still up;
        // dismiss() does not call the cancel listener.
        moveTo(getContext(), items, name);
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (listener != null)
        {
            listener.onFolderCancel();
        }
    }

    /** 把书放进分组并保存，然后告诉书架视图 */
    static void moveTo(Context context, List items, String folderName)
    {
        // Each item is saved on its own, so a failure partway leaves the earlier items moved; an
        // empty list only fires onFolderComplete.
        for (Object o : items)
        {
            BookshelfItem item = (BookshelfItem) o;
            item.book.folderName = folderName;
            ReadRecordManager.getInstance(context).updateItem(item);
        }
        if (listener != null)
        {
            listener.onFolderComplete();
        }
    }
}
