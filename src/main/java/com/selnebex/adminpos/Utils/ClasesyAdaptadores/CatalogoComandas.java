/*
 * Describes a catalog product: description, id, price, thumbnail text, ingredientes count,
 * existencia, tipo, Clasificacion and an optional Bitmap. The Bitmap can be wrapped once in a
 * Drawable: prepararDrawable builds it from the context's resources and getDrawable returns it.
 * prepararDrawable therefore has to run before getDrawable can return anything but null.
 */
package com.selnebex.adminpos.Utils.ClasesyAdaptadores;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.selnebex.adminpos.ApartadoRestaurante.CrearComanda.IngredientesObservaciones;

import java.util.ArrayList;

public class CatalogoComandas
{
    private String descripcion;
    private int id;
    private double precio;
    /**
     * Final and without a setter, so it is fixed at construction.
     */
    private final String thumbnaill;
    private int ingredientes;
    private ArrayList<IngredientesObservaciones> listaObservaciones;
    private double existencia;
    private String tipo;
    private int Clasificacion;
    /**
     * Null unless the nine-argument constructor or setImagen supplies one, and prepararDrawable
     * skips work while it is null.
     */
    private Bitmap Imagen=null;

    // Drawable construido a partir de la imagen (lazy)
    private transient Drawable drawableCache;

    /**
     * Sets existencia to 0.0 and tipo to "1"; Clasificacion stays 0 and Imagen stays null.
     */
    public CatalogoComandas(String descripcion, int id, double precio, String thumbnaill, int ingredientes) {
        this.descripcion = descripcion;
        this.id = id;
        this.precio = precio;
        this.thumbnaill = thumbnaill;
        this.ingredientes = ingredientes;
        this.existencia=0.0;
        this.tipo="1";
    }

    /**
     * Same defaults as the five-argument constructor except existencia, which comes from the
     * caller.
     */
    public CatalogoComandas(String descripcion, int id, double precio, String thumbnaill, int ingredientes, double existencia) {
        this.descripcion = descripcion;
        this.id = id;
        this.precio = precio;
        this.thumbnaill = thumbnaill;
        this.ingredientes = ingredientes;
        this.existencia = existencia;
        this.tipo="1";
    }

    /**
     * The only constructor that takes tipo, Clasificacion and the Bitmap. The Drawable is still
     * built later by prepararDrawable.
     */
    public CatalogoComandas(String descripcion, int id, double precio, String thumbnaill, int ingredientes, double existencia, String tipo, int Clasificacion, Bitmap Imagen) {
        this.descripcion = descripcion;
        this.id = id;
        this.precio = precio;
        this.thumbnaill = thumbnaill;
        this.ingredientes = ingredientes;
        this.existencia = existencia;
        this.tipo=tipo;
        this.Clasificacion= Clasificacion;
        this.Imagen= Imagen;
    }

    // Crea el Drawable solo si hay imagen y aún no existe
    public void prepararDrawable(Context ctx) {
        // Builds the Drawable at most once per object, while the cache is empty. Without a Bitmap
        // it does nothing and getDrawable keeps returning null.
        if (Imagen != null && drawableCache == null) {
            drawableCache = new BitmapDrawable(ctx.getResources(), Imagen);
        }
    }

    public Drawable getDrawable() {
        return drawableCache;
    }

    public int getClasificacion() {
        return Clasificacion;
    }

    public void setClasificacion(int clasificacion) {
        Clasificacion = clasificacion;
    }

    public Bitmap getImagen() {
        return Imagen;
    }

    /**
     * Leaves drawableCache as it is, so a Drawable built from an earlier Bitmap stays after this
     * call.
     */
    public void setImagen(Bitmap imagen) {
        Imagen = imagen;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getPrecio() {
        return precio;
    }

    public void setPrecio(double precio) {
        this.precio = precio;
    }

    public String getThumbnaill() {
        return thumbnaill;
    }
    public int getIngredientes() {
        return ingredientes;
    }
    public void setIngredientes(int ingredientes) {
        this.ingredientes = ingredientes;
    }
    public ArrayList<IngredientesObservaciones> getListaObservaciones() {
        return listaObservaciones;
    }
    public void setListaObservaciones(ArrayList<IngredientesObservaciones> listaObservaciones) {
        this.listaObservaciones = listaObservaciones;
    }

    public double getExistencia() {
        return existencia;
    }

    /**
     * The int widens into the double field, so 3 is stored as 3.0; a fractional existencia can
     * only come from a constructor.
     */
    public void setExistencia(int existencia) {
        this.existencia = existencia;
    }
}
