/*
 * Third pager page. It reparents the activity's shared chapterListView into its own frame when its
 * view is created. refreshChapters pushes the activity's current chapterId into that list, and
 * release empties the frame.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 听书界面的第三页：这本书的章节目录（播放界面的 ChapterListView）
 */
public final class ChapterFragment extends Fragment {
    private FrameLayout frame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frame = new FrameLayout(inflater.getContext());
        ChapterListView list = ((ListeningBookActivity) getActivity()).chapterListView;
        if (list != null) {
            // A view can have only one parent, and addView throws if the list is still attached
            // elsewhere, so it is detached from any previous frame first.
            if (list.getParent() != null) {
                ((ViewGroup) list.getParent()).removeView(list);
            }
            frame.addView(list);
        }
        return frame;
    }

    /** 标出正在听的一章 */
    public void refreshChapters() {
        ListeningBookActivity activity = (ListeningBookActivity) getActivity();
        if (activity != null && activity.chapterListView != null) {
            // Does nothing when the fragment is detached or the list has not been created yet.
            activity.chapterListView.setChapterId(activity.chapterId);
        }
    }

    public void release() {
        // frame is null until onCreateView has run.
        if (frame != null) {
            frame.removeAllViews();
        }
    }
}
