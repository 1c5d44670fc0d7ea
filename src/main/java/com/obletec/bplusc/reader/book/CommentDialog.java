/*
 * A title-less dialog with a title label, an editable share text, and a send button. Pressing send
 * wraps the edited text in a plain-text ACTION_SEND chooser, starts it, and closes the dialog. Of
 * the constructor's parameters, only comment, bookName and chapterName are used.
 */
package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briremex.client.R;

/**
 * 分享书籍的一章：可修改的分享文字（《书名》章节名），按发送交给系统的分享
 */
public class CommentDialog extends Dialog {
    /**
     * The button reads this field when clicked, so any edits the user makes before sending are
     * what gets shared.
     */
    private final EditText text;

    /**
     * @param comment 分享文字，null 时用书名和章节名
     * @param type 分享的种类
     * @param contentType 书籍的类型（5 为听书）
     */
    public CommentDialog(Context context, String comment, String bookName, String coverUrl, String type,
            String contentId, String chapterId, String chapterName, String contentType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.share_title);
        text = new EditText(context);
        // With no comment, the text is built from the names. For example, book X with chapter C
        // gives "《X》 C", and with a null chapter just "《X》".
        text.setText(comment != null ? comment
                : "《" + bookName + "》" + (chapterName == null ? "" : " " + chapterName));
        Button send = new Button(context);
        send.setText(R.string.share_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, text.getText().toString());
                // NEW_TASK is added because the dialog's context need not be an activity, and
                // starting an activity from a non-activity context requires that flag.
                getContext().startActivity(Intent.createChooser(share, getContext().getString(R.string.share_title))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                dismiss();
            }
        });
        content.addView(title);
        content.addView(text);
        content.addView(send);
        setContentView(content);
    }
}
