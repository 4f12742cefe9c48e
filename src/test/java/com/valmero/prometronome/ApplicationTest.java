/*
 * Robolectric smoke test that starts the application and checks each kind of resource it relies on
 * loads: a string, a bitmap drawable, a raw wave file and a layout with its ids.
 */
package com.valmero.prometronome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.musicg.wave.Wave;
import com.valmero.android.prometronome.R;
import com.valmero.prometronome.baselib.ProMetronomeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void applicationStartsAndReadsItsResources() throws Exception {
        ProMetronomeApplication app = (ProMetronomeApplication) RuntimeEnvironment.getApplication();
        // The static instance must be the very application Robolectric created.
        assertSame(app, ProMetronomeApplication.getInstance());
        assertEquals("ProMetronome", app.getResString(R.string.app_name));

        BitmapDrawable panel = (BitmapDrawable) app.getDrawable(R.drawable.up_panel_bg);
        // A width of 768 shows the bitmap was decoded with its expected pixel width.
        assertEquals(768, panel.getBitmap().getWidth());

        // try-with-resources closes the raw stream once the wave is parsed.
        try (InputStream in = app.getResources().openRawResource(R.raw.click)) {
            Wave click = new Wave(in);
            // The click must parse as a 16-bit wave with non-empty sample data.
            assertEquals(16, click.getWaveHeader().getBitsPerSample());
            assertTrue(click.getBytes().length > 0);
        }

        View dialog = LayoutInflater.from(app).inflate(R.layout.permission_dialog, null);
        assertNotNull(dialog.findViewById(R.id.permission_dialog_agree));
    }
}
