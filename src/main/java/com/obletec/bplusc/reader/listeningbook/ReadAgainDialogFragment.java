/*
 * Builds an untitled end-of-chapter dialog from listening_read_again, with four buttons that call
 * back into the host ListeningBookActivity. Cancelling the dialog calls onEndDialogClose.
 * refreshButtons enables previous and next only when the activity has a real neighbouring chapter
 * id.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;

import com.briremex.client.R;

/**
 * 一章播完（不自动播下一章时）的对话框：上一章、下一章、从头再听、离开；取消即关闭
 */
public class ReadAgainDialogFragment extends DialogFragment {
    /**
     * Package-visible so the click handlers and refreshButtons can reach it; it is null until
     * onCreateDialog runs.
     */
    Dialog dialog;

    public static ReadAgainDialogFragment newInstance() {
        return new ReadAgainDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a ListeningBookActivity, or this cast throws.
        final ListeningBookActivity activity = (ListeningBookActivity) getActivity();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.listening_read_again);
        dialog.findViewById(R.id.read_again_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onEndDialogPrevChapter();
                dialog.dismiss();
            }
        });
        // The next button is handled by DialogDismissListener, which is given both this fragment
        // and the activity.
        dialog.findViewById(R.id.read_again_next).setOnClickListener(new DialogDismissListener(this, activity));
        dialog.findViewById(R.id.read_again_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onEndDialogReplay();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.read_again_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit dismisses before calling the activity, the reverse order of the previous
                // and replay buttons.
                dialog.dismiss();
                activity.onEndDialogExit();
            }
        });
        // Sets the initial enabled state once the buttons exist.
        refreshButtons();
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface d) {
        super.onCancel(d);
        ((ListeningBookActivity) getActivity()).onEndDialogClose();
    }

    /** 有上一章、下一章时才能选 */
    public void refreshButtons() {
        ListeningBookActivity activity = (ListeningBookActivity) getActivity();
        // Does nothing before the dialog is built, or once getActivity returns null after the
        // fragment is detached.
        if (dialog != null && activity != null) {
            dialog.findViewById(R.id.read_again_prev).setEnabled(
                    activity.prevChapterId != null && !activity.prevChapterId.equalsIgnoreCase("null"));
            dialog.findViewById(R.id.read_again_next).setEnabled(
                    activity.nextChapterId != null && !activity.nextChapterId.equalsIgnoreCase("null"));
        }
    }
}
