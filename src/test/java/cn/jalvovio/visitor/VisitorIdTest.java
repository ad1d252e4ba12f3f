/*
 * Robolectric tests of VisitorId.getVisitorId. The expected values show its form: "02", then one
 * status digit, then the 32-character hex MD5 of the device id. Each test fixes Build.SERIAL so
 * the hashed part is known. It then changes permissions, the device model or the telephony
 * manager's answer, and checks both the status digit and which id was hashed.
 */
package cn.jalvovio.visitor;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitorIdTest {
    private static final String SERIAL = "R58N12345AB";

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as a positive number, and %032x pads with leading zeros, so
        // the result is always 32 lowercase hex characters.
        return String.format("%032x", new BigInteger(1, d));
    }

    // A13: "02" + status + MD5 of the device id (no telephony id -> the serial). Status 0 when every
    // device check passes; 2 when one fails (here no Wi-Fi MAC without its permission, then an emulator model).
    @Test
    public void visitorIdIsStatusAndMd5OfDeviceId() throws Exception {
        // Build.SERIAL is written by reflection so that the serial fallback hashes a known value.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", SERIAL);
        ShadowBuild.setModel("Pixel 7");
        // This call runs before any permission is granted.
        String id = VisitorId.getVisitorId(RuntimeEnvironment.getApplication());
        assertEquals("022" + md5(SERIAL), id);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        // With both permissions granted and a non-emulator model, every check passes. The status
        // is 0, and the serial is still the hashed id.
        assertEquals("020" + md5(SERIAL), VisitorId.getVisitorId(RuntimeEnvironment.getApplication()));

        // The permissions stay granted, so the model change alone makes the status 2 again.
        ShadowBuild.setModel("sdk_gphone64_x86_64");
        assertEquals("022" + md5(SERIAL), VisitorId.getVisitorId(RuntimeEnvironment.getApplication()));
    }

    // A13 on Android 10 and later: the telephony id is refused despite the permission -> the serial.
    @Test
    public void visitorIdFallsBackWhenDeviceIdRefused() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", SERIAL);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The shadow makes the telephony manager refuse the id even though the app holds the
        // permission.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals("022" + md5(SERIAL), VisitorId.getVisitorId(app));
    }
}
