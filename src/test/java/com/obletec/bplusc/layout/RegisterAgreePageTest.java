/*
 * Opens the terms page from the sign-in screen's link, checks how the joined terms text is split
 * into headed sections, and checks that an up event of the back key finishes the page.
 */
package com.obletec.bplusc.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.briremex.client.R;
import com.obletec.bplusc.login.LoginPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The sign-in screen's link opens the terms, shown as five sections with their headings.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterAgreePageTest
{
    @Test
    public void signInLinkShowsTermsInSections()
    {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LoginPage> login = Robolectric.buildActivity(LoginPage.class).setup();
        login.get().findViewById(R.id.login_register_terms).performClick();
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(RegisterAgreePage.class.getName(), next.getComponent().getClassName());

        ActivityController<RegisterAgreePage> page = Robolectric.buildActivity(RegisterAgreePage.class, next).setup();
        String text = ((TextView) page.get().findViewById(R.id.register_argee_textview)).getText().toString();
        // Sections are separated by one blank line, so the split yields one entry per heading.
        String[] sections = text.split("\n\n");
        // The numbers are suffixes of register_argee_text_N string resources that begin a section,
        // in order.
        int[] headings = { 1, 7, 12, 18, 22 };
        assertEquals(headings.length, sections.length);
        for (int i = 0; i < headings.length; i++)
        {
            // The resource is looked up by built name, because the suffixes are only known at run
            // time.
            String heading = app.getString(app.getResources().getIdentifier(
                    "register_argee_text_" + headings[i], "string", app.getPackageName()));
            // Each section starts with its heading, a line break and two ideographic spaces
            // (U+3000) that indent the first paragraph.
            assertTrue(sections[i], sections[i].startsWith(heading + "\n\u3000\u3000"));
        }
        // The text ends with resource 23 as an indented paragraph, with nothing after it.
        assertTrue(text.endsWith("\u3000\u3000" + app.getString(R.string.register_argee_text_23)));

        page.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.get().isFinishing());
        page.destroy();
        login.destroy();
    }
}
