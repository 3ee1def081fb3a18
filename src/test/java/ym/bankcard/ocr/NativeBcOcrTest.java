/*
 * Calls NativeBcOcr's native methods against the real libBcEngine.so, with Robolectric told to
 * leave that class uninstrumented. Without a valid licence, LicenseStr returns -1. RecYuvImg gives
 * -2 for height 481 against a 640x480 buffer and -1 for the matching size. GetTrnImageThread
 * returns 0, and closeOCR returns 0 and writes 0 into the handle it is passed.
 */
package ym.bankcard.ocr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Needs libBcEngine.so (stubs/native/build.sh) on java.library.path.
 */
@RunWith(NativeBcOcrTest.NativeRunner.class)
public class NativeBcOcrTest {

    /**
     * Robolectric turns System.loadLibrary and native methods of the classes it instruments into
     * no-ops; NativeBcOcr is left as it is so that its calls reach the library.
     */
    public static class NativeRunner extends RobolectricTestRunner {
        public NativeRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * Copies the default configuration and adds NativeBcOcr to the classes left
         * uninstrumented, so its loadLibrary and native calls really run.
         */
        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotInstrumentClass(NativeBcOcr.class.getName())
                    .build();
        }
    }

    @Test
    public void callsReturnThroughTheEngineWhichRefusesToRecogniseWithoutALicence() {
        NativeBcOcr ocr = new NativeBcOcr(null);

        assertEquals(-1, ocr.LicenseStr("any licence".getBytes()));
        // 640 × 480 × 3 / 2 = 460800 bytes, the size of a YUV 4:2:0 frame at 640×480.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        assertEquals(-2, ocr.RecYuvImg(frame, 640, 481, new int[2], new int[4], new byte[64]));
        assertEquals(-1, ocr.RecYuvImg(frame, 640, 480, new int[2], new int[4], new byte[64]));
        assertEquals(0, ocr.GetTrnImageThread());

        // A one-element array, so closeOCR can write the cleared handle back to the caller.
        long[] handle = {0x1234L};
        assertEquals(0, ocr.closeOCR(handle));
        assertArrayEquals(new long[]{0}, handle);
    }
}
