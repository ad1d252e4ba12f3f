/*
 * Helpers for the diet tests, on Robolectric with ServiceServer on the http.proxyPort port.
 * newMember() waits for the app's start-up login and then logs in a fresh profile, so data from
 * earlier tests in the same JVM stays out of view. seed() stores records through
 * MiaoPrivaRoManager and blocks on its reply through Replies. The view helpers tap, drag, read and
 * swipe the day screen's RecyclerView rows, and every wait goes through await(). awaitStarted()
 * hands back the next started intent after a Parcel round trip.
 */
package com.privaro;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaro.interfaces.SDKInterface;
import com.privaro.manager.MiaoPrivaRoManager;
import com.privaro.manager.TaskClientManager;
import com.privaro.miaocloud.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import servicestub.ServiceServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the diet tests: the service stand-in, bounded waiting, a member of its own, seeding through the app's manager, the day screen's rows. */
public final class DietTestKit {

    private DietTestKit() {
    }

    /** Lets the main looper (and its clock) run until cond holds; fails after 10 s. */
    public static void await(String what, BooleanSupplier cond) {
        // Each of the 200 rounds advances the main looper's clock by 50 ms, so delayed posts run,
        // and then sleeps 50 ms of real time so other threads can post their results. The
        // condition is checked only after an idle, so even a condition that is already true costs
        // one round.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test rather than going on silently.
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the stand-in and logs in a member of its own (earlier tests of this JVM share the app's caches). */
    public static String newMember() {
        // Listens on the port named by the http.proxyPort system property.
        ServiceServer.start(Integer.getInteger("http.proxyPort"));
        final MiaoPrivaRoManager manager = MiaoPrivaRoManager.getInstance();
        // Lets the start-up login finish first, so it cannot overwrite the switch to the new id
        // below.
        await("the start-up login", () -> !manager.getProfileId().isEmpty());
        // nanoTime gives an id that no earlier test in this JVM has used, so their records do not
        // show up.
        final String id = "t" + System.nanoTime();
        TaskClientManager.getInstance().setProfileId(id, "");
        // The login runs asynchronously, so the switch counts as done only once the manager
        // reports the new id.
        await("the login of " + id, () -> id.equals(manager.getProfileId()));
        return id;
    }

    /** Records the replies the manager hands to its data listener. */
    public static class Replies implements SDKInterface.Data {
        /**
         * Replies are kept in order of arrival, and next() indexes into this list.
         */
        private final List<JSONObject> data = new ArrayList<>();

        @Override
        public void setData(String action, JSONObject json) {
            data.add(json);
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void cancleProgress() {
        }

        /**
         * Returns the first reply that arrives after the call, skipping older ones; for example,
         * with 2 stored it waits until the size is over 2 and returns index 2.
         */
        public JSONObject next() {
            final int before = data.size();
            await("a reply", () -> data.size() > before);
            return data.get(before);
        }
    }

    /** One diet record as DietRecordActivity sends it. */
    public static JSONObject record(String profileId, String date, String meal, String name, int kcal, String picture)
            throws Exception {
        // Quantity is always "1" of unit "份", and calorie is stored as a number.
        return new JSONObject().put("profileId", profileId).put("dateTime", date).put("dietType", meal)
                .put("itemName", name).put("itemNum", "1").put("itemUnit", "份").put("calorie", kcal)
                .put("pictureUrl", picture);
    }

    /** Stores records through the app's manager (diet/addList). */
    public static void seed(JSONObject... rows) {
        Replies replies = new Replies();
        // Replaces the manager's data listener, so a test that needs its own listener must set it
        // again after seeding.
        MiaoPrivaRoManager.getInstance().setDataListener(replies);
        MiaoPrivaRoManager.getInstance().recordFood("seed", new JSONArray(Arrays.asList(rows)));
        // Blocks until the addList reply arrives, so the records are stored before the caller goes
        // on; the reply's contents are not checked.
        replies.next();
    }

    /** A solid 64x64 PNG in the app's files. */
    public static File png(String name, int color) throws Exception {
        // The 64 px size is what shownPicture() waits for.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Waits until view shows a loaded 64 px picture (the loading and failure pictures are 48 px) and returns it. */
    public static Bitmap shownPicture(ImageView view) {
        // The 64 px width tells this picture apart from the 48 px loading and failure pictures,
        // which are also BitmapDrawables.
        await("the picture", () -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 64);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity started anywhere in the app, or null. */
    public static Intent nextStarted() {
        // Taking an intent removes it, so each call gives the next one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** A finger put down at (x, y) and lifted. */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, and the lift comes 50 ms later at the same point, so
        // it reads as a tap, not a move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first view under root (depth first) whose text is text. */
    public static View withText(View root, String text) {
        // Needs the whole text to match exactly; the root is checked before its children.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger put down at (x, y) and moved by dx in steps, released after a pause (no fling). */
    public static void drag(View view, float x, float y, float dx, int steps) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            // With dx = -100 and 4 steps, the moves reach x-25, x-50, x-75 and x-100 at t+100
            // through t+400 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100L * i, MotionEvent.ACTION_MOVE, x + dx * i / steps, y, 0));
        }
        // The lift comes 1000 ms after the last move, so the measured velocity is near zero and no
        // fling starts.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100L * steps + 1000, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** The day screen's rows in order: "[meal]", a food's name, or "more" for a foot row; the header is left out. */
    public static List<String> dayRows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Only attached children are read, so rows scrolled out of view are not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The group name is checked first, then the foot button, then the food name; a row
            // with none of them, the header, is skipped.
            if (row.findViewById(R.id.group_name) != null) {
                out.add("[" + ((TextView) row.findViewById(R.id.group_name)).getText() + "]");
            } else if (row.findViewById(R.id.btn_grout_foot) != null) {
                out.add("more");
            } else if (row.findViewById(R.id.tv_food_name) != null) {
                out.add(((TextView) row.findViewById(R.id.tv_food_name)).getText().toString());
            }
        }
        return out;
    }

    /** The day screen's row of that label (see dayRows). */
    public static View dayRow(RecyclerView list, String label) {
        // Child 0 is the header, which dayRows leaves out.
        return list.getChildAt(dayRows(list).indexOf(label) + 1);
    }

    /** Swipes the food's row left on the day screen until its delete button shows, taps it and confirms. */
    public static void swipeDelete(RecyclerView list, String food) {
        View row = dayRow(list, food);
        View slider = row.findViewById(R.id.item_layout);
        View delete = row.findViewById(R.id.tv_delete);
        // Starts 20 px inside the list's right edge at the row's vertical middle and moves left by
        // exactly the delete button's width in 4 steps.
        drag(list, list.getWidth() - 20, row.getY() + row.getHeight() / 2f, -delete.getWidth(), 4);
        // The slider's scroll equals the button width only when the button is fully shown, which
        // is when it can be clicked.
        await("the delete button shown", () -> slider.getScrollX() == delete.getWidth());
        delete.performClick();
        // The confirmation must be the newest dialog and must be showing before its delete button
        // is clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_dialog_delete).performClick();
    }

    /** Waits for the next activity started anywhere in the app; its intent comes through a Parcel, as the system passes it. */
    public static Intent awaitStarted() {
        // A one-slot array lets the lambda keep the intent that ended the wait, since
        // nextStarted() takes each intent only once.
        final Intent[] started = new Intent[1];
        await("an activity started", () -> (started[0] = nextStarted()) != null);
        Parcel parcel = Parcel.obtain();
        try {
            // Writing and reading back through a Parcel marshals the extras as a real delivery
            // does, so the receiver sees only values that survive that trip.
            started[0].writeToParcel(parcel, 0);
            // Rewinds so the read starts where the write began.
            parcel.setDataPosition(0);
            Intent delivered = Intent.CREATOR.createFromParcel(parcel);
            // Lets Parcelable extras of the app's own classes be unmarshalled with the test's
            // class loader.
            delivered.setExtrasClassLoader(DietTestKit.class.getClassLoader());
            return delivered;
        } finally {
            // The Parcel goes back to the pool even when reading fails.
            parcel.recycle();
        }
    }
}
