/*
 * Sends typed text as Morse with the camera torch. led uppercases the text, encodes it through the
 * XML-loaded table, shows the code, and starts a thread that walks the string flashing the torch.
 * For each dot or dash the camera is opened, torch mode is applied and the preview started, then
 * after a sleep the preview is stopped and the camera released, so it is held only while lit. The
 * walk position x is shared with cancel, which ends the loop by moving it to the end.
 */
package org.example.morset;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Tab3 extends Activity {
    public Camera camera;
    /**
     * Held by the flashing thread only for the duration of one symbol, and null between symbols.
     */
    public Camera cam;
    int sleepTime;
    String salida = "";
    TextView entrada;
    String myMorseString;
    /**
     * Volatile so a write from cancel on the UI thread is seen by the flashing thread.
     */
    volatile int x = 0;
    Thread flasher;
    ArrayList<Codificacionmorse> codificaciones = new ArrayList<Codificacionmorse>();


    TextView salida1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab3);
        entrada = findViewById(R.id.entrada);
        salida1 = findViewById(R.id.textViewl);

        codificaciones = leerXMLarray();

        // The check only logs; nothing in the class reads its result afterwards.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Log.e("err", "El dispositivo no tiene camara!!!");
        }
    }

    public void led(final View v) {
        // A second thread would share x and cam with the one still flashing.
        if (flasher != null && flasher.isAlive()) {
            return;
        }

        // Uppercased because codificar compares letters case-sensitively.
        salida = entrada.getText().toString();
        salida = salida.toUpperCase();
        myMorseString = codificarpalabra(salida);
        salida1.setText(myMorseString);



        // Flash the morse string with the camera torch on a background thread
        flasher = new Thread() {
            public void run() {
                if (myMorseString != null) {
                    // Each run starts from the first symbol.
                    x = 0;
                    while (x < myMorseString.length()) {
                        if (myMorseString.charAt(x) == '-') {

                            // Camera.open() opens the first back-facing camera, while the dot and
                            // space branches open camera id 0. A dash stays lit for 500 ms and is
                            // followed by 100 ms dark.
                            cam = Camera.open();
                            sleepTime = 500;
                            Camera.Parameters p = cam.getParameters();
                            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                            cam.setParameters(p);
                            cam.startPreview();
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            cam.stopPreview();
                            cam.release();

                            cam = null;
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (myMorseString.charAt(x) == '.') {

                            cam = Camera.open(0);
                            // A dot is lit for half as long as a dash; these timings are fixed and
                            // do not follow a words-per-minute setting.
                            sleepTime = 250;
                            Camera.Parameters p = cam.getParameters();
                            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

                            cam.setParameters(p);
                            cam.startPreview();
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            cam.stopPreview();
                            cam.release();

                            cam = null;
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // A space opens and releases the camera without setting torch mode, then
                        // stays dark for 250 ms.
                        if (myMorseString.charAt(x) == ' ') {

                            cam = Camera.open(0);
                            sleepTime = 250;
                            Camera.Parameters p = cam.getParameters();

                            cam.setParameters(p);

                            cam.stopPreview();

                            cam.release();

                            cam = null;
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Any other character, such as the "?" produced for an unknown letter, is
                        // passed over with no delay.
                        x++;

                    }
                }

            }
        };
        flasher.start();
    }

    // Moves the index to the end so the flashing loop stops
    public void cancel(View v) {
        // Does nothing before any text has been encoded.
        if (myMorseString == null) {
            return;
        }
        // Setting x to the last index means the thread's x++ after the current symbol reaches the
        // length and the loop exits.
        x = myMorseString.length() - 1;
    }






    /**
     * Parses the same resource as Tab1, giving one entry per morsecharacter element; a failure is
     * toasted and the entries read so far are returned.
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

            final NodeList items = raiz.getElementsByTagName("morsecharacter");

            for (int i = 0; i < items.getLength(); i++) {
                caracter = new Codificacionmorse();
                final Node caracterc = items.item(i);


                final NodeList datoscodificacion = caracterc.getChildNodes();
                for (int j = 0; j < datoscodificacion.getLength(); j++) {
                    final Node dato = datoscodificacion.item(j);
                    final String etiqueta = dato.getNodeName();

                    if (etiqueta.equals("letter")) {
                        String texto = obtenerTexto(dato);
                        caracter.setLetra(texto);
                    }

                    else if (etiqueta.equals("code")) {
                        caracter.setCodificacion(dato.getFirstChild().getNodeValue());
                    }
                }

                codificaciones.add(caracter);
            }

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return codificaciones;
    }

    private String obtenerTexto(Node dato) {
        StringBuilder texto = new StringBuilder();
        NodeList fragmentos = dato.getChildNodes();

        for (int k = 0; k < fragmentos.getLength(); k++) {
            texto.append(fragmentos.item(k).getNodeValue());
        }
        return (texto.toString());
    }

    /**
     * Each character is looked up separately and the codes are joined with no separator.
     */
    public String codificarpalabra(String llave) {
        String salida = "";
        for (int i = 0; i < llave.length(); i++) {
            salida += codificar(llave.charAt(i) + "");
        }
        return salida;
    }

    /**
     * Returns the trimmed code of the first entry whose trimmed letter equals the key, "?" when no
     * entry matches, and "nada" for an empty table.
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
            if (resultado == "nada") {
                resultado = "?";
            }

        }
        return resultado;
    }


}
