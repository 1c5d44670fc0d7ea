/*
 * Wraps SpeechRecognizer for a one-phrase voice search. startListening makes the recognizer on
 * first use and then reuses it, with this object receiving its callbacks. Only onResults and
 * onError do work: both clear JSWebView.vs_OpenFlag, and onResults passes the first recognised
 * text to the callback. The other listener callbacks are left empty.
 */
package com.obletec.bplusc.reader.voicesearch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.obletec.bplusc.bookshelf.ResultCallback;
import com.obletec.bplusc.util.CodeParser;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.web.JSWebView;

import java.util.ArrayList;

/**
 * 语音搜索：由系统的语音识别听取一句话，识别出的文字交给 ResultCallback。
 * 结束（有结果或出错）时清除 JSWebView.vs_OpenFlag，可再次启动。
 */
public final class VoiceSearchHelper implements RecognitionListener
{
    private final Context context;

    private final String tag;

    private final String prompt;

    /**
     * May be null; results that arrive then are dropped.
     */
    private ResultCallback callback;

    /**
     * Made once and reused by later startListening calls.
     */
    private SpeechRecognizer recognizer;

    public VoiceSearchHelper(Context context, String tag, String prompt)
    {
        this.context = context;
        this.tag = tag;
        this.prompt = prompt;
    }

    public void setResultCallback(ResultCallback callback)
    {
        this.callback = callback;
    }

    /** 开始听取 */
    public void startListening()
    {
        if (recognizer == null)
        {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // The free-form model suits arbitrary spoken search phrases.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        // The prompt extra is added only when there is prompt text.
        if (!CodeParser.isEmpty(prompt))
        {
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        }
        recognizer.startListening(intent);
    }

    @Override
    public void onResults(Bundle results)
    {
        // The flag is cleared before the results are checked, so an empty result still allows a
        // new start.
        JSWebView.vs_OpenFlag = false;
        ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (texts != null && !texts.isEmpty() && callback != null)
        {
            // Only the first candidate, the recogniser's best match, is passed on.
            callback.onResult(texts.get(0));
        }
    }

    @Override
    public void onError(int error)
    {
        JSWebView.vs_OpenFlag = false;
        // Errors are only logged; the callback is not told.
        Logger.error(tag, "speech recognition error " + error);
    }

    @Override
    public void onReadyForSpeech(Bundle params)
    {
    }

    @Override
    public void onBeginningOfSpeech()
    {
    }

    @Override
    public void onRmsChanged(float rmsdB)
    {
    }

    @Override
    public void onBufferReceived(byte[] buffer)
    {
    }

    @Override
    public void onEndOfSpeech()
    {
    }

    @Override
    public void onPartialResults(Bundle partialResults)
    {
    }

    @Override
    public void onEvent(int eventType, Bundle params)
    {
    }
}
