/*
 * Exercises the picture OCR helpers through a main-looper Handler that records every message it
 * receives. The picture threads are started, joined and drained one after another, so each
 * message's index matches its thread. The camera managers are driven through a shadowed Camera
 * whose takePicture returns a fixed JPEG. The bank-card manager is fed an empty frame and must
 * report 205.
 */
package com.jalnerix.saleapp.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalnerix.saleapp.SaleApp;
import com.jalnerix.saleapp.ocr.idcard.TmblOCRIdcardVO;
import com.ym.vehicle.vo.VehicleInfo;
import com.yunmai.android.vo.IDCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** A16: the picture OCR helpers that nothing in the app calls yet, through the OCR engine stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SaleApp.class)
public class OcrPicturesTest {
    /**
     * Messages are kept in arrival order, and the assertions index into this list.
     */
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The Looper recycles a Message once handleMessage returns, which clears what, obj and
            // data. copyFrom keeps a copy with those values, including a clone of the data bundle.
            Message copy = new Message();
            copy.copyFrom(msg);
            messages.add(copy);
        }
    };

    /** Each picture thread posts its own code with what it read, and 0 for a picture with nothing on it. */
    @Test
    public void pictureThreadsPostWhatThePictureCarries() throws Exception {
        // The recognised fields travel as the JPEG comment. Each thread gets a picture of the kind
        // it reads.
        byte[] licence = OcrTestImages.jpegWithText("{\"Vin\":\"LSVAB1234\",\"CardNo.\":\"沪A12345\"}");
        byte[] idCard = OcrTestImages.jpegWithText("{\"name\":\"张三\",\"cardNo\":\"310101199001011234\"}");
        // A plain 200x100 white JPEG with no comment, so there is nothing for the threads to read.
        byte[] blank = jpeg(Color.WHITE, 200, 100);

        // run joins each thread and drains the looper before starting the next, so messages 0 to 5
        // follow this order.
        run(new OcrPicThreadV(RuntimeEnvironment.getApplication(), licence, handler));
        run(new OcrPicThreadI(RuntimeEnvironment.getApplication(), idCard, handler));
        run(new OcrPicThreadD(RuntimeEnvironment.getApplication(), OcrTestImages.jpegWithText("驾驶证"), handler));
        run(new OcrPicThreadV(RuntimeEnvironment.getApplication(), blank, handler));
        run(new OcrPicThreadI(RuntimeEnvironment.getApplication(), blank, handler));
        run(new OcrPicThreadD(RuntimeEnvironment.getApplication(), blank, handler));

        // Codes are per thread: 100 for the vehicle thread, 102 for the ID thread and 101 for the
        // driver thread. obj holds the engine result, which is converted with OCRBeanUtils.
        assertEquals(100, messages.get(0).what);
        TmblOCRVehicleinfoVO vehicle = OCRBeanUtils.VehicleInfoToTmblOCRVehicleinfoVO((VehicleInfo) messages.get(0).obj);
        assertEquals("LSVAB1234", vehicle.getXS_VIN());
        assertEquals(102, messages.get(1).what);
        TmblOCRIdcardVO id = OCRBeanUtils.resultToTmblOCRIdcardVO((IDCard) messages.get(1).obj);
        assertEquals("310101199001011234", id.getID_NUM());
        assertEquals(101, messages.get(2).what);
        // Entries 3 to 5 come from the blank picture and must all carry code 0.
        for (int i = 3; i < 6; i++) {
            assertEquals(0, messages.get(i).what);
        }
    }

    /** Both picture cameras focus, shoot and post the shot as a JPEG under img_data with the asked type. */
    @Test
    @Config(shadows = ShadowShootingCamera.class)
    public void pictureCamerasPostTheShot() throws Exception {
        // Both managers open camera 0, which is registered as back-facing.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        OcrPicVehCameraManage vehicle = new OcrPicVehCameraManage(RuntimeEnvironment.getApplication(), handler);
        // The lambda opens the camera and asks for a picture with code 100. shoot then reports a
        // successful focus so the shot is taken.
        shoot(vehicle, () -> {
            vehicle.openCamera(OcrTestImages.holder(640, 480));
            vehicle.autoFocusAndTakePic(100);
        });
        // Each manager closes its camera before the next manager opens its own.
        vehicle.closeCamera();
        OcrPicDriverCameraManage driver = new OcrPicDriverCameraManage(RuntimeEnvironment.getApplication(), handler);
        shoot(driver, () -> {
            driver.openCamera(OcrTestImages.holder(640, 480));
            driver.autoFocusAndTakePic(101);
        });
        driver.closeCamera();

        // Each message's what equals the code passed to autoFocusAndTakePic.
        assertEquals(100, messages.get(0).what);
        assertEquals(101, messages.get(1).what);
        for (Message shot : messages) {
            byte[] data = shot.getData().getByteArray("img_data");
            Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
            // A width of 400 shows that the shadow's 400x300 shot reached img_data and decoded
            // correctly.
            assertEquals(400, picture.getWidth());
            assertNotNull(shot.obj);
        }
    }

    /** The bank-card engine holds no licence, so a frame it is shown is refused (205). */
    @Test
    public void bankCardRecognitionIsRefusedWithoutALicence() {
        BankOcrManager bank = new BankOcrManager(handler, RuntimeEnvironment.getApplication());
        int width = 640;
        int height = 480;
        // The buffer holds 640*480*3/2 = 460800 bytes, the size of a 4:2:0 YUV frame. Height is
        // passed before width. The first Rect covers the whole frame, and the second is a band
        // from x 40 to 600 and y 200 to 260.
        bank.recognBC(new byte[width * height * 3 / 2], height, width, new Rect(0, 0, width, height),
                new Rect(40, 200, 600, 260));
        // Idling delivers the refusal message that was posted to the handler.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(205, messages.get(0).what);
    }

    /**
     * Lets the open steps throw checked exceptions, which Runnable would not allow.
     */
    private interface Step {
        void run() throws Exception;
    }

    /** Opens, and the camera focuses and shoots. */
    private void shoot(Object manager, Step open) throws Exception {
        // open must run first, because it is what sets the manager's mCamera field read next.
        open.run();
        Camera device = camera(manager);
        // A successful focus callback is what leads the manager to take the picture. Idling then
        // delivers the posted shot.
        shadowOf(device).invokeAutoFocusCallback(true, device);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric's camera, whose shots are a 400x300 JPEG (its own are empty). */
    @Implements(Camera.class)
    public static class ShadowShootingCamera extends ShadowCamera {
        /**
         * The shadowed Camera instance, which is passed back to the jpeg callback.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // The JPEG callback runs synchronously with a 400x300 dark grey shot. The shutter and
            // raw callbacks are ignored.
            jpeg.onPictureTaken(jpeg(Color.DKGRAY, 400, 300), camera);
        }
    }

    private static Camera camera(Object manager) {
        try {
            // Both camera manager classes keep their camera in a field named mCamera. A reflection
            // failure becomes an AssertionError, so the test fails instead of going on.
            Field field = manager.getClass().getDeclaredField("mCamera");
            field.setAccessible(true);
            return (Camera) field.get(manager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void run(Thread thread) throws InterruptedException {
        // Joining makes sure the thread has posted its message, and idling hands it to the handler
        // before the next thread starts.
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Encodes a solid-colour bitmap as a JPEG at quality 90. There is no comment segment, so no
     * text is carried.
     */
    private static byte[] jpeg(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
