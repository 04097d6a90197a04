/*
 * Plain holder pairing a letter with its dot-and-dash code; both fields stay null until set, and
 * the getters return exactly what the setters stored.
 */
package org.example.morset;

/**
 * One entry of the Morse table read from raw/morsecode: a letter and its code of dots and dashes.
 */
public class Codificacionmorse {
    private String letra;
    private String codificacion;

    public String getLetra() {
        return letra;
    }

    public void setLetra(String letra) {
        this.letra = letra;
    }

    public String getCodificacion() {
        return codificacion;
    }

    public void setCodificacion(String codificacion) {
        this.codificacion = codificacion;
    }
}
