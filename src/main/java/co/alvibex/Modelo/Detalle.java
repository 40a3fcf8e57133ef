/*
 * Holds four text values: a description, an address and a location kept as JSON text, and a type.
 * The no-argument constructor and setters let it be filled field by field, and the four-argument
 * constructor sets all of them at once.
 */
package co.alvibex.Modelo;

public class Detalle {

    /**
     * The json_ fields keep JSON as plain strings; nothing here parses them.
     */
    private String descripcion, json_direccion, json_localizacion, tipo;

    public Detalle() {
    }

    /**
     * Arguments are taken in the order description, address JSON, location JSON, type.
     */
    public Detalle(String descripcion, String json_direccion,
                   String json_localizacion, String tipo) {

        this.descripcion = descripcion;
        this.json_direccion = json_direccion;
        this.json_localizacion = json_localizacion;
        this.tipo = tipo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getJson_direccion() {
        return json_direccion;
    }

    public void setJson_direccion(String json_direccion) {
        this.json_direccion = json_direccion;
    }

    public String getJson_localizacion() {
        return json_localizacion;
    }

    public void setJson_localizacion(String json_localizacion) {
        this.json_localizacion = json_localizacion;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
