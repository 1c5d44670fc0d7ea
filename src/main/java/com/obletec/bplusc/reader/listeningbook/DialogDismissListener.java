package com.obletec.bplusc.reader.listeningbook;

import android.view.View;

/**
 * Listener that requests the next chapter and dismisses the dialog
 */
final class DialogDismissListener implements View.OnClickListener
{

    /**
     * The activity that is asked for the next chapter
     */
    private final ListeningBookActivity mParentActivity;
    
    /**
     * DialogFragment object which owns the dialog to dismiss.
     */
    final ReadAgainDialogFragment mParentDialog;
    
    /**
     * Constructs an instance of this class.
     * 
     * @param parentDialog
     *            The calling DialogFragment object
     * @param parentActivity
     *            The activity that is asked for the next chapter
     */
    DialogDismissListener(ReadAgainDialogFragment parentDialog,
            ListeningBookActivity parentActivity)
    {

        // Each click performs both actions through these references.
        mParentDialog = parentDialog;
        mParentActivity = parentActivity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        // The next chapter is requested before the dialog closes. The fragment's dialog must be
        // non-null by the time of the click.
        mParentActivity.onEndDialogNextChapter();
        mParentDialog.dialog.dismiss();
    }
}
