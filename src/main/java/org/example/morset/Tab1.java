/*
 * Turns presses on one button into Morse text. Each press plays a tone, and its length is sorted
 * into a dot or a dash using a dot time taken from the words-per-minute seekbar; the marks collect
 * in cadenasalida. Each release starts a MiCountDownTimer lasting one letter gap, and the next
 * press cancels it, so only a pause of that length lets onFinish decode the gathered marks through
 * descodificar and append the letter. A pause longer than the word gap, measured at the next
 * press, sets flag so that letter is decoded with a leading space. The letter-to-code table is
 * read once from an XML raw resource in onCreate and searched linearly in both directions.
 */
package org.example.morset;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Tab1 extends Activity {

    ArrayList<Codificacionmorse> codificaciones = new ArrayList<Codificacionmorse>();
    TextView salida, salida1;
    TextView barra;
    SoundPool soundPool;
    /**
     * tono is the sample id that SoundPool.load returns; streamID is the playing stream that
     * ACTION_UP stops.
     */
    int tono, streamID;
    Button boton;
    Boolean start = true;
    /**
     * Set on a press that follows a pause longer than tiemporentrepal; read and then cleared by
     * MiCountDownTimer.onFinish.
     */
    Boolean flag = false;
    protected static final String DEBUG_TAG = null;
    private long comienzo = 0;
    private long contadorpaux;
    /**
     * Uptime of the last release, 0 until the first one, so the very first press can never start a
     * new word.
     */
    private long contadorpalabra = 0;
    private long countDownInterval = 1;
    /**
     * All durations are in milliseconds, recomputed together whenever ppm changes.
     */
    private long tiempopulso, tiemporaya, tiemporentreletras, tiempopunto;
    private long tiemporentrepal = 0;
    private CountDownTimer timer;
    private SeekBar seekbarcontrol = null;
    public int ppm;
    String s;
    /**
     * codigodescodificado holds the decoded text shown so far, while cadenasalida holds the dots
     * and dashes of the letter still being keyed.
     */
    String codigodescodificado = "";
	String s1;
    public String cadenasalida = "";
    /**
     * Tolerance added to both the dot and dash thresholds, a third of a dot.
     */
    private long retardo;
    Timer timer1 = new Timer();

	
    /**
     * Clears the marks, the decoded text and the view; flag and contadorpalabra keep their values.
     */
    public void borrar(View vista) {
        cadenasalida = "";
        codigodescodificado = "";
        salida.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab1);
        codificaciones = leerXMLarray();
        Log.d("morse", "leido array");

        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        barra = findViewById(R.id.textView2);
        // load returns the sample id at once, and play uses it on every press.
        tono = soundPool.load(this, R.raw.tonomorse, 0);


        seekbarcontrol = findViewById(R.id.ppm);
        // The starting speed is whatever progress the seekbar has when the layout is inflated.
        ppm = seekbarcontrol.getProgress();
        s = Integer.toString(ppm);
        barra.setText("Palabras por minuto: " + s);

        seekbarcontrol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progressChanged = 0;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ppm = progress;
                barra.setText("Palabras por minuto: " + ppm);
                // At 12 ppm this gives a 100 ms dot, 300 ms dash and letter gap, 700 ms word gap
                // and 33 ms retardo.
                tiempopunto = calculatiempopunto(ppm);
                tiemporaya = tiempopunto * 3;
                tiemporentreletras = tiemporaya;
                tiemporentrepal = tiempopunto * 7;
                retardo = tiempopunto / 3;
                timer = new MiCountDownTimer(tiemporentreletras, countDownInterval);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        salida = findViewById(R.id.textViewl);
        boton = findViewById(R.id.boton1);

        tiempopunto = calculatiempopunto(ppm);
        tiemporaya = tiempopunto * 3;
        tiemporentreletras = tiemporaya;
        // The seekbar listener recomputes these, the word gap included, at each new speed.
        tiemporentrepal = tiempopunto * 7;
        retardo = tiempopunto / 3;

        Log.d("morse", "antes de timer");
        // The timer keeps the letter gap it is built with, so the seekbar listener builds a new one.
        timer = new MiCountDownTimer(tiemporentreletras, countDownInterval);
        Log.d("morse", "despues de timer");
        boton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The masked action drops the pointer index, so the DOWN and UP cases match for
                // any pointer.
                int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        boton.setBackgroundColor(getResources().getColor(R.color.pressed_start));
                        boton.setTextColor(getResources().getColor(R.color.azul));
                        Log.d("morse", "ACTION_DOWN");
                        // Cancelling the pending letter timer means this press continues the
                        // letter in progress instead of closing it.
                        timer.cancel();

                        streamID = soundPool.play(tono, 1, 1, 1, 0, 1f);
                        comienzo = SystemClock.uptimeMillis();
                        // A pause longer than the word gap starts a new word
                        if (contadorpalabra != 0) {
                            // Example at 12 ppm: released at 1000 and pressed again at 1800 gives
                            // a gap of 800, which exceeds 700 and marks a new word.
                            contadorpaux = comienzo - contadorpalabra;
                            if (contadorpaux > tiemporentrepal) {
                                flag = true;
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        boton.setBackgroundColor(getResources().getColor(R.color.normal_start));
                        boton.setTextColor(getResources().getColor(R.color.negro));

                        // Saved so the next ACTION_DOWN can measure the pause since this release.
                        contadorpalabra = SystemClock.uptimeMillis();

                        // If no press arrives within the letter gap, onFinish decodes the marks
                        // keyed so far.
                        timer.start();
                        soundPool.stop(streamID);

                        // The pulse is measured after the timer start and the sound stop, so their
                        // time counts toward its length.
                        tiempopulso = SystemClock.uptimeMillis() - comienzo;

                        // Classify the press length as dot or dash
                        if (tiempopulso < tiempopunto + retardo) {
                            cadenasalida += ".";
                            salida.setText(cadenasalida);
                        }

                        else if (tiempopulso < tiemporaya + retardo) {
                            cadenasalida += "-";
                            salida.setText(cadenasalida);
                        }

                        Log.d("morse", "creamos la cadena");
                        break;
                    }
                }
                // Returning true consumes the DOWN event, so this listener also receives the
                // matching ACTION_UP.
                return true;
            }


        });

    }

    @Override
    protected void onDestroy() {
        timer1.cancel();
        // Releasing the pool frees its loaded sample and streams.
        soundPool.release();
        super.onDestroy();
    }

    // Dot duration in milliseconds for the given words per minute
    public long calculatiempopunto(int ppm) {
        // A speed of 0 counts as 1, since the seekbar reaches 0 below API 26. 1200 / ppm is integer
        // division, which truncates, so 7 ppm gives 171 ms, not 171.4.
        return 1200 / Math.max(ppm, 1);
    }

    /**
     * Parses the morsecode raw resource into one Codificacionmorse per morsecharacter element, in
     * document order.
     */
    public ArrayList<Codificacionmorse> leerXMLarray() {
        ArrayList<Codificacionmorse> codificaciones = new ArrayList<Codificacionmorse>();
        Codificacionmorse caracter = null;
        InputStream is = getResources().openRawResource(R.raw.morsecode);

        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            final DocumentBuilder builder = factory.newDocumentBuilder();
            final Document dom = builder.parse(is);
            is.close();

            final Element raiz = dom.getDocumentElement();

            // getElementsByTagName matches morsecharacter elements at any depth below the root,
            // not only its direct children.
            final NodeList items = raiz.getElementsByTagName("morsecharacter");

            for (int i = 0; i < items.getLength(); i++) {
                caracter = new Codificacionmorse();
                final Node caracterc = items.item(i);


                // Child nodes include whitespace text between tags; their names match neither
                // branch, so they are skipped.
                final NodeList datoscodificacion = caracterc.getChildNodes();
                for (int j = 0; j < datoscodificacion.getLength(); j++) {
                    final Node dato = datoscodificacion.item(j);
                    final String etiqueta = dato.getNodeName();

                    if (etiqueta.equals("letter")) {
                        String texto = obtenerTexto(dato);
                        caracter.setLetra(texto);
                    }

                    else if (etiqueta.equals("code")) {
                        // Only the first child's value is taken; a code element with no child
                        // makes getFirstChild return null, which throws here and ends parsing.
                        caracter.setCodificacion(dato.getFirstChild().getNodeValue());
                    }
                }

                // Each entry is added even if its letter or code element was absent.
                codificaciones.add(caracter);
            }

        } catch (Exception e) {
            // On any failure the message is toasted and the entries completed before the failure
            // are returned.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return codificaciones;
    }

    /**
     * Joins the values of all child nodes, so a letter split across several text nodes comes back
     * whole.
     */
    private String obtenerTexto(Node dato) {
        StringBuilder texto = new StringBuilder();
        NodeList fragmentos = dato.getChildNodes();

        for (int k = 0; k < fragmentos.getLength(); k++) {
            texto.append(fragmentos.item(k).getNodeValue());
        }
        return (texto.toString());
    }

    /**
     * Codes are joined with no separator; if the table gave A as ".-" and B as "-...", "AB" would
     * yield ".--...".
     */
    public String codificarpalabra(String llave) {
        String salida = "";
        for (int i = 0; i < llave.length(); i++) {
            salida += codificar(llave.charAt(i) + "");
        }
        return salida;
    }

    /**
     * Linear search comparing the key against each trimmed letter; the first match wins and the
     * lookup is case-sensitive.
     */
    public String codificar(String llave) {
        Boolean encontrado = false;
        String resultado = "nada";
        Iterator<Codificacionmorse> it = codificaciones.iterator();

        Log.d("morse", "entramos en descodificar");
        while (it.hasNext() && !encontrado) {
            Codificacionmorse caracter = it.next();
            if (llave.equals(caracter.getLetra().trim())) {
                resultado = caracter.getCodificacion().trim();
                encontrado = true;
            }
            // After the first non-matching entry "nada" becomes "?", so an unmatched key returns
            // "?"; with an empty table the loop never runs and "nada" is returned.
            if (resultado == "nada") {
                resultado = "?";
            }

        }
        return resultado;
    }


    /**
     * Reverse lookup from a trimmed code to its trimmed letter. The first match wins, so a
     * duplicated code always decodes to the earlier letter.
     */
    public String descodificar(String llave) {
        Boolean encontrado = false;
        String resultado = "nada";
        Iterator<Codificacionmorse> it = codificaciones.iterator();

        Log.d("morse", "entramos en descodificar");
        while (it.hasNext() && !encontrado) {
            Codificacionmorse caracter = it.next();
            if (llave.equals(caracter.getCodificacion().trim())) {
                resultado = caracter.getLetra().trim();
                encontrado = true;
            }
            if (resultado == "nada") {
                resultado = "?";
            }

        }
        return resultado;
    }


    /**
     * onTick does nothing even at a 1 ms interval; only onFinish matters, firing one letter gap
     * after the last release.
     */
    public class MiCountDownTimer extends CountDownTimer {
        public MiCountDownTimer(long duracion, long interval) {
            super(duracion, interval);
        }

        @Override
        public void onFinish() {
            Log.d("morse", "entramos en onfinish");
            if (flag) {
                // An empty cadenasalida, left by a press too long to count, decodes to "?" unless
                // some code trims to an empty string.
                codigodescodificado = codigodescodificado + " " + descodificar(cadenasalida);
                salida.setText(codigodescodificado);
            } else {
                codigodescodificado = codigodescodificado + descodificar(cadenasalida);
                salida.setText(codigodescodificado);
            }

            flag = false;
            cadenasalida = "";

        }

        public void onTick(long millisUntilFinished) {
        }
    }


}
