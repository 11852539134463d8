/*
 * Stand-in of the app's PHP back end: section "Restaurante" - taking comandas (regular and buffet),
 * changing, moving and cancelling their lines, buffets per person and charging the bill
 * (ApartadoRestaurante/CrearComanda, ComandaBuffet, AdministrarCambios, CambiarBuffet,
 * CancelarPartidas, CobrarCuenta).
 * Tables: Areas, Mesas, Clasificaciones, Productos, Bufetes, Comandas, ComandaDetalles,
 * ComandaBuffets, ComandaCancelaciones, ComandaNotificaciones (schema.sql). ObtenerAreasVoley
 * and Obtener_Mesas_Ocupadas_Mesero are served by ConfigurarRestaurante and Reparto.
 * A table is occupied while it has a comanda with Estado 1.
 */
package standin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

public final class Restaurante implements Seccion {

    @Override
    public void registrar(Rutas r) {
        r.add("ObtenerAreas", this::areas);
        r.add("ObtenerAreas2", this::areas);
        r.add("ObtenerBMM", this::bmm);
        r.add("ObtenerBMM2", this::bmm);
        r.add("ObtenerMesas", this::mesas);
        r.add("ObtenerMesas2", this::mesas);
        r.add("ObtenerMesasLibres", this::mesasLibres);
        r.add("ObtenerMesasOcupadasBuffet", this::mesasOcupadas);
        r.add("Obtener_Mesas_Cobrar_Cuenta", this::mesasOcupadas);
        r.add("select_clasificaciones", this::clasificaciones);
        r.add("select_Productos_Paquetes_clasificaciones", this::productos);
        r.add("CrearComandaVolleyUltimate4", this::crearComandaUltimate);
        r.add("EnviarNotificacionesMeseros", this::notificarMeseros);
        r.add("ObtenerComandaVoley", this::comandaDeMesa);
        r.add("ObtenerCancelarComanda", this::renglonesComanda);
        r.add("CancelarComanda2", this::cancelarRenglon);
        r.add("CambiarComandaMesa", this::cambiarMesa);
        r.add("ObtenerMeseros", this::meseros);
        r.add("ReasignarMeseroMesa", this::reasignarMesero);
        r.add("ObtenerComandaCompleta", this::comandaCompleta);
    }

    private static String bd(Peticion p) {
        return p.get("basedatos", p.get("BaseDatos", ""));
    }

    /** basedatos | BaseDatos -> {"Areas":[{Area,Descripcion}]}. */
    Object areas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Areas", c, "SELECT Area, Descripcion FROM Areas WHERE BaseDatos = ? ORDER BY Area", bd(p));
    }

    /** BaseDatos -> {"Negocio":[{BMM}]}: waiters see their own occupied tables, then the free ones. */
    Object bmm(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Negocio", c, "SELECT BMM FROM AjustesNegocio WHERE BaseDatos = ?", bd(p));
    }

    private static final String MESAS = "SELECT m.Mesa, CASE WHEN k.Comanda IS NULL THEN 0 ELSE 1 END AS Estado, "
            + "m.Descripcion, k.Usuario, k.Fecha, k.Fecha AS PrimeraComanda, m.TurnoDeliver, "
            + "COALESCE(k.Impreso, 0) AS Impreso FROM Mesas m LEFT JOIN Comandas k ON k.Mesa = m.Mesa AND k.Estado = 1 "
            + "WHERE m.BaseDatos = ? AND (? = 0 OR m.Area = ?) ";

    /** basedatos, area (0 = every area) -> {"Mesas":[{Mesa,Estado,Descripcion,PrimeraComanda,Impreso,...}]}, every table. */
    Object mesas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Mesas", c, MESAS + "ORDER BY m.Mesa", bd(p), p.entero("area", 0), p.entero("area", 0));
    }

    /** The tables of the area with no open comanda. */
    Object mesasLibres(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Mesas", c, MESAS + "AND k.Comanda IS NULL ORDER BY m.Mesa", bd(p), p.entero("area", 0), p.entero("area", 0));
    }

    /** The tables of the area with an open comanda, with its waiter (Usuario) and date. */
    Object mesasOcupadas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Mesas", c, MESAS + "AND k.Comanda IS NOT NULL ORDER BY m.Mesa", bd(p), p.entero("area", 0), p.entero("area", 0));
    }

    /** GET basedatos -> {"Clasificaciones":[{ID,Descripcion}]}. */
    Object clasificaciones(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Clasificaciones", c, "SELECT ID, Descripcion FROM Clasificaciones WHERE BaseDatos = ? ORDER BY ID", bd(p));
    }

    /** BaseDatos, clasificacion (-1 = all) -> {"comanda":[{Producto,Descripcion,Precio1,...}]}. */
    Object productos(Peticion p, Connection c) throws Exception {
        int clasificacion = p.entero("clasificacion", -1);
        return Sql.jsonBajo("comanda", c, "SELECT Producto, Descripcion, Precio1, Ingredientes, Existencia, Tipo, "
                + "Clasificacion, bufete FROM Productos WHERE BaseDatos = ? AND (? = -1 OR Clasificacion = ?) ORDER BY Producto",
                bd(p), clasificacion, clasificacion);
    }

    /** The open comanda of a table, or 0. */
    static int comandaAbierta(Connection c, Object mesa) throws Exception {
        Object v = Sql.valor(c, "SELECT MAX(Comanda) FROM Comandas WHERE Mesa = ? AND Estado = 1", mesa);
        return v == null ? 0 : ((Number) v).intValue();
    }

    /** The table's open comanda, made when it has none. */
    static int abrirComanda(Connection c, Peticion p, Object mesa) throws Exception {
        int comanda = comandaAbierta(c, mesa);
        if (comanda == 0) {
            comanda = (int) Sql.insertar(c, "INSERT INTO Comandas (BaseDatos, Mesa, Usuario, Cliente, Version, Dispositivo) "
                    + "VALUES (?, ?, ?, ?, ?, ?)", bd(p), mesa, p.get("usuario", ""), p.entero("cliente", 0),
                    p.get("version"), p.get("device"));
        }
        return comanda;
    }

    /**
     * Adds the lines (JSON rows of CarritoComandaModel) to a comanda as one kitchen order (Pedido);
     * returns that order number.
     */
    @SuppressWarnings("unchecked")
    static int agregarRenglones(Connection c, int comanda, String carrito) throws Exception {
        int pedido = ((Number) Sql.valor(c, "SELECT COALESCE(MAX(Pedido), 0) + 1 FROM ComandaDetalles WHERE Comanda = ?", comanda)).intValue();
        for (Object o : (List<Object>) Json.leer(carrito)) {
            Map<String, Object> f = (Map<String, Object>) o;
            Sql.ejecutar(c, "INSERT INTO ComandaDetalles (Comanda, Renglon, Persona, Producto, Pedido, Tipo, Cantidad, "
                            + "Precio, Importe, Descripcion, Observaciones) SELECT ?, COALESCE(MAX(Renglon), 0) + 1, ?, ?, ?, ?, ?, ?, ?, ?, ? "
                            + "FROM ComandaDetalles WHERE Comanda = ?",
                    comanda, texto(f.get("persona")), texto(f.get("producto")), pedido, texto(f.get("tipo")),
                    numero(f.get("cantidad")), numero(f.get("precio")), numero(f.get("importe")),
                    texto(f.get("descripcion")), texto(f.get("observaciones")), comanda);
        }
        return pedido;
    }

    static String texto(Object v) {
        return v == null ? "" : String.valueOf(v);
    }

    static BigDecimal numero(Object v) {
        return v == null || String.valueOf(v).isEmpty() ? BigDecimal.ZERO : new BigDecimal(String.valueOf(v));
    }

    /**
     * cliente, mesa, usuario, basedatos, version, device, Carrito=JSON[CarritoComandaModel],
     * Notificaciones=JSON[{producto}] -> {"Comanda":id}. The lines go to the table's open comanda
     * (a new one when it has none); the cooks' notice is kept.
     */
    Object crearComandaUltimate(Peticion p, Connection c) throws Exception {
        int comanda = abrirComanda(c, p, p.get("mesa"));
        agregarRenglones(c, comanda, p.get("Carrito", "[]"));
        Sql.ejecutar(c, "INSERT INTO ComandaNotificaciones (Comanda, Destino, Contenido) VALUES (?, 'Cocineros', ?)",
                comanda, p.get("Notificaciones", "[]"));
        return Json.obj("Comanda", comanda);
    }

    /** Comanda, usuario, BaseDatos -> text; the waiters' notice is kept. */
    Object notificarMeseros(Peticion p, Connection c) throws Exception {
        Sql.ejecutar(c, "INSERT INTO ComandaNotificaciones (Comanda, Destino, Contenido) VALUES (?, 'Meseros', ?)",
                p.entero("Comanda", 0), "Nueva comanda de " + p.get("usuario", ""));
        return "Notificacion enviada";
    }

    /** basedatos, mesa -> {"Imprimir":[{Comanda,Usuario,Fecha}]}, or {"Imprimir":null} when the table is free. */
    Object comandaDeMesa(Peticion p, Connection c) throws Exception {
        List<Map<String, Object>> f = Sql.filas(c, "SELECT Comanda, Usuario, Fecha FROM Comandas WHERE Mesa = ? AND Estado = 1",
                p.entero("mesa", 0));
        return Json.obj("Imprimir", f.isEmpty() ? null : f);
    }

    /** comanda -> {"Pedido":[{Comanda,Renglon,Persona,Descripcion,Importe,Cantidad}]}. */
    Object renglonesComanda(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Pedido", c, "SELECT Comanda, Renglon, Persona, Descripcion, Importe, Cantidad, Producto, Precio, "
                + "Observaciones FROM ComandaDetalles WHERE Comanda = ? ORDER BY Renglon", p.entero("comanda", 0));
    }

    /**
     * comanda, renglon, cantidad (units taken off), usuario, basedatos, ObservacionesCancelaciones
     * -> {"Cancelado":[{"Mensaje":"OK" | reason}]}. A line left with no units is removed.
     */
    Object cancelarRenglon(Peticion p, Connection c) throws Exception {
        int comanda = p.entero("comanda", 0);
        int renglon = p.entero("renglon", 0);
        BigDecimal cantidad = numero(p.get("cantidad"));
        Map<String, Object> r = Sql.fila(c, "SELECT Cantidad FROM ComandaDetalles WHERE Comanda = ? AND Renglon = ?", comanda, renglon);
        String mensaje;
        if (r == null) {
            mensaje = "El producto ya no existe en la comanda";
        } else if (cantidad.signum() <= 0 || cantidad.compareTo(numero(r.get("Cantidad"))) > 0) {
            mensaje = "Cantidad no valida";
        } else {
            Sql.ejecutar(c, "UPDATE ComandaDetalles SET Cantidad = Cantidad - ?, Importe = (Cantidad - ?) * Precio "
                    + "WHERE Comanda = ? AND Renglon = ?", cantidad, cantidad, comanda, renglon);
            Sql.ejecutar(c, "DELETE FROM ComandaDetalles WHERE Comanda = ? AND Renglon = ? AND Cantidad <= 0", comanda, renglon);
            Sql.ejecutar(c, "INSERT INTO ComandaCancelaciones (Comanda, Renglon, Cantidad, Usuario, Observaciones) VALUES (?, ?, ?, ?, ?)",
                    comanda, renglon, cantidad, p.get("usuario", ""), p.get("ObservacionesCancelaciones", ""));
            mensaje = "OK";
        }
        return Json.obj("Cancelado", Json.arr(Json.obj("Mensaje", mensaje)));
    }

    /** vieja, nueva (table ids) -> {"Mesa":[{"Mensaje":"OK" | reason}]}: the open comanda moves to a free table. */
    Object cambiarMesa(Peticion p, Connection c) throws Exception {
        int comanda = comandaAbierta(c, p.entero("vieja", 0));
        Integer nueva = p.entero("nueva", null);
        String mensaje;
        if (comanda == 0) {
            mensaje = "La mesa no tiene comanda";
        } else if (nueva == null || Sql.valor(c, "SELECT Mesa FROM Mesas WHERE Mesa = ?", nueva) == null) {
            mensaje = "Seleccione una mesa";
        } else if (comandaAbierta(c, nueva) != 0) {
            mensaje = "La mesa esta ocupada";
        } else {
            Sql.ejecutar(c, "UPDATE Comandas SET Mesa = ? WHERE Comanda = ?", nueva, comanda);
            mensaje = "OK";
        }
        return Json.obj("Mesa", Json.arr(Json.obj("Mensaje", mensaje)));
    }

    /** basedatos -> {"Meseros":[{NombreUsuario}]}: the business's accounts and its linked sub-accounts. */
    Object meseros(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Meseros", c, "SELECT NombreUsuario FROM Usuarios WHERE BaseDatos = ? AND Activo = 1 UNION "
                + "SELECT NombreUsuario FROM UsuariosSecundarios WHERE BD_Empresa = ? AND Vinculado = 1 AND Activo = 1 "
                + "ORDER BY NombreUsuario", bd(p), bd(p));
    }

    /** mesa, usuario (name) -> {"Mesa":[{"Mensaje":"OK" | reason}]}: the table's open comanda gets that waiter. */
    Object reasignarMesero(Peticion p, Connection c) throws Exception {
        int n = Sql.ejecutar(c, "UPDATE Comandas SET Usuario = ? WHERE Mesa = ? AND Estado = 1", p.get("usuario", ""), p.entero("mesa", 0));
        return Json.obj("Mesa", Json.arr(Json.obj("Mensaje", n > 0 ? "OK" : "La mesa no tiene comanda")));
    }

    /**
     * basedatos, mesa -> {"Comanda":[{Fecha,TurnoDeliver,Descripcion,CobroServicio,DescripcionServicio,
     * PorcentajeServicio}],"Personas":[{Persona,Importe,Descripcion,Cantidad,Observaciones}]} of the
     * table's open comanda, lines ordered by person; the service charge is its area's.
     */
    Object comandaCompleta(Peticion p, Connection c) throws Exception {
        int comanda = comandaAbierta(c, p.entero("mesa", 0));
        return Json.obj(
                "Comanda", Sql.filas(c, "SELECT k.Fecha, m.TurnoDeliver, m.Descripcion, a.CobroServicio, "
                        + "a.DescripcionServicio, CAST(a.PorcentajeServicio AS VARCHAR) AS PorcentajeServicio FROM Comandas k "
                        + "JOIN Mesas m ON m.Mesa = k.Mesa LEFT JOIN Areas a ON a.Area = m.Area WHERE k.Comanda = ?", comanda),
                "Personas", Sql.filas(c, "SELECT Persona, Importe, Descripcion, Cantidad, Observaciones FROM ComandaDetalles "
                        + "WHERE Comanda = ? ORDER BY Persona, Renglon", comanda));
    }
}
