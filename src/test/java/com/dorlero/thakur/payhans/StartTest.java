/*
 * Checks the launcher's language screen: every language button exists, and tapping Hindi stores
 * "hi" under lang in the language preferences. The login screen that follows must then show Hindi
 * text, while a session key already stored makes the launcher go straight to the dashboard.
 */
package com.dorlero.thakur.payhans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

/** The launcher and the language choice. */
public class StartTest extends AppTestBase {

    @Test
    public void languageButtonStoresTheChoiceAndLoginSpeaksIt() {
        language screen = open(language.class);
        int[] buttons = {R.id.english, R.id.marathi, R.id.hindi, R.id.punjabi, R.id.kannada,
                R.id.tamil, R.id.telugu, R.id.gujarati, R.id.bangla, R.id.malayalam};
        for (int id : buttons) {
            assertTrue(screen.findViewById(id) instanceof Button);
        }
        click(screen, R.id.hindi);
        assertEquals("hi", context().getSharedPreferences("language", Context.MODE_PRIVATE).getString("lang", null));

        login next = follow(screen, login.class);
        assertEquals("स्वागत है", ((TextView) next.findViewById(R.id.weclome)).getText().toString());
        assertEquals("लॉगिन", ((Button) next.findViewById(R.id.b4)).getText().toString());
    }

    @Test
    public void aStoredSessionOpensTheDashboard() {
        // Any stored sk value skips login, since the key itself is not checked here.
        context().getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("sk", "any").commit();
        follow(open(language.class), dashboard.class);
    }
}
