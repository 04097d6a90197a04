/*
 * Runs the Tab3 activity under Robolectric and checks its flashing: each send fills the entry
 * field and clicks Enviar by its text. The test thread then polls, in real time, the activity
 * fields that the flashing thread updates. A flash counts when the current camera is previewing
 * with torch mode on. Polling stops once the position x reaches the length of the Morse string, or
 * after ten seconds.
 */
package org.example.morset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts Tab3 from the manifest and watches its flashing thread light the camera torch. */
@RunWith(RobolectricTestRunner.class)
public class Tab3Test {

    private Tab3 tab;

    @Before
    public void abrir() {
        tab = Robolectric.buildActivity(Tab3.class).setup().get();
    }

    private void clic(String texto) {
        ArrayList<View> botones = new ArrayList<View>();
        tab.getWindow().getDecorView().findViewsWithText(botones, texto, View.FIND_VIEWS_WITH_TEXT);
        botones.get(0).performClick();
    }

    /** Sends the text and counts the torch flashes until the flashing thread is done. */
    private int enviar(String texto, boolean cancelar) throws InterruptedException {
        ((TextView) tab.findViewById(R.id.entrada)).setText(texto);
        clic("Enviar");
        // Flashes are counted as distinct Camera objects, so the expected nine for sos holds only
        // if each symbol lights a camera of its own.
        Set<Camera> destellos = new HashSet<Camera>();
        long limite = System.currentTimeMillis() + 10000;
        while (tab.x < tab.myMorseString.length() && System.currentTimeMillis() < limite) {
            Camera cam = tab.cam;
            if (cam != null && shadowOf(cam).isPreviewing()
                    && Camera.Parameters.FLASH_MODE_TORCH.equals(cam.getParameters().getFlashMode())) {
                destellos.add(cam);
                if (cancelar) {
                    // Cancelar is clicked at each flash seen; the test then expects at most two
                    // flashes before the thread stops.
                    clic("Cancelar");
                }
            }
            Thread.sleep(5);
        }
        // Fails if the ten-second limit ended the loop first.
        assertEquals(tab.myMorseString.length(), tab.x);
        return destellos.size();
    }

    @Test
    public void abreConLaTabla() {
        assertFalse(tab.codificaciones.isEmpty());
    }

    @Test
    public void enviaYDestellaElCodigo() throws InterruptedException {
        assertEquals(9, enviar("sos", false));
        assertEquals("...---...", ((TextView) tab.findViewById(R.id.textViewl)).getText().toString());
    }

    @Test
    public void enviarOtraVezMientrasDestellaNoLoCorta() throws InterruptedException {
        ((TextView) tab.findViewById(R.id.entrada)).setText("sos");
        // The first send is left running, so the second enviar call, with e, must find it still
        // flashing all nine symbols and the text still showing sos.
        clic("Enviar");
        assertEquals(9, enviar("e", false));
        assertEquals("...---...", ((TextView) tab.findViewById(R.id.textViewl)).getText().toString());
    }

    @Test
    public void caracterDesconocidoNoDestella() throws InterruptedException {
        assertEquals(0, enviar("#", false));
        assertEquals("?", ((TextView) tab.findViewById(R.id.textViewl)).getText().toString());
    }

    @Test
    public void cancelarAcabaLosDestellos() throws InterruptedException {
        assertTrue(enviar("sos", true) <= 2);
    }
}
