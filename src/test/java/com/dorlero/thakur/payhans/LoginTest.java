/*
 * Logs in through the real login screen against the backend and checks the session preferences
 * that a login leaves behind. It also checks that a rejected password, or an unreachable backend,
 * leaves the user on login without a stored session.
 */
package com.dorlero.thakur.payhans;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;

/** Logging in. */
public class LoginTest extends AppTestBase {

    @Test
    public void aSeededAccountLogsInAndItsSessionIsStored() {
        logIn(RETAILER, RETAILER_PASSWORD);
        SharedPreferences session = context().getSharedPreferences("session", Context.MODE_PRIVATE);
        // Only checks that a value is present. The other three keys must equal what the backend
        // returns for the retailer account.
        assertEquals(true, session.getString("sk", "").length() > 0);
        assertEquals("R", session.getString("user_type", null));
        assertEquals("182", session.getString("org_id", null));
        assertEquals("1001", session.getString("user_id", null));
    }

    @Test
    public void aWrongPasswordOrNoAnswerKeepsLoginOpen() {
        login screen = open(login.class);
        type(screen, R.id.editText, RETAILER);
        type(screen, R.id.editText1, "wrong");
        click(screen, R.id.b4);
        settle();
        assertEquals("Email or password invalid", lastToast());

        // With the stub stopped the request fails, so the same tap now shows "no internet", starts
        // no screen and stores no sk.
        backend.stop();
        type(screen, R.id.editText1, RETAILER_PASSWORD);
        click(screen, R.id.b4);
        settle();
        assertEquals("no internet", lastToast());
        assertEquals(null, org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity());
        assertEquals(false, context().getSharedPreferences("session", Context.MODE_PRIVATE).contains("sk"));
    }
}
