/*
 * Gson fills this from a response body by matching field names to JSON keys. data is nested JSON
 * text that callers parse again, as Dispositivo.login does.
 */
package co.alvibex.Modelo;

/**
 * Body of every backend answer: its own status, an error text and the data as JSON text.
 */
public class RestModelo {

    private int status;
    private String error;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getData() {
        return data;
    }
}
