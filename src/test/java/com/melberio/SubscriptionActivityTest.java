/*
 * One Robolectric test walks the subscription screen through a run with no plan selected, a
 * refused paid plan, and subscribing to then unsubscribing from the free plan. send taps a button
 * and waits until the count of shown toasts grows. plan clicks the first row whose is_free flag
 * matches. The status message captured at the start is the baseline that the refusal and the
 * unsubscribe must leave or restore.
 */
package com.melberio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.melberio.model.SubscriptionResponse.SubscriptionPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {
    private SubscriptionActivity a;
    private ListView list;

    private String message() {
        return ((TextView) a.findViewById(R.id.subscription_message)).getText().toString();
    }

    /**
     * Flag 1 picks a free plan and 0 a paid one. It returns the first match after clicking its
     * row, or throws AssertionError if no row matches.
     */
    private SubscriptionPlan plan(int free) {
        for (int i = 0; i < list.getCount(); i++) {
            SubscriptionPlan p = (SubscriptionPlan) list.getItemAtPosition(i);
            if (p.getIs_free() == free) {
                shadowOf(list).performItemClick(i);
                return p;
            }
        }
        throw new AssertionError("no plan with is_free=" + free);
    }

    private void send(int button) {
        // Counting toasts instead of comparing text lets the same message twice still end the
        // wait.
        int shown = ShadowToast.shownToastCount();
        a.findViewById(button).performClick();
        TestSupport.pump(() -> ShadowToast.shownToastCount() > shown);
    }

    @Test
    public void listsSubscribesUnsubscribesRefusesPaid() {
        TestSupport.signIn();
        a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        list = a.findViewById(R.id.plans_list);
        TestSupport.pump(() -> list.getCount() > 1 && !message().isEmpty());
        String none = message();

        send(R.id.subscribe);
        assertEquals("Please select a plan.", ShadowToast.getTextOfLatestToast());

        SubscriptionPlan free = plan(1);
        // After selection, the free plan's row must show its price, duration and diary limit.
        TestSupport.pump(() -> shadowOf(list).findIndexOfItemContainingText(free.getPlan_name() + " ₹0 for 12 months, 3 diaries") >= 0);
        plan(0);
        // Selecting a paid plan must clear the free plan's selected flag.
        assertFalse(free.isPlanSelected());
        send(R.id.subscribe);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment is not available"));
        // Waits until the list is reloaded, marked by the first row no longer equal to the saved
        // free plan.
        TestSupport.pump(() -> !((SubscriptionPlan) list.getItemAtPosition(0)).equals(free));
        // The refusal must leave the status message as it was before any subscription.
        assertEquals(none, message());

        plan(1);
        send(R.id.subscribe);
        assertEquals("You are subscribed to " + free.getPlan_name() + ".", ShadowToast.getTextOfLatestToast());
        TestSupport.pump(() -> message().contains(free.getPlan_name()));

        plan(1);
        send(R.id.unsubscribe);
        TestSupport.pump(() -> message().equals(none));
    }
}
