/*
 * Stand-in of the app's PHP back end: section "Registro", packages (activityCrearPaquete and its
 * tabs) and the image search (DialogBuscarImagen). A package is a row of Productos with Tipo 2;
 * its lines are PaquetesDetalle; its picture is the stored file imgPaquete/<BaseDatos>-<ID>.png.
 * Tables: see the "Registro: packages" heading of schema.sql.
 */
package standin;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public final class RegistroPaquetes implements Seccion {

    @Override
    public void registrar(Rutas r) {
        r.add("InsertarActualizarInvPaquetes2", this::guardarPaquete);
        r.add("Select_Productos_Paquete", this::paquete);
        r.add("EliminarPaqueteDetalle", (p, c) -> Json.obj("Mensaje", Sql.ejecutar(c,
                "DELETE FROM PaquetesDetalle WHERE BaseDatos = ? AND Paquete = ? AND Producto = ?",
                p.get("basedatos"), p.entero("paquete", 0), p.entero("producto", 0))));
        r.add("select_productosClasificaciones5", (p, c) -> Sql.jsonBajo("comanda", c,
                "SELECT Descripcion, Producto, Precio1, Ingredientes, Existencia FROM Productos WHERE BaseDatos = ?"
                        + " AND Tipo = 1 AND Activo = 1 AND Clasificacion = ? ORDER BY Descripcion",
                p.get("BaseDatos"), p.entero("clasificacion", 0)));
        r.add("imgPaquete/uploadimgand", (p, c) -> subirImagen("imgPaquete/", p, c));
        r.add("imgPaquete/deleteImage", (p, c) -> Json.obj("message", Sql.ejecutar(c,
                "DELETE FROM Archivos WHERE Ruta = ?", "imgPaquete/" + p.get("nombre") + ".png") > 0
                ? "Imagen eliminada" : "No existe la imagen"));
        r.add("googleImagenes", this::buscarImagenes);
    }

    /**
     * F ID ("0" creates), Descripcion, Observaciones, CodigoBarras, Clasificaciones, Existencias,
     * Activo, Costo, Iva, Precio1, BaseDatos, Carrito (JSON list of the lines: Producto, Cantidad),
     * Cocina -> {"Mensaje":[{"Mensaje":1 created | 2 updated,"ID"}]}. Each line is added or its
     * quantity replaced; lines are taken away by EliminarPaqueteDetalle.
     */
    @SuppressWarnings("unchecked")
    Object guardarPaquete(Peticion p, Connection c) throws Exception {
        String bd = p.get("BaseDatos");
        Object[] valores = {p.get("Descripcion", ""), p.get("Observaciones", ""), p.get("CodigoBarras", ""),
                p.entero("Clasificaciones", 0), cero(p.get("Existencias")), p.entero("Activo", 1), cero(p.get("Costo")),
                cero(p.get("Iva")), cero(p.get("Precio1")), cero(p.get("Precio1")), p.entero("Cocina", 0), bd};
        int id = p.entero("ID", 0);
        int mensaje;
        if (id == 0) {
            id = (int) Sql.insertar(c, "INSERT INTO Productos (Descripcion, Observaciones, Codigo, Clasificacion, Existencia,"
                    + " Activo, Costo, IVA, Precio1, Precio, Cocina, BaseDatos, Tipo) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 2)", valores);
            mensaje = 1;
        } else {
            Object[] conId = java.util.Arrays.copyOf(valores, valores.length + 1);
            conId[valores.length] = id;
            Sql.ejecutar(c, "UPDATE Productos SET Descripcion = ?, Observaciones = ?, Codigo = ?, Clasificacion = ?,"
                    + " Existencia = ?, Activo = ?, Costo = ?, IVA = ?, Precio1 = ?, Precio = ?, Cocina = ?"
                    + " WHERE BaseDatos = ? AND ID = ? AND Tipo <> 1", conId);
            mensaje = 2;
        }
        for (Object o : (List<Object>) Json.leer(p.get("Carrito", "[]"))) {
            Map<String, Object> linea = (Map<String, Object>) o;
            Sql.ejecutar(c, "MERGE INTO PaquetesDetalle (BaseDatos, Paquete, Producto, Cantidad) KEY (Paquete, Producto)"
                    + " VALUES (?, ?, ?, ?)", bd, id, Sql.entero(String.valueOf(linea.get("Producto")), 0),
                    cero(String.valueOf(linea.get("Cantidad"))));
        }
        return Json.obj("Mensaje", Json.arr(Json.obj("Mensaje", mensaje, "ID", id)));
    }

    /** An amount as the app sends it ("1,234.50", "" or null); empty is 0. */
    private static java.math.BigDecimal cero(String s) {
        java.math.BigDecimal v = Sql.vacio(s) || "null".equals(s) ? null : Registro.decimal(s);
        return v == null ? java.math.BigDecimal.ZERO : v;
    }

    /** F basedatos, id -> {"Paquete":[{the saved fields}], "PaqueteDetalles":[{the lines, with their product}]}. */
    Object paquete(Peticion p, Connection c) throws Exception {
        return Json.obj("Paquete", Sql.filas(c, "SELECT ID, Descripcion, Observaciones, Codigo AS CodigoBarras,"
                        + " Clasificacion AS Clasificaciones, Existencia AS Existencias, Activo, Costo, IVA AS Iva, Precio1, Cocina"
                        + " FROM Productos WHERE BaseDatos = ? AND ID = ? AND Tipo <> 1", p.get("basedatos"), p.entero("id", 0)),
                "PaqueteDetalles", Sql.filas(c, "SELECT d.Producto, p.Descripcion, p.Marca, p.Proveedor, p.Clasificacion,"
                        + " p.Existencia, p.Precio1, p.Observaciones, d.Cantidad FROM PaquetesDetalle d"
                        + " JOIN Productos p ON p.ID = d.Producto WHERE d.BaseDatos = ? AND d.Paquete = ? ORDER BY p.Descripcion",
                        p.get("basedatos"), p.entero("id", 0)));
    }

    /** F foto (Base64 JPEG), nombre "<BaseDatos>-<ID>" -> kept as the file <carpeta><nombre>.png. */
    static Object subirImagen(String carpeta, Peticion p, Connection c) throws Exception {
        byte[] foto = Base64.getMimeDecoder().decode(p.get("foto", ""));
        Sql.ejecutar(c, "MERGE INTO Archivos (Ruta, TipoContenido, Contenido) KEY (Ruta) VALUES (?, 'image/jpeg', ?)",
                carpeta + p.get("nombre") + ".png", foto);
        return Json.obj("message", "Imagen subida");
    }

    /**
     * Query busqueda, limite -> ["https://.../<file>", ...]: the pictures this back end keeps
     * (Archivos) whose product or package, or whose own name, holds every word searched.
     */
    Object buscarImagenes(Peticion p, Connection c) throws Exception {
        StringBuilder sql = new StringBuilder("SELECT a.Ruta FROM Archivos a LEFT JOIN Productos p ON LOWER(a.Ruta) ="
                + " LOWER(CONCAT(CASE WHEN p.Tipo = 1 THEN 'img/' ELSE 'imgPaquete/' END, p.BaseDatos, '-', p.ID, '.png'))"
                + " WHERE a.TipoContenido LIKE 'image/%'");
        List<Object> args = new ArrayList<>();
        for (String palabra : p.get("busqueda", "").trim().toLowerCase().split("\\s+")) {
            if (palabra.isEmpty()) continue;
            sql.append(" AND (LOWER(COALESCE(p.Descripcion, '')) LIKE ? OR LOWER(a.Ruta) LIKE ?)");
            args.add("%" + palabra + "%");
            args.add("%" + palabra + "%");
        }
        if (args.isEmpty()) return Json.arr();
        sql.append(" ORDER BY a.Fecha DESC, a.Ruta OFFSET 0 ROWS FETCH FIRST ? ROWS ONLY");
        args.add(p.entero("limite", 10));
        List<Object> urls = new ArrayList<>();
        for (Map<String, Object> f : Sql.filas(c, sql.toString(), args.toArray())) {
            urls.add("https://www.servidor-pos.example/" + f.get("Ruta"));
        }
        return urls;
    }
}
