/*
 * Tests SupportActivity's first-permission request and how permission results are routed. The
 * first request uses code 100. Its result stores the current time in
 * "First_Store_Permission_State" and starts the data SDK once. A new request within 24 hours of
 * that time uses code 200, and its result neither moves the time nor starts anything again. The
 * effects are observed through the DeviceInfo log and the plugin calls recorded by
 * SupportActivityStartTest.recordPlugin().
 */
package com.obvator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.obvator.androidsupport.SupportActivity;
import com.obvator.testsupport.AppTestRunner;
import com.obvator.testsupport.Unity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

@RunWith(AppTestRunner.class)
public class PermissionRulesTest {
    /**
     * The first request asks for one permission named "NULL"; the result below echoes it with a
     * denial.
     */
    static final String[] NUL = {"NULL"};
    static final int[] DENIED = {-1};

    /**
     * Counts how often the post-permission setup began; it must stay at 1 however many results
     * arrive.
     */
    static long initsAfterPermission() {
        return ShadowLog.getLogsForTag("DeviceInfo").stream().filter(l -> l.msg.equals("onAfterPermissionFinished begin")).count();
    }

    /**
     * Finds the first recorded onRequestSdkPermissionsResult call; element 1 holds its argument
     * array, and get() throws if no such call was made.
     */
    static Object[] resultArgs(List<Object[]> calls) {
        return (Object[]) calls.stream().filter(c -> c[0].equals("onRequestSdkPermissionsResult")).findFirst().get()[1];
    }

    @Test
    public void firstRequestUses100ThenSaveWindowOf24Hours() {
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        assertArrayEquals(NUL, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        SharedPreferences sp = a.getSharedPreferences("First_Store_Permission_State", 0);
        String key = "first_store_permission_last_timestamp";
        // No result yet, so no time is stored.
        assertEquals(0, sp.getLong(key, 0));

        List<Object[]> calls = SupportActivityStartTest.recordPlugin();
        PackageInfo pi = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName());
        // Renaming WRITE_EXTERNAL_STORAGE in the package's requested list makes the activity treat
        // it as not granted. The forwarded result therefore shows -1 for it and 0 for
        // READ_PHONE_STATE.
        pi.requestedPermissions[Arrays.asList(pi.requestedPermissions).indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)] = "-";
        // The denial passed in is ignored; the forwarded grants come from the real state.
        a.onRequestPermissionsResult(100, NUL, DENIED);
        long saved = ShadowSystem.currentTimeMillis();
        assertEquals(saved, sp.getLong(key, 0));
        assertEquals(1, initsAfterPermission());
        assertTrue(calls.stream().anyMatch(c -> c[0].equals("initDataSDK")));
        // the result passed on is the real grant state of the two first permissions
        Object[] args = resultArgs(calls);
        assertEquals(100, args[0]);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, (String[]) args[1]);
        assertArrayEquals(new int[]{0, -1}, (int[]) args[2]);

        // within 24 h: code 200, whose result keeps the timestamp and does not init again
        a.requestFirstPermissions();
        assertEquals(200, shadowOf(a).getLastRequestedPermission().requestCode);
        // 23 hours after the saved time the window is still open, so a code 200 result leaves the
        // time unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(23));
        a.onRequestPermissionsResult(200, NUL, DENIED);
        assertEquals(saved, sp.getLong(key, 0));
        assertEquals(1, initsAfterPermission());
        a.requestFirstPermissions();
        assertEquals(200, shadowOf(a).getLastRequestedPermission().requestCode);

        // One more hour reaches 24 hours, so the next request goes back to code 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        a.requestFirstPermissions();
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(100, NUL, DENIED);
        // The time is updated to now, but the init count stays at 1.
        assertEquals(ShadowSystem.currentTimeMillis(), sp.getLong(key, 0));
        assertEquals(1, initsAfterPermission());
    }

    @Test
    public void savePhotoCodeGoesToShareConnectorOthersToSdkWork() {
        SupportActivity a = Robolectric.buildActivity(SupportActivity.class).setup().get();
        List<Object[]> calls = SupportActivityStartTest.recordPlugin();
        String[] w = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // This request code is handled by the share connector: a denial answers PHOTO_LIB with
        // status 0 and records no plugin call.
        a.onRequestPermissionsResult(0x7fffffed, w, DENIED);
        assertEquals(List.of("PhotoSdkBackMsg|0;PHOTO_LIB"), Unity.callbacks());
        assertTrue(calls.isEmpty());
        // Any other code adds no Unity message. It is passed on to the plugin with its code and
        // permissions, and it never starts the post-permission setup.
        a.onRequestPermissionsResult(7, w, DENIED);
        assertEquals(1, Unity.callbacks().size());
        Object[] args = resultArgs(calls);
        assertEquals(7, args[0]);
        assertArrayEquals(w, (String[]) args[1]);
        assertEquals(0, initsAfterPermission());
    }
}
