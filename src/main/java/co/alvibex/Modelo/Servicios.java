/*
 * One service as held in the realtime database: its id, state text, client name and phone, cost,
 * creation time and a list of Detalle entries. The getters keep the underscored names, such as
 * getCliente_nombre, so Firebase matches them to the database keys as they stand. The tests read
 * these objects back from the list adapter and change estado through the setter.
 */
package co.alvibex.Modelo;

import java.util.List;

/**
 * A service as the realtime database holds it. The empty constructor and the getter/setter pairs
 * give the bean shape Firebase's getValue(Class) mapping needs.
 */
public class Servicios {

    /**
     * id is a primitive, so a node with no id child reads as 0, never as null.
     */
    private int id;
    private String estado, cliente_nombre, cliente_telefono, costo, created_at;
    /**
     * Nothing initialises the list, so it stays null when the node has no detalle child.
     */
    private List<Detalle> detalle;

    public Servicios() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getCliente_nombre() {
        return cliente_nombre;
    }

    public void setCliente_nombre(String cliente_nombre) {
        this.cliente_nombre = cliente_nombre;
    }

    public String getCliente_telefono() {
        return cliente_telefono;
    }

    public void setCliente_telefono(String cliente_telefono) {
        this.cliente_telefono = cliente_telefono;
    }

    public String getCosto() {
        return costo;
    }

    public void setCosto(String costo) {
        this.costo = costo;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public List<Detalle> getDetalle() {
        return detalle;
    }

    public void setDetalle(List<Detalle> detalle) {
        this.detalle = detalle;
    }
}
