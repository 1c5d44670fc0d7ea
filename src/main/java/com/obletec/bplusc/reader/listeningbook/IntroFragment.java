/*
 * Fragment for the first listening page, filled from fields of the host ListeningBookActivity.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briremex.client.R;

/**
 * 听书界面的第一页：书名、作者和简介
 */
public final class IntroFragment extends Fragment {
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so onResume can set the texts again each time the page resumes.
        view = inflater.inflate(R.layout.listening_page_intro, container, false);
        return view;
    }

    @Override
    public void onResume() {
        // Book fields changed on the activity show up the next time this fragment resumes.
        super.onResume();
        // The host must be a ListeningBookActivity, or the cast fails.
        ListeningBookActivity activity = (ListeningBookActivity) getActivity();
        ((TextView) view.findViewById(R.id.intro_book_name)).setText(activity.bookName);
        ((TextView) view.findViewById(R.id.intro_author)).setText(activity.authorName);
        ((TextView) view.findViewById(R.id.intro_description)).setText(activity.bookDesc);
    }

    /**
     * Must follow the last onResume, since onResume reads the view field.
     */
    public void release() {
        view = null;
    }
}
