/*
 * A Robolectric test runs VoiceSearchHelper against Robolectric's speech recognizer shadow.
 * startListening must send a speech-recognition intent. A result must hand only the first
 * candidate to the ResultCallback. Both a result and an error must clear the static
 * JSWebView.vs_OpenFlag, and an error must add nothing to the results.
 */
package com.obletec.bplusc.reader.voicesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.obletec.bplusc.bookshelf.ResultCallback;
import com.obletec.bplusc.web.JSWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceSearchHelperTest {
    @Test
    public void recognisedTextGoesToTheCallbackAndFreesTheVoiceFlag() {
        final List<String> results = new ArrayList<String>();
        VoiceSearchHelper helper = new VoiceSearchHelper(RuntimeEnvironment.getApplication(), "LocalVoiceSearch", "");
        helper.setResultCallback(new ResultCallback() {
            public void onResult(String result) {
                results.add(result);
            }
        });
        // The flag is set true first so that its clearing can be seen.
        JSWebView.vs_OpenFlag = true;
        helper.startListening();
        // The main looper is idled before the latest recognizer is looked up, so work that
        // startListening posted has run.
        ShadowLooper.idleMainLooper();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getLastRecognizerIntent().getAction());

        Bundle bundle = new Bundle();
        // Two candidates are given; only the first, "围城", reaches the callback.
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("围城", "维城")));
        recognizer.triggerOnResults(bundle);
        assertEquals(Arrays.asList("围城"), results);
        assertFalse(JSWebView.vs_OpenFlag);

        JSWebView.vs_OpenFlag = true;
        // The same shadow from the first listen receives the error; the results still hold one
        // entry.
        helper.startListening();
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertFalse(JSWebView.vs_OpenFlag);
        assertEquals(1, results.size());
    }
}
