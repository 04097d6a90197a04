/*
 * Drives the Tab1 activity under Robolectric: each test builds and sets it up fresh, then fakes
 * touches on its key button and advances the paused main looper so that the activity's timed
 * letter and word pauses fire. The helpers chain: tecla presses and releases through pulsar, which
 * dispatches one event and then lets the given milliseconds pass. Assertions read the decoded text
 * view, and some call the activity's coding methods and sound pool directly.
 */
package org.example.morset;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Starts Tab1 from the manifest and keys Morse on its button; at 20 ppm a dot is 60 ms. */
@RunWith(RobolectricTestRunner.class)
public class Tab1Test {

    private Tab1 tab;
    private Button boton;

    @Before
    public void abrir() {
        tab = Robolectric.buildActivity(Tab1.class).setup().get();
        boton = tab.findViewById(R.id.boton1);
    }

    private String texto() {
        return ((TextView) tab.findViewById(R.id.textViewl)).getText().toString();
    }

    /**
     * Event times and coordinates are all zero and only the action matters; the looper idle
     * afterwards is what lets the activity's delayed callbacks run.
     */
    private void pulsar(int accion, long espera) {
        boton.dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, 0, 0, 0));
        ShadowLooper.idleMainLooper(espera, MILLISECONDS);
    }

    private void tecla(long pulsado, long levantado) {
        pulsar(MotionEvent.ACTION_DOWN, pulsado);
        pulsar(MotionEvent.ACTION_UP, levantado);
    }

    @Test
    public void abreConLaTablaYLaVelocidad() {
        assertEquals("Palabras por minuto: 20",
                ((TextView) tab.findViewById(R.id.textView2)).getText().toString());
        assertEquals("A", tab.descodificar(".-"));
    }

    @Test
    public void pulsarSuenaCambiaColoresYDescodifica() {
        pulsar(MotionEvent.ACTION_DOWN, 50);
        assertTrue(shadowOf(tab.soundPool).wasResourcePlayed(R.raw.tonomorse));
        assertEquals(tab.getColor(R.color.pressed_start), ((ColorDrawable) boton.getBackground()).getColor());
        assertEquals(tab.getColor(R.color.azul), boton.getCurrentTextColor());
        pulsar(MotionEvent.ACTION_UP, 50);
        assertEquals(tab.getColor(R.color.normal_start), ((ColorDrawable) boton.getBackground()).getColor());
        assertEquals(tab.getColor(R.color.negro), boton.getCurrentTextColor());
        // A 150 ms press, over twice the 60 ms dot, keys a dash; the 50 ms gap keeps the letter
        // open, and 200 more idle ms close it as A.
        tecla(150, 50);
        assertEquals(".-", texto());
        ShadowLooper.idleMainLooper(200, MILLISECONDS);
        assertEquals("A", texto());
    }

    @Test
    public void pausaDePalabraPoneEspacioYCodigoDesconocidoInterrogacion() {
        tecla(50, 50);
        // The 500 ms release after the dash ends the word, and the six dots that follow form a
        // code the table lacks, shown as a question mark.
        tecla(150, 500);
        for (int i = 0; i < 6; i++) {
            tecla(50, 50);
        }
        ShadowLooper.idleMainLooper(200, MILLISECONDS);
        assertEquals("A ?", texto());
    }

    @Test
    public void nuevaVelocidadCambiaLasPausasDeLetraYPalabra() {
        ((SeekBar) tab.findViewById(R.id.ppm)).setProgress(5);
        // At 5 ppm a 200 ms press still counts as a dot and 700 ms as a dash; the 730 ms release
        // closes the letter A, while the 800 ms one after E adds no word space.
        tecla(200, 240);
        tecla(700, 730);
        assertEquals("A", texto());
        tecla(200, 800);
        assertEquals("AE", texto());
        assertEquals(1200, tab.calculatiempopunto(0));
    }

    @Test
    public void borrarVaciaElTexto() {
        tecla(50, 200);
        assertEquals("E", texto());
        ArrayList<View> botones = new ArrayList<View>();
        tab.getWindow().getDecorView().findViewsWithText(botones, "Borrar", View.FIND_VIEWS_WITH_TEXT);
        botones.get(0).performClick();
        assertEquals("", texto());
    }

    @Test
    public void codificaYDescodificaConLaTabla() {
        assertEquals("...---...", tab.codificarpalabra("SOS"));
        assertEquals("O", tab.descodificar("---"));
        assertEquals("?", tab.codificar("#"));
    }
}
