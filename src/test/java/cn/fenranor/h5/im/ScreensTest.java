/*
 * Robolectric tests of the screens the plug-in starts for taking and cropping a picture, for the
 * captcha, and for the payment app. Each test fakes the results that the launched activities
 * return and checks the callback the page gets. setUp clears FileProvider's cached roots because
 * the picture screens build content URIs against this test's external storage.
 */
package cn.fenranor.h5.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import cn.fenranor.h5.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        Host.clearFileProviderCache();
        host = new Host();
    }

    /** Opens the screen that the last action started. */
    private <T extends Activity> T open(Class<T> screen) {
        // The host's activity started the screen, so its next started intent carries the extras
        // the action set.
        return Robolectric.buildActivity(screen, shadowOf(host.activity).getNextStartedActivity()).setup().get();
    }

    private static Intent next(Activity screen) {
        // The intent the screen launched with startActivityForResult, used both to inspect that
        // request and to answer it.
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the work the click posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraPictureReachesThePage() throws Exception {
        // Source 1 opens the camera, which writes the picture to the content URI passed as
        // EXTRA_OUTPUT.
        host.call("uploadImage", "1");
        CropPictureActivity screen = open(CropPictureActivity.class);
        Intent capture = next(screen);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("cn.fenranor.h5.fileprovider", output.getAuthority());
        // The camera result carries no data, since the picture is already at the output URI; the
        // page gets a path under external storage.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(host.last().startsWith("OK " + Environment.getExternalStorageDirectory() + "/"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void albumPictureIsCroppedAndCancelCloses() throws Exception {
        // Source 2 opens the album, and the picked URI must be handed on to the crop step.
        host.call("uploadImage", "2");
        CropPictureActivity screen = open(CropPictureActivity.class);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen).receiveResult(next(screen), Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = next(screen);
        assertEquals(picked, crop.getData());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        // The page gets the file path of the crop's output URI.
        assertEquals("OK " + ((Uri) crop.getParcelableExtra("output")).getPath(), host.last());
        assertTrue(screen.isFinishing());

        host.call("uploadImage", "2");
        CropPictureActivity cancelled = open(CropPictureActivity.class);
        // Cancelling the picker closes the screen.
        shadowOf(cancelled).receiveResult(next(cancelled), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void captchaPassRetryAndCancel() throws Exception {
        host.call("captchaCode");
        CaptchaActivity screen = open(CaptchaActivity.class);
        // Confirming the dialog sends a non-empty result after "OK " and closes the screen.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.last().length() > "OK ".length());
        assertTrue(screen.isFinishing());

        int answers = host.callbacks.size();
        host.call("captchaCode");
        CaptchaActivity again = open(CaptchaActivity.class);
        // A failed validation starts a fresh captcha screen instead of answering the page.
        again.myCaptchaListener.onValidate("false", "", "failed");
        assertEquals(CaptchaActivity.class.getName(), shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
        // Neither the failure nor the cancel sends any callback.
        assertEquals(answers, host.callbacks.size());
    }

    @Test
    public void payStartsLakalaWithTheOrderAndReportsEachAnswer() throws Exception {
        // Order number A1 and amount 9.90 reach the payment app as order_no and amt.
        host.call("KLKtoPay", "A1", "9.90");
        KLKActivity screen = open(KLKActivity.class);
        Intent lakala = next(screen);
        assertEquals("com.lkl.cloudpos.payment", lakala.getComponent().getPackageName());
        assertEquals("A1", lakala.getStringExtra("order_no"));
        assertEquals("9.90", lakala.getStringExtra("amt"));
        Intent answer = new Intent().putExtra("reason", "test");
        shadowOf(screen).receiveResult(lakala, Activity.RESULT_CANCELED, null);
        assertEquals("OK 支付已取消", host.last());
        // Neither a cancel nor result code -2 closes the screen; only a success does.
        shadowOf(screen).receiveResult(lakala, -2, answer);
        assertEquals("OK 支付失败", host.last());
        assertFalse(screen.isFinishing());
        shadowOf(screen).receiveResult(lakala, Activity.RESULT_OK, answer);
        assertEquals("OK 支付成功", host.last());
        assertTrue(screen.isFinishing());
    }
}
