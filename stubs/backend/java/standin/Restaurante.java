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
        r.add("ObtenerMesas2", this::mesasConMesero);
        r.add("ObtenerMesasLibres", this::mesasLibres);
        r.add("ObtenerMesasOcupadasBuffet", this::mesasOcupadas);
        r.add("Obtener_Mesas_Cobrar_Cuenta", this::mesasCobrar);
        r.add("select_clasificaciones", this::clasificaciones);
        r.add("select_Productos_Paquetes_clasificaciones", this::productos);
        r.add("CrearComandaVolleyUltimate4", this::crearComandaUltimate);
        r.add("EnviarNotificacionesMeseros", this::notificarMeseros);
        r.add("ObtenerCancelarComanda", this::renglonesComanda);
        r.add("CancelarComanda2", this::cancelarRenglon);
        r.add("CambiarComandaMesa", this::cambiarMesa);
        r.add("ObtenerMeseros", this::meseros);
        r.add("ReasignarMeseroMesa", this::reasignarMesero);
        r.add("ObtenerComandaCompleta", this::comandaCompleta);
        r.add("ObtenerDatosunaComanda", this::datosRenglon);
        r.add("crearComandaVoley", this::crearComandaSola);
        r.add("CrearComandaDetallesTerminado2", this::detallesBuffet);
        r.add("ModificarCantodadaunaComanda", this::quitarUnidades);
        r.add("EliminarunaComanda", this::eliminarRenglon);
        r.add("ModificarCambioProductoMesa", this::moverUnidades);
        r.add("select_clasificacion_tienda", this::clasificacionesInsertar);
        r.add("select_productosClasificaciones3", this::productos);
        r.add("select_productosClasificaciones", this::productos);
        r.add("CrearComandaVolley2", this::crearComanda2);
        r.add("CrearComandaDetallesVoleyJsonBuffet3", this::detallesBuffet);
        r.add("ComandaDetallesIngredientes", (p, c) -> Json.obj("Mensaje", "OK"));
        r.add("ObtenerTokensCocinerosG", this::tokensCocineros);
        r.add("notificacionCocinerosVoleyG", this::notificarCocineros);
        r.add("ObtenerBuffetPersonasComanda", this::buffetsPersonas);
        r.add("CambiarBuffetPersona", this::cambiarBuffetPersona);
        r.add("ObtenerComandaDetallesByCocina", this::pendientesCocina);
        r.add("ObtenerModificaciones", this::modificaciones);
        r.add("InsertarObservacionesProductoComanda", this::guardarObservaciones);
        r.add("Consultar_CorteVoley", this::consultarCorte);
        r.add("Obtener_OG2", this::og);
        r.add("ObtenerLeyendaTicket", this::leyendaTicket);
        r.add("MostrarDeliversById", this::delivers);
        r.add("ValidarInternoDeliver", this::deliverInterno);
        r.add("Obtener_Mesas_Delivers_Cobrar_Cuenta", this::mesasDelivers);
        r.add("ObtenerAreaMesaCobrarCuentaDeliver", this::areaMesa);
        r.add("ObtenerComanda3", this::comandaCobrar);
        r.add("MaximoPersonasVoley", this::maximoPersonas);
        r.add("PedidosPersonasVoleyJsonRecursivo", this::pedidosPersona);
        r.add("ObtenerBuffetPrecioComanda", this::buffetPrecioComanda);
        r.add("ObtenerMetodosPago", this::metodosPago);
        r.add("ConsultarExistencia3", this::consultarExistencia);
        r.add("Insertar_Ventas3_Volley7", this::insertarVenta);
        r.add("Insertar_Ventas_delivers_Volley10", this::insertarVenta);
        r.add("VentasDetallesBuffet2", this::ventasBuffet);
        r.add("EnviarNotificacionesCajas", (p, c) -> "OK");
        r.add("MercadoPago/CrearIntencionPago", this::crearIntencion);
        r.add("MercadoPago/ConsultarIntencionesPagoIDIntencion", this::consultarIntencion);
        r.add("MercadoPago/BuscarIntencion", this::buscarIntencion);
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

    /** As ObtenerMesas; an occupied table's Descripcion also names its waiter ("Mesa 3\nMesero: mesero1"), which the table's monitor shows. */
    Object mesasConMesero(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Mesas", c, MESAS.replace("m.Descripcion, ", "CASE WHEN k.Comanda IS NULL THEN m.Descripcion "
                + "ELSE CONCAT(m.Descripcion, CHAR(10), 'Mesero: ', k.Usuario) END AS Descripcion, ") + "ORDER BY m.Mesa",
                bd(p), p.entero("area", 0), p.entero("area", 0));
    }

    /** The tables of the area with no open comanda. */
    Object mesasLibres(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Mesas", c, MESAS + "AND k.Comanda IS NULL ORDER BY m.Mesa", bd(p), p.entero("area", 0), p.entero("area", 0));
    }

    /** The tables of the area with an open comanda, with its waiter (Usuario) and date. */
    Object mesasOcupadas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Mesas", c, MESAS + "AND k.Comanda IS NOT NULL ORDER BY m.Mesa", bd(p), p.entero("area", 0), p.entero("area", 0));
    }

    /**
     * A comanda still pending reactivation (Activada 0, taken before an open cash shift began, as the
     * pending-accounts list shows it) is not charged until it is reactivated.
     */
    private static final String ACTIVADA = "AND (k.Activada = 1 OR NOT EXISTS (SELECT 1 FROM Cortes t WHERE t.BaseDatos = k.BaseDatos "
            + "AND t.Estado = 1 AND t.FechaInicio > k.Fecha)) ";

    /** The occupied dining tables to charge: the delivery ones come from Obtener_Mesas_Delivers_Cobrar_Cuenta. */
    Object mesasCobrar(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Mesas", c, MESAS + "AND k.Comanda IS NOT NULL AND m.TurnoDeliver = 0 " + ACTIVADA + "ORDER BY m.Mesa",
                bd(p), p.entero("area", 0), p.entero("area", 0));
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

    // ---- charging the bill --------------------------------------------------------------------

    /** usuario -> {"Producto":[{"Estado":1}]} when the user has no open cash shift, else Estado 0. */
    Object consultarCorte(Peticion p, Connection c) throws Exception {
        Object abierto = Sql.valor(c, "SELECT ID FROM Cortes WHERE Usuario = ? AND Estado = 1", p.get("usuario", ""));
        return Json.obj("Producto", Json.arr(Json.obj("Estado", abierto == null ? 1 : 0)));
    }

    /** usuario, basedatos, permiso -> {"OG":[{OG}]} (1 hides expenses from the cash menu). */
    Object og(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("OG", c, "SELECT OG FROM AjustesNegocio WHERE BaseDatos = ?", bd(p));
    }


    /** BaseDatos -> {"Negocio":[{LT,LT_text}]}: the ticket's closing text. */
    Object leyendaTicket(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Negocio", c, "SELECT LT, LT_text FROM AjustesNegocio WHERE BaseDatos = ?", bd(p));
    }

    /** BaseDatos -> {"Deliver":[{IdDeliver,DeliverName}]}. */
    Object delivers(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Deliver", c, "SELECT IdDeliver, DeliverName, Interno, Precio FROM Delivers WHERE BaseDatos = ? ORDER BY IdDeliver", bd(p));
    }

    /** deliver -> {"Deliver":[{Interno}]}. */
    Object deliverInterno(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Deliver", c, "SELECT Interno FROM Delivers WHERE IdDeliver = ?", p.entero("deliver", 0));
    }

    /** area (a deliverer id, 0 = all), basedatos -> the occupied delivery tables, as Obtener_Mesas_Cobrar_Cuenta. */
    Object mesasDelivers(Peticion p, Connection c) throws Exception {
        int deliver = p.entero("area", 0);
        return Sql.jsonBajo("Mesas", c, "SELECT m.Mesa, 1 AS Estado, m.Descripcion, k.Usuario, k.Fecha AS PrimeraComanda, "
                + "k.Impreso, m.TurnoDeliver FROM Mesas m JOIN Comandas k ON k.Mesa = m.Mesa AND k.Estado = 1 "
                + "WHERE m.BaseDatos = ? AND m.TurnoDeliver > 0 AND (? = 0 OR m.Deliver = ?) " + ACTIVADA + "ORDER BY m.Mesa", bd(p), deliver, deliver);
    }

    /** mesa -> {"comanda":[{Mesa,Descripcion,Area,Estado (persons),Id_Area,IdCliente}]}. */
    Object areaMesa(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("comanda", c, "SELECT m.Mesa, m.Descripcion, COALESCE(a.Descripcion, '') AS Area, "
                + "(SELECT COUNT(DISTINCT d.Persona) FROM ComandaDetalles d WHERE d.Comanda = k.Comanda) AS Estado, "
                + "m.Area AS Id_Area, COALESCE(k.Cliente, 0) AS IdCliente FROM Mesas m LEFT JOIN Areas a ON a.Area = m.Area "
                + "LEFT JOIN Comandas k ON k.Mesa = m.Mesa AND k.Estado = 1 WHERE m.Mesa = ?", p.entero("mesa", 0));
    }

    /** basedatos, mesa -> {"DatosMesa":[{Comanda,Usuario}],"Carrito":[{Descripcion,Precio,Cantidad,Producto,IVA,IEPS,Tipo}]}. */
    Object comandaCobrar(Peticion p, Connection c) throws Exception {
        int comanda = comandaAbierta(c, p.entero("mesa", 0));
        return Json.obj(
                "DatosMesa", Sql.filas(c, "SELECT Comanda, Usuario FROM Comandas WHERE Comanda = ?", comanda),
                "Carrito", Sql.filas(c, "SELECT d.Descripcion, d.Precio, SUM(d.Cantidad) AS Cantidad, d.Producto, "
                        + "COALESCE(MAX(r.IVA), 0) AS IVA, COALESCE(MAX(r.IEPS), 0) AS IEPS, d.Tipo FROM ComandaDetalles d "
                        + "LEFT JOIN Productos r ON CAST(r.Producto AS VARCHAR) = d.Producto WHERE d.Comanda = ? "
                        + "GROUP BY d.Producto, d.Descripcion, d.Precio, d.Tipo ORDER BY MIN(d.Renglon)", comanda));
    }

    /** comanda -> {"Persona":[{"Mensaje":<highest person number>}]}. */
    Object maximoPersonas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Persona", c, "SELECT COALESCE(MAX(Persona), 0) AS Mensaje FROM ComandaDetalles WHERE Comanda = ?",
                p.entero("comanda", 0));
    }

    /** comanda, persona -> {"Personas":[{Descripcion,Precio,Cantidad}]}: that person's buffet, then lines not cancelled. */
    Object pedidosPersona(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Personas", c, "SELECT Descripcion, Precio, Cantidad FROM (SELECT b.descripcion AS Descripcion, "
                + "CAST(x.Precio AS DECIMAL(12,2)) AS Precio, CAST(1 AS DECIMAL(12,4)) AS Cantidad, 0 AS Renglon FROM ComandaBuffets x "
                + "JOIN Bufetes b ON b.id_BFT = x.Buffet WHERE x.Comanda = ? AND x.Persona = ? UNION ALL SELECT Descripcion, Precio, "
                + "Cantidad, Renglon FROM ComandaDetalles WHERE Comanda = ? AND Persona = ? AND Cancelado = 0) ORDER BY Renglon",
                p.entero("comanda", 0), p.entero("persona", 0), p.entero("comanda", 0), p.entero("persona", 0));
    }

    /** buffet=JSON[{comanda,persona,basedatos}] -> {"Monitor":[[{id_BFT,descripcion,precio}] per person]}. */
    @SuppressWarnings("unchecked")
    Object buffetPrecioComanda(Peticion p, Connection c) throws Exception {
        List<Object> monitor = new java.util.ArrayList<>();
        for (Object o : (List<Object>) Json.leer(p.get("buffet", "[]"))) {
            Map<String, Object> f = (Map<String, Object>) o;
            monitor.add(Sql.filas(c, "SELECT b.id_BFT, b.descripcion, x.Precio AS precio FROM ComandaBuffets x "
                    + "JOIN Bufetes b ON b.id_BFT = x.Buffet WHERE x.Comanda = ? AND x.Persona = ?",
                    texto(f.get("comanda")), texto(f.get("persona"))));
        }
        return Json.obj("Monitor", monitor);
    }

    /** basedatos, modo -> {"Metodos":[{ID,Descripcion}]}. */
    Object metodosPago(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Metodos", c, "SELECT ID, Descripcion FROM MetodosPago ORDER BY ID");
    }

    /** pedidos=JSON[Carrito] -> {"estado":1} when every product has the stock asked, else estado 0 and the short ones. */
    @SuppressWarnings("unchecked")
    Object consultarExistencia(Peticion p, Connection c) throws Exception {
        StringBuilder faltan = new StringBuilder();
        for (Object o : (List<Object>) Json.leer(p.get("pedidos", "[]"))) {
            Map<String, Object> f = (Map<String, Object>) o;
            Map<String, Object> r = Sql.fila(c, "SELECT Descripcion, Existencia FROM Productos WHERE Producto = ?", texto(f.get("ID")));
            if (r != null && numero(r.get("Existencia")).compareTo(numero(f.get("Cantidadd"))) < 0) {
                faltan.append(r.get("Descripcion")).append(": ").append(r.get("Existencia")).append('\n');
            }
        }
        return faltan.length() == 0 ? Json.obj("estado", 1, "Mensaje", "OK") : Json.obj("estado", 0, "Mensaje", faltan.toString());
    }

    /**
     * The sale of a table's bill: Importe, Efectivo, Usuario, Forma_Pago, Descuento, basedatos,
     * comanda, NombreMesa, NombreMesero, MetodosPago=JSON[{ID,Nombre,Importe}], carrito=JSON[Carrito],
     * deliver -> {"insertar":<cuenta>,"fecha":{date},"FolioInterno"}. The comanda closes, its table is
     * free again and the stock goes down.
     */
    @SuppressWarnings("unchecked")
    Object insertarVenta(Peticion p, Connection c) throws Exception {
        int cuenta = (int) Sql.insertar(c, "INSERT INTO Ventas (BaseDatos, Usuario, Cliente, Importe, Comanda, NombreMesa, "
                        + "NombreMesero, Forma_Pago, Descuento, Efectivo, Deliver) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                bd(p), p.get("Usuario", ""), p.entero("Cliente", 0), numero(p.get("Importe")), p.entero("comanda", 0),
                p.get("NombreMesa", ""), p.get("NombreMesero", ""), p.entero("Forma_Pago", 11), numero(p.get("Descuento")),
                numero(p.get("Efectivo")), p.entero("deliver", 0));
        for (Object o : (List<Object>) Json.leer(p.get("carrito", "[]"))) {
            Map<String, Object> f = (Map<String, Object>) o;
            BigDecimal cantidad = numero(f.get("Cantidadd"));
            // The line keeps the product's classification, kitchen and cost, as the sales and profit reports filter and read them.
            Sql.ejecutar(c, "INSERT INTO VentasDetalles (Cuenta, Producto, Descripcion, Cantidad, Importe, ID_Clasificacion, Cocina, Costo)"
                            + " SELECT ?, ?, ?, ?, ?, COALESCE(MAX(Clasificacion), 0), COALESCE(MAX(Cocina), 0), COALESCE(MAX(Costo), 0)"
                            + " FROM Productos WHERE Producto = ?", cuenta, texto(f.get("ID")), texto(f.get("Titlee")), cantidad,
                    cantidad.multiply(Inventario.numero(texto(f.get("Precioo")))), texto(f.get("ID")));
            Sql.ejecutar(c, "UPDATE Productos SET Existencia = Existencia - ? WHERE Producto = ?", cantidad, texto(f.get("ID")));
        }
        for (Object o : (List<Object>) Json.leer(p.get("MetodosPago", "[]"))) {
            Map<String, Object> f = (Map<String, Object>) o;
            if (numero(f.get("Importe")).signum() > 0) {
                Sql.ejecutar(c, "INSERT INTO VentasMetodos (Cuenta, Metodo_Pago, Metodo_Pago_Nombre, Importe) VALUES (?, ?, ?, ?)",
                        cuenta, texto(f.get("ID")), texto(f.get("Nombre")), numero(f.get("Importe")));
            }
        }
        Sql.ejecutar(c, "UPDATE Comandas SET Estado = 0 WHERE Comanda = ?", p.entero("comanda", 0));
        return Json.obj("insertar", cuenta, "fecha", Sql.fecha(Sql.valor(c, "SELECT Fecha FROM Ventas WHERE Cuenta = ?", cuenta)),
                "FolioInterno", String.valueOf(cuenta));
    }

    /** buffet=JSON[{cuenta,cantidad,importe,descripcion,precio,basedatos}] -> the buffets become lines of the sale. */
    @SuppressWarnings("unchecked")
    Object ventasBuffet(Peticion p, Connection c) throws Exception {
        for (Object o : (List<Object>) Json.leer(p.get("buffet", "[]"))) {
            Map<String, Object> f = (Map<String, Object>) o;
            Sql.ejecutar(c, "INSERT INTO VentasDetalles (Cuenta, Producto, Descripcion, Cantidad, Importe) VALUES (?, 0, ?, ?, ?)",
                    texto(f.get("cuenta")), texto(f.get("descripcion")), numero(f.get("cantidad")), numero(f.get("importe")));
        }
        return "OK";
    }

    // ---- Mercado Pago Point (outside service; this terminal accepts every payment) -------------

    /** access_token, amount_pesos, device_id -> {"status":201,"data":{"id"}}, or 400 for an unknown token/device. */
    Object crearIntencion(Peticion p, Connection c) throws Exception {
        Object dispositivo = Sql.valor(c, "SELECT id FROM MercadoPagoDispositivos WHERE id = ? AND AccessToken = ?",
                p.get("device_id", ""), p.get("access_token", ""));
        if (dispositivo == null) {
            return Json.obj("status", 400, "data", Json.obj("message", "invalid device or token"));
        }
        String id = java.util.UUID.randomUUID().toString();
        Sql.ejecutar(c, "INSERT INTO MercadoPagoIntenciones (id, AccessToken, device_id, amount) VALUES (?, ?, ?, ?)",
                id, p.get("access_token"), p.get("device_id"), numero(p.get("amount_pesos")));
        return Json.obj("status", 201, "data", Json.obj("id", id));
    }

    /** IDIntencion -> {"Resultado":[{Estado}]}. */
    Object consultarIntencion(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Resultado", c, "SELECT Estado FROM MercadoPagoIntenciones WHERE id = ?", p.get("IDIntencion", ""));
    }

    /** id_intencion, access_token -> {"data":{"state","payment":{"type"}}}. */
    Object buscarIntencion(Peticion p, Connection c) throws Exception {
        Map<String, Object> f = Sql.fila(c, "SELECT Estado, tipo FROM MercadoPagoIntenciones WHERE id = ? AND AccessToken = ?",
                p.get("id_intencion", ""), p.get("access_token", ""));
        return f == null ? Json.obj("data", Json.obj("state", "ERROR"))
                : Json.obj("data", Json.obj("state", f.get("Estado"), "payment", Json.obj("type", f.get("tipo"))));
    }

    // ---- notes of dishes still in the kitchen -------------------------------------------------

    /** basedatos, mesa -> {"Comanda":[{Comanda,Renglon,Persona,Producto,Pedido,Tipo,Cantidad,Descripcion,Observaciones,Fecha}]}, null when none is pending. */
    Object pendientesCocina(Peticion p, Connection c) throws Exception {
        List<Map<String, Object>> f = Sql.filas(c, "SELECT Comanda, Renglon, Persona, Producto, Pedido, Tipo, Cantidad, Descripcion, "
                + "Observaciones, Fecha FROM ComandaDetalles WHERE Comanda = ? AND Terminado = 0 AND Cancelado = 0 ORDER BY Renglon",
                comandaAbierta(c, p.entero("mesa", 0)));
        return Json.obj("Comanda", f.isEmpty() ? null : f);
    }

    /** basedatos, modo -> {"Modificaciones":[{ID,Modificacion,Abreviatura,Activo}]}, the active ones. */
    Object modificaciones(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Modificaciones", c, "SELECT ID, Modificacion, Abreviatura, Activo FROM Modificaciones "
                + "WHERE BaseDatos = ? AND Activo = 1 ORDER BY ID", bd(p));
    }

    /** BaseDatos, Comanda, Persona, Renglon, Producto, Observaciones -> {"Resultado":[{"Mensaje":"OK"}]}. */
    Object guardarObservaciones(Peticion p, Connection c) throws Exception {
        int n = Sql.ejecutar(c, "UPDATE ComandaDetalles SET Observaciones = ? WHERE Comanda = ? AND Renglon = ? AND Terminado = 0",
                p.get("Observaciones", ""), p.entero("Comanda", 0), p.entero("Renglon", 0));
        return Json.obj("Resultado", Json.arr(Json.obj("Mensaje", n > 0 ? "OK" : "El platillo ya salio de cocina")));
    }

    // ---- buffet comandas ----------------------------------------------------------------------

    /** JSON{Modo,BaseDatos} -> {"insertar":[{ID,Descripcion}]}. */
    Object clasificacionesInsertar(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("insertar", c, "SELECT ID, Descripcion FROM Clasificaciones WHERE BaseDatos = ? ORDER BY ID", bd(p));
    }

    /** cliente, mesa, usuario, basedatos, version, device -> {"Comanda":[{"Mensaje":<comanda>,"Pedido":<next kitchen order>}]}. */
    Object crearComanda2(Peticion p, Connection c) throws Exception {
        int comanda = abrirComanda(c, p, p.get("mesa"));
        Object pedido = Sql.valor(c, "SELECT COALESCE(MAX(Pedido), 0) + 1 FROM ComandaDetalles WHERE Comanda = ?", comanda);
        return Json.obj("Comanda", Json.arr(Json.obj("Mensaje", comanda, "Pedido", pedido)));
    }

    /**
     * pedidos=JSON[CarritoComandaModel] (folio = comanda, folioPedido = kitchen order) -> {"Mensaje":"OK"}.
     * A line priced at minus a buffet's price is a dish inside that buffet: the person takes that
     * buffet (ComandaBuffets) and the line costs nothing.
     */
    @SuppressWarnings("unchecked")
    Object detallesBuffet(Peticion p, Connection c) throws Exception {
        for (Object o : (List<Object>) Json.leer(p.get("pedidos", "[]"))) {
            Map<String, Object> f = (Map<String, Object>) o;
            BigDecimal precio = numero(f.get("precio"));
            Object comanda = texto(f.get("folio"));
            if (precio.signum() < 0) {
                Object buffet = Sql.valor(c, "SELECT MIN(id_BFT) FROM Bufetes WHERE BaseDatos = ? AND precio = ?",
                        texto(f.get("basedatos")), precio.negate());
                if (buffet == null) {
                    return Json.obj("Mensaje", "hubo un error");
                }
                Sql.ejecutar(c, "MERGE INTO ComandaBuffets (Comanda, Persona, Buffet, Precio) KEY (Comanda, Persona) VALUES (?, ?, ?, ?)",
                        comanda, texto(f.get("persona")), buffet, precio.negate());
                precio = BigDecimal.ZERO;
            }
            Sql.ejecutar(c, "INSERT INTO ComandaDetalles (Comanda, Renglon, Persona, Producto, Pedido, Tipo, Cantidad, Precio, Importe, "
                            + "Descripcion, Observaciones) SELECT ?, COALESCE(MAX(Renglon), 0) + 1, ?, ?, ?, ?, ?, ?, ?, ?, ? "
                            + "FROM ComandaDetalles WHERE Comanda = ?",
                    comanda, texto(f.get("persona")), texto(f.get("producto")), texto(f.get("folioPedido")), texto(f.get("tipo")),
                    numero(f.get("cantidad")), precio, precio.multiply(numero(f.get("cantidad"))),
                    texto(f.get("descripcion")), texto(f.get("observaciones")), comanda);
        }
        return Json.obj("Mensaje", "OK");
    }

    /** BaseDatos, producto=JSON[{producto}] -> {"producto":[[{token}] per product]}: the push tokens of the business's cooks. */
    @SuppressWarnings("unchecked")
    Object tokensCocineros(Peticion p, Connection c) throws Exception {
        List<Object> productos = new java.util.ArrayList<>();
        for (Object o : (List<Object>) Json.leer(p.get("producto", "[]"))) {
            productos.add(Sql.filas(c, "SELECT Token AS token FROM UsuariosSecundarios WHERE BD_Empresa = ? AND Vinculado = 1 "
                    + "AND Permisos = 5 AND Token IS NOT NULL", bd(p)));
        }
        return Json.obj("producto", productos);
    }

    /** Token=JSON[{token}] -> the cooks' notice is kept (push itself is outside). */
    Object notificarCocineros(Peticion p, Connection c) throws Exception {
        Sql.ejecutar(c, "INSERT INTO ComandaNotificaciones (Destino, Contenido) VALUES ('Cocineros', ?)", p.get("Token", "[]"));
        return "OK";
    }

    /** comanda, basedatos -> {"Buffets":[{Persona,Precio,Buffet,descripcion}]}. */
    Object buffetsPersonas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Buffets", c, "SELECT x.Persona, x.Precio, x.Buffet, b.descripcion FROM ComandaBuffets x "
                + "JOIN Bufetes b ON b.id_BFT = x.Buffet WHERE x.Comanda = ? ORDER BY x.Persona", p.entero("comanda", 0));
    }

    /** persona, precioBuffet, comanda -> {"Cambiar":[{Mensaje}]}: the person takes the buffet of that price. */
    Object cambiarBuffetPersona(Peticion p, Connection c) throws Exception {
        BigDecimal precio = numero(p.get("precioBuffet"));
        int n = Sql.ejecutar(c, "UPDATE ComandaBuffets x SET Precio = ?, Buffet = COALESCE((SELECT MIN(b.id_BFT) FROM Bufetes b "
                        + "JOIN Comandas k ON k.BaseDatos = b.BaseDatos WHERE k.Comanda = x.Comanda AND b.precio = ?), Buffet) "
                        + "WHERE Comanda = ? AND Persona = ?", precio, precio, p.entero("comanda", 0), p.entero("persona", 0));
        return Json.obj("Cambiar", Json.arr(Json.obj("Mensaje", n > 0 ? "Buffet cambiado" : "La persona no tiene buffet")));
    }

    // ---- moving part of a line to another table -------------------------------------------------

    private static Map<String, Object> mensajes(Object texto) {
        return Json.obj("Mensaje", Json.arr(Json.obj("Mensaje", texto)));
    }

    /** BaseDatos, Comanda, Renglon -> {"Mensaje":[{Renglon,Persona,Cantidad,Producto,Importe,Descripcion,Observaciones,Precio,Fecha}]}. */
    Object datosRenglon(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Mensaje", c, "SELECT Renglon, Persona, Cantidad, Producto, Importe, Descripcion, Observaciones, Precio, "
                + "FORMATDATETIME(Fecha, 'yyyy-MM-dd HH:mm:ss') AS Fecha FROM ComandaDetalles WHERE Comanda = ? AND Renglon = ?",
                p.entero("Comanda", 0), p.entero("Renglon", 0));
    }

    /** cliente, mesa, usuario, basedatos -> {"Comanda":[{"Mensaje":<the table's open comanda, made if none>}]}. */
    Object crearComandaSola(Peticion p, Connection c) throws Exception {
        return Json.obj("Comanda", Json.arr(Json.obj("Mensaje", abrirComanda(c, p, p.get("mesa")))));
    }

    /** BaseDatos, Comanda, Renglon, Cantidad (units moved away) -> {"Mensaje":[{Mensaje}]} ("null" when nothing changed). */
    Object quitarUnidades(Peticion p, Connection c) throws Exception {
        return quitar(c, p.entero("Comanda", 0), p.entero("Renglon", 0), numero(p.get("Cantidad")));
    }

    private static Map<String, Object> quitar(Connection c, int comanda, int renglon, BigDecimal cantidad) throws Exception {
        int n = Sql.ejecutar(c, "UPDATE ComandaDetalles SET Cantidad = Cantidad - ?, Importe = (Cantidad - ?) * Precio "
                + "WHERE Comanda = ? AND Renglon = ? AND Cantidad >= ?", cantidad, cantidad, comanda, renglon, cantidad);
        Sql.ejecutar(c, "DELETE FROM ComandaDetalles WHERE Comanda = ? AND Renglon = ? AND Cantidad <= 0", comanda, renglon);
        return mensajes(n > 0 ? "Producto enviado a la mesa" : "null");
    }

    /** BaseDatos, Comanda, Renglon, Fecha -> {"Mensaje":[{Mensaje}]}: the line goes. */
    Object eliminarRenglon(Peticion p, Connection c) throws Exception {
        int n = Sql.ejecutar(c, "DELETE FROM ComandaDetalles WHERE Comanda = ? AND Renglon = ?", p.entero("Comanda", 0), p.entero("Renglon", 0));
        return mensajes(n > 0 ? "Producto enviado a la mesa" : "null");
    }

    /**
     * Comandaold, Comandanew, BaseDatos, Renglonold, CantidadCambio, Persona -> {"Mensaje":[{Mensaje}]}:
     * that many units of the old line go to the person of the other table's comanda.
     */
    Object moverUnidades(Peticion p, Connection c) throws Exception {
        int vieja = p.entero("Comandaold", 0);
        int renglon = p.entero("Renglonold", 0);
        BigDecimal cantidad = numero(p.get("CantidadCambio"));
        Map<String, Object> r = Sql.fila(c, "SELECT Cantidad FROM ComandaDetalles WHERE Comanda = ? AND Renglon = ?", vieja, renglon);
        if (r == null || cantidad.signum() <= 0 || cantidad.compareTo(numero(r.get("Cantidad"))) > 0) {
            return mensajes("null");
        }
        Sql.ejecutar(c, "INSERT INTO ComandaDetalles (Comanda, Renglon, Persona, Producto, Pedido, Tipo, Cantidad, Precio, Importe, "
                + "Descripcion, Observaciones) SELECT ?, (SELECT COALESCE(MAX(Renglon), 0) + 1 FROM ComandaDetalles WHERE Comanda = ?), "
                + "?, Producto, Pedido, Tipo, ?, Precio, ? * Precio, Descripcion, Observaciones FROM ComandaDetalles WHERE Comanda = ? AND Renglon = ?",
                p.entero("Comandanew", 0), p.entero("Comandanew", 0), p.entero("Persona", 1), cantidad, cantidad, vieja, renglon);
        return quitar(c, vieja, renglon, cantidad);
    }
}
