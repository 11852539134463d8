/*
 * Stand-in of the app's PHP back end: section "Reportes A" - sales tickets, returns, goods
 * receipts, debtors, top sales, cancellations, products sold, cash cuts and profit
 * (ApartadoReportes top screens, CancelacionesRealizadas, ConsultaProductosVendidos, CortesCaja,
 * ReporteUtilidades).
 * Tables: Clasificaciones, Cocinas, Ventas, VentasDetalles, EntradasMercancia,
 * EntradasMercanciaDetalle (schema.sql).
 * Dates come as the app sends them: "yyyyMMdd", "yyyyMMdd HH:mm" or "yyyyMMdd HH:mm:ss.SSS".
 */
package standin;

import java.sql.Connection;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public final class ReportesA implements Seccion {

    /** Sold products of a business, summed per product: Producto, Descripcion, Total. */
    private static final String VENDIDOS = "SELECT d.Producto, d.Descripcion, SUM(d.Cantidad) AS Total"
            + " FROM VentasDetalles d JOIN Ventas v ON v.Cuenta = d.Cuenta"
            + " WHERE v.BaseDatos = ? AND v.Cancelada = 0 AND v.Fecha BETWEEN ? AND ?";
    private static final String POR_PRODUCTO = " GROUP BY d.Producto, d.Descripcion ORDER BY Total DESC";

    @Override
    public void registrar(Rutas r) {
        r.add("top10Productos2", this::top10);
        r.add("top10productosfecha", this::top10);
        r.add("Reporte_entrda_mercancia", this::entradas);
        r.add("Reporte_Entrada_Mercancia_Detallado", this::entradaDetalle);
        r.add("select_clasificacion", this::clasificaciones);
        r.add("select_clasificacionVoley", this::clasificaciones);
        r.add("ObtenerCocinaVoley", this::cocinas);
        r.add("Reporte_Utilidades_Diario_Totales", this::vendidosHoy);
        r.add("Reporte_Utilidades_Diario_Totales_Clasificacion", this::vendidosHoy);
        r.add("Reporte_Utilidades_Totales", this::vendidosRango);
        r.add("Reporte_Utilidades_Totales_Clasificacion", this::vendidosRango);
        r.add("ReporteUtilidadesTotalesCocina", this::vendidosRango);
    }

    /** "yyyyMMdd[ HH:mm[:ss[.SSS]]]" as a Timestamp; a bare date is its start of day. */
    static Timestamp fecha(String s, boolean finDelDia) {
        s = s == null ? "" : s.trim();
        LocalDate d = LocalDate.parse(s.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
        if (s.length() <= 8) {
            return Timestamp.valueOf(finDelDia ? d.atTime(LocalTime.MAX) : d.atStartOfDay());
        }
        return Timestamp.valueOf(LocalDateTime.of(d, LocalTime.parse(s.substring(8).trim())));
    }

    private static Timestamp[] hoy() {
        LocalDate d = LocalDate.now();
        return new Timestamp[]{Timestamp.valueOf(d.atStartOfDay()), Timestamp.valueOf(d.atTime(LocalTime.MAX))};
    }

    /** POST basedatos [, inicial, final] -> {"top":[{Descripcion, Total}]}, the 10 most sold. */
    Object top10(Peticion p, Connection c) throws Exception {
        Timestamp ini = p.tiene("inicial") ? fecha(p.get("inicial"), false) : Timestamp.valueOf("1900-01-01 00:00:00");
        Timestamp fin = p.tiene("final") ? fecha(p.get("final"), true) : Timestamp.valueOf("9999-12-31 00:00:00");
        return Sql.jsonBajo("top", c, "SELECT Descripcion, Total FROM (" + VENDIDOS
                + " GROUP BY d.Producto, d.Descripcion) t ORDER BY Total DESC FETCH FIRST 10 ROWS ONLY",
                p.get("basedatos"), ini, fin);
    }

    /** GET base_datos -> {"Resumen":[{Movimiento, Proveedor, Alias, Importe, Almacen, Descripcion, Fecha}]}. */
    Object entradas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Resumen", c, "SELECT Movimiento, Proveedor, Alias, Importe, Almacen, Descripcion, Fecha"
                + " FROM EntradasMercancia WHERE BaseDatos = ? ORDER BY Movimiento", p.get("base_datos"));
    }

    /** GET movimiento -> {"Detallado":[{Movimiento, Producto, Descripcion, Importe, Cantidad}]}. */
    Object entradaDetalle(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Detallado", c, "SELECT Movimiento, Producto, Descripcion, Importe, Cantidad"
                + " FROM EntradasMercanciaDetalle WHERE Movimiento = ? ORDER BY ID", p.entero("movimiento", 0));
    }

    /** JSON or form Modo, BaseDatos -> {"insertar":[{ID, Descripcion, Usuario}]}. */
    Object clasificaciones(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("insertar", c, "SELECT ID, Descripcion, Usuario FROM Clasificaciones WHERE BaseDatos = ?"
                + " ORDER BY ID", p.get("BaseDatos"));
    }

    /** POST basedatos -> {"Cocina":[{Cocina, Descripcion}]}. */
    Object cocinas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Cocina", c, "SELECT Cocina, Descripcion FROM Cocinas WHERE BaseDatos = ? ORDER BY Cocina",
                p.get("basedatos"));
    }

    /** Today's sold products: GET BaseDatos, or POST basedatos, clasificacion (ID). */
    Object vendidosHoy(Peticion p, Connection c) throws Exception {
        Timestamp[] d = hoy();
        return vendidos(p, c, p.get("BaseDatos", p.get("basedatos")), d[0], d[1]);
    }

    /** Sold products from Fecha_I to Fecha_F, of all or of one clasificacion or cocina ("0" = all). */
    Object vendidosRango(Peticion p, Connection c) throws Exception {
        return vendidos(p, c, p.get("basedatos"), fecha(p.get("Fecha_I"), false), fecha(p.get("Fecha_F"), true));
    }

    /** {"Utilidad":[{Producto, Descripcion, Total}]}; a filtered query with no rows gives null. */
    private Object vendidos(Peticion p, Connection c, String bd, Timestamp ini, Timestamp fin) throws Exception {
        String filtro = "";
        Integer id = 0;
        if (p.tiene("clasificacion")) {
            filtro = " AND d.ID_Clasificacion = ?";
            id = p.entero("clasificacion", 0);
        } else if (p.entero("cocina", 0) != 0) {
            filtro = " AND d.Cocina = ?";
            id = p.entero("cocina", 0);
        }
        var filas = filtro.isEmpty()
                ? Sql.filas(c, VENDIDOS + POR_PRODUCTO, bd, ini, fin)
                : Sql.filas(c, VENDIDOS + filtro + POR_PRODUCTO, bd, ini, fin, id);
        return Json.obj("Utilidad", filas.isEmpty() && !filtro.isEmpty() ? null : filas);
    }
}
