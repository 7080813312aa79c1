/*
 * Logs in as different user types and checks what the dashboard offers each one: which screens its
 * cards open, the balance in the drawer, and what every drawer item and services tile does. Taps
 * are simulated on real views, and the started intents are read back through Robolectric shadows,
 * one per tap.
 */
package com.dorlero.thakur.payhans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The dashboard's cards, balance and drawer, and the services home. */
public class DashboardTest extends AppTestBase {

    @Test
    public void cardsFollowTheUserTypeAndOpenTheirScreens() {
        // A retailer gets a transactions card, and a manager gets signup ahead of feedback and
        // icons. Both logins run in one test against the same backend.
        assertEquals(Arrays.asList("feedback", "icons", "ShowTransactions"),
                cardTargets(logIn(RETAILER, RETAILER_PASSWORD)));
        assertEquals(Arrays.asList("signup", "feedback", "icons"),
                cardTargets(logIn("manager@example.com", "manager123")));
    }

    @Test
    public void everyServiceTileOpensItsScreen() {
        icons home = open(icons.class);
        List<String> opened = new ArrayList<>();
        // Buttons are collected depth-first in layout order, so the expected list follows the
        // tiles' order in the layout.
        for (View tile : buttons(home.findViewById(android.R.id.content), new ArrayList<>())) {
            tile.performClick();
            opened.add(started(home));
        }
        assertEquals(Arrays.asList("mobile", "dth", "datacard", "electricity", "gas", "water",
                "landline", "broadband", "insurance", "money_transfer3", "ShowTransactions"), opened);
    }

    @Test
    public void theDrawerShowsTheBalanceOfEachUserType() {
        // Position 1 of the drawer holds the balance, which differs per seeded account.
        assertEquals("Balance 10000", drawerItem(logIn(RETAILER, RETAILER_PASSWORD), 1));
        assertEquals("Balance 25000", drawerItem(logIn("executive@example.com", "executive123"), 1));
    }

    @Test
    public void settingOpensTheDrawerWhoseItemsDoWhatTheySay() {
        dashboard home = logIn(RETAILER, RETAILER_PASSWORD);
        press(home, "Menu");
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer slides open over animation frames. Each pass steps the drawer and advances
        // the clock 16 ms, stopping once it is open or after 200 frames, about 3.2 seconds.
        for (int frame = 0; frame < 200 && !drawer.isDrawerOpen(Gravity.RIGHT); frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));

        tapDrawer(home, 0);
        assertEquals("Coming Soon..", lastToast());
        tapDrawer(home, 2);
        language choice = follow(home, language.class);
        // The language screen starts nothing by itself, so no further screen is queued.
        assertNull("Change Language stays on the language screen", shadowOf(choice).getNextStartedActivity());
        tapDrawer(home, 3);
        assertEquals(Intent.ACTION_SEND, shadowOf(home).getNextStartedActivity().getAction());
        tapDrawer(home, 4);
        assertEquals("ChangePassword", started(home));
        tapDrawer(home, 6);
        assertEquals("Wallet", started(home));
        tapDrawer(home, 7);
        assertEquals("ChangeMpin", started(home));
        // Logout, at position 5, is tapped last because it finishes the dashboard and clears the
        // whole session file.
        tapDrawer(home, 5);
        assertEquals("Logout Successful", lastToast());
        assertEquals("language", started(home));
        assertTrue(home.isFinishing());
        assertTrue(context().getSharedPreferences("session", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    private List<String> cardTargets(dashboard home) {
        RecyclerView cards = laidOut(home.findViewById(R.id.recycler));
        List<String> opened = new ArrayList<>();
        // Only cards that were laid out exist as children, which is why laidOut runs first.
        for (int i = 0; i < cards.getChildCount(); i++) {
            cards.getChildAt(i).findViewById(R.id.card_view1).performClick();
            opened.add(started(home));
        }
        return opened;
    }

    private static List<View> buttons(View view, List<View> found) {
        if (view instanceof Button) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static String drawerItem(dashboard home, int position) {
        return ((ListView) home.findViewById(R.id.navList)).getAdapter().getItem(position).toString();
    }

    private static void tapDrawer(dashboard home, int position) {
        ListView items = home.findViewById(R.id.navList);
        // getView creates a row for that position, so the click passes through the list's
        // item-click listener with a real row, using the position as the id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    private static String started(Activity from) {
        // getShortClassName gives ".ShowTransactions" for a class in the app's package, and
        // substring(1) strips the dot.
        return shadowOf(from).getNextStartedActivity().getComponent().getShortClassName().substring(1);
    }
}
