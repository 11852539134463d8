/*
 * Stand-in of the app's PHP back end: section "Configurar restaurante" - areas, tables, kitchens,
 * cooks, units of measure, buffets, ingredients and their movements, delivery channels and the
 * Mercado Pago device list (ApartadoConfigurarRestaurante).
 * Tables: Areas, Mesas, Cocinas, ... (schema.sql, heading "Configurar restaurante").
 */
package standin;

import java.sql.Connection;
import java.util.Map;

public final class ConfigurarRestaurante implements Seccion {

    /** How many of each a business may create (MaximoMesas, MaximoAreas, MaximoCocinaVoley). */
    static final int MAX_MESAS = 100, MAX_AREAS = 20, MAX_COCINAS = 10;

    @Override
    public void registrar(Rutas r) {
        r.add("ObtenerAreasVoley", this::obtenerAreas);
        r.add("MaximoAreas", (p, c) -> maximo(c, "Areas", "Areas", p.get("basedatos"), MAX_AREAS, "areas"));
        r.add("CrearAreasVoley2", this::crearArea);
        r.add("ObtenerMesasVoley", this::obtenerMesas);
        r.add("MaximoMesas", (p, c) -> maximo(c, "Mesas", "Mesas", p.get("basedatos"), MAX_MESAS, "mesas"));
        r.add("CrearMesaVoley", this::crearMesa);
        r.add("ObtenerCocinaVoley", this::obtenerCocinas);
        r.add("ObtenerCocina", this::obtenerCocinas);
        r.add("MaximoCocinaVoley", (p, c) -> maximo(c, "Cocinas", "Cocina", p.get("basedatos"), MAX_COCINAS, "cocinas"));
        r.add("CrearCocinaVoley", this::crearCocina);
        r.add("ObtenerCocinerosVoley", this::obtenerCocineros);
        r.add("UsuarioCocina", this::usuarioCocina);
        r.add("MercadoPago/ObtenerDispositivos", this::obtenerDispositivos);
        r.add("ObtenerMedidasingredientes", (p, c) -> Sql.jsonBajo("Medidas", c,
                "SELECT Medida, Nombre, Usuario FROM Medidas WHERE BaseDatos = ? ORDER BY Nombre", p.get("basedatos")));
        r.add("ObtenerMedidasIngredientesNombre", (p, c) -> Sql.jsonBajo("Medidas", c, "SELECT Medida, Nombre, Usuario"
                + " FROM Medidas WHERE BaseDatos = ? AND Nombre LIKE ? ORDER BY Nombre", p.get("basedatos"), "%" + p.get("nombre", "") + "%"));
        r.add("Crear_Medidas_Ingredientes", this::crearMedida);
        r.add("Obtener_Bufetes", (p, c) -> Sql.jsonBajo("Bufetes", c, "SELECT b.id_BFT, b.descripcion, b.precio,"
                + " n.ID AS basedatos FROM Bufetes b JOIN Negocios n ON n.BaseDatos = b.BaseDatos WHERE b.BaseDatos = ?"
                + " ORDER BY b.id_BFT", p.get("basedatos", p.get("BaseDatos", ""))));
        r.add("Crear_buffet2", this::crearBuffet);
        r.add("ObtenerUnidadesMedidaIngredientes", (p, c) -> Sql.jsonBajo("Medidas", c, "SELECT ID, Nombre FROM UnidadesMedida ORDER BY ID"));
        r.add("Obtener_Ingredientes2", (p, c) -> Sql.jsonBajo("Ingredientes", c, INGREDIENTES + " ORDER BY ID", p.get("basedatos")));
        r.add("BuscarIngredientes", (p, c) -> Sql.jsonBajo("Ingredientes", c, INGREDIENTES + " AND Descripcion LIKE ? ORDER BY ID",
                p.get("basedatos"), "%" + p.get("DescripcionBusqueda", "") + "%"));
        r.add("AgregarModificarIngrediente", this::guardarIngrediente);
        r.add("ObtenerIngredientesClasificaciones", (p, c) -> Sql.jsonBajo("Clasificaciones", c, CLASIFICACIONES + " ORDER BY ID",
                p.get("BaseDatos")));
        r.add("BuscarIngredientesClasificaciones", (p, c) -> Sql.jsonBajo("Clasificaciones", c, CLASIFICACIONES
                + " AND Descripcion LIKE ? ORDER BY ID", p.get("basedatos"), "%" + p.get("DescripcionBusqueda", "") + "%"));
        r.add("AgregarActualizarIngredientesClasificaciones", this::guardarClasificacion);
        r.add("Obtener_Ingredientes", (p, c) -> Sql.jsonBajo("Ingredientes", c, EXISTENCIAS + " ORDER BY i.Descripcion", p.get("basedatos")));
        r.add("Obtener_Ingredientes_Nombre", (p, c) -> Sql.jsonBajo("Ingredientes", c, EXISTENCIAS
                + " AND i.Descripcion LIKE ? ORDER BY i.Descripcion", p.get("basedatos"), "%" + p.get("nombre", "") + "%"));
        r.add("CrearMovimientosIngredientes", (p, c) -> Json.obj("Movimiento", Json.arr(Json.obj("ID", String.valueOf(Sql.insertar(c,
                "INSERT INTO MovimientosIngredientes (Observaciones, Usuario, BaseDatos) VALUES (?, ?, ?)",
                p.get("observaciones", ""), p.get("usuario", ""), p.get("basedatos")))))));
        r.add("CrearMovimientosIngredientesDetalles", this::detallesMovimiento);
        r.add("ObtenerMovimientosIngredientes", (p, c) -> Sql.jsonBajo("Movimientos", c, MOVIMIENTOS + " ORDER BY Folio DESC",
                p.get("basedatos")));
        r.add("ObtenerMovimientosIngredientesFecha", (p, c) -> Sql.jsonBajo("Movimientos", c, MOVIMIENTOS
                + " AND Fecha BETWEEN ? AND ? ORDER BY Folio DESC", p.get("basedatos"), fecha(p.get("inicio")), fecha(p.get("final"))));
        r.add("ObtenerMovimientosIngredientesDetalles", (p, c) -> Sql.jsonBajo("Movimientos", c, "SELECT Nombre,"
                + " Cantidad AS Existencia, AgregarDescontar AS Entrada FROM MovimientosIngredientesDetalles WHERE Folio = ? ORDER BY ID",
                Sql.entero(p.get("folio"), 0)));
        r.add("Obtener_Delivers_Filtradas", (p, c) -> Sql.jsonBajo("Deliver", c, "SELECT d.IdDeliver, d.DeliverName,"
                + " n.ID AS BaseDatos, d.Usuario, d.Precio FROM Delivers d JOIN Negocios n ON n.BaseDatos = d.BaseDatos"
                + " WHERE d.BaseDatos = ? AND d.Interno = ? ORDER BY d.IdDeliver", p.get("basededatos"), Sql.entero(p.get("interno"), 0)));
        r.add("insertar_Deliver", (p, c) -> {
            Sql.insertar(c, "INSERT INTO Delivers (DeliverName, BaseDatos, Usuario) VALUES (?, ?, ?)",
                    p.get("DeliverName", ""), p.get("BaseDatos"), p.get("Usuario", ""));
            return mensaje("Insertado", "OK");
        });
        r.add("ModificarDeliver2", (p, c) -> {
            Sql.ejecutar(c, "UPDATE Delivers SET DeliverName = ?, Usuario = ?, Precio = ? WHERE IdDeliver = ?",
                    p.get("DeliverName", ""), p.get("Usuario", ""), Sql.entero(p.get("Precio"), 1), Sql.entero(p.get("Id"), 0));
            return mensaje("Modificado", "Modificado");
        });
        r.add("CambiarTipoDeliver", (p, c) -> {
            Sql.ejecutar(c, "UPDATE Delivers SET Interno = ? WHERE IdDeliver = ?", Sql.entero(p.get("interno"), 0),
                    Sql.entero(p.get("deliver"), 0));
            return mensaje("Deliver", "OK");
        });
        r.add("Insertar_Buffete", (p, c) -> {
            Sql.insertar(c, "INSERT INTO Bufetes (descripcion, precio, BaseDatos) VALUES (?, ?, ?)",
                    p.get("descripcion", ""), decimal(p.get("precio")), p.get("baseDato"));
            return mensaje("Mensaje", "Buffet agregado");
        });
        r.add("Actualizar_Datos_Bufete", (p, c) -> {
            Sql.ejecutar(c, "UPDATE Bufetes SET descripcion = ?, precio = ? WHERE id_BFT = ? AND BaseDatos = ?",
                    p.get("descripcion", ""), decimal(p.get("precio")), Sql.entero(p.get("id_BFT"), 0), p.get("baseDato"));
            return mensaje("Mensaje", "Buffet modificado");
        });
        r.add("Eliminar_bufete", (p, c) -> {
            Sql.ejecutar(c, "DELETE FROM Bufetes WHERE id_BFT = ? AND BaseDatos = ?", Sql.entero(p.get("id_BFT"), 0), p.get("baseDatos"));
            return mensaje("Mensaje", "Buffet eliminado");
        });
    }

    static Object mensaje(String clave, String texto) {
        return Json.obj(clave, Json.arr(Json.obj("Mensaje", texto)));
    }

    /** {clave:[{Mensaje}]}: "Ya no puede crear mas X" at the limit, otherwise how many are left. */
    Object maximo(Connection c, String tabla, String clave, String bd, int max, String nombre) throws Exception {
        int hay = ((Number) Sql.valor(c, "SELECT COUNT(*) FROM " + tabla + " WHERE BaseDatos = ?", bd)).intValue();
        return mensaje(clave, hay >= max ? "Ya no puede crear mas " + nombre
                : "Puede crear " + (max - hay) + " " + nombre + " mas");
    }

    Object obtenerAreas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Areas", c, "SELECT Area, Descripcion, Modifico, CobroServicio, DescripcionServicio,"
                + " CAST(PorcentajeServicio AS VARCHAR) AS PorcentajeServicio FROM Areas WHERE BaseDatos = ? ORDER BY Area",
                p.get("basedatos"));
    }

    /** area "0" (or empty) creates, any other id renames and updates the service charge. */
    Object crearArea(Peticion p, Connection c) throws Exception {
        String id = p.get("area", "0");
        Object[] valores = {p.get("descripcion", ""), p.get("usuario", ""), Sql.entero(p.get("CobroServicio"), 0),
                p.get("DescripcionServicio", ""), Double.parseDouble(p.get("PorcentajeServicio", "0").isEmpty() ? "0" : p.get("PorcentajeServicio", "0"))};
        if (Sql.vacio(id) || id.equals("0")) {
            Sql.insertar(c, "INSERT INTO Areas (Descripcion, Modifico, CobroServicio, DescripcionServicio, PorcentajeServicio,"
                    + " BaseDatos) VALUES (?, ?, ?, ?, ?, ?)", valores[0], valores[1], valores[2], valores[3], valores[4], p.get("basedatos"));
            return mensaje("Areas", "Área creada");
        }
        Sql.ejecutar(c, "UPDATE Areas SET Descripcion = ?, Modifico = ?, CobroServicio = ?, DescripcionServicio = ?,"
                + " PorcentajeServicio = ? WHERE Area = ? AND BaseDatos = ?", valores[0], valores[1], valores[2], valores[3],
                valores[4], Sql.entero(id, 0), p.get("basedatos"));
        return mensaje("Areas", "Área modificada");
    }

    Object obtenerMesas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Mesas", c, "SELECT Mesa, Descripcion FROM Mesas WHERE Area = ? AND BaseDatos = ? ORDER BY Mesa",
                Sql.entero(p.get("area"), 0), p.get("basedatos"));
    }

    Object crearMesa(Peticion p, Connection c) throws Exception {
        String id = p.get("mesa", "0");
        if (Sql.vacio(id) || id.equals("0")) {
            Sql.insertar(c, "INSERT INTO Mesas (Descripcion, Area, Modifico, BaseDatos) VALUES (?, ?, ?, ?)",
                    p.get("descripcion", ""), Sql.entero(p.get("area"), 0), p.get("usuario", ""), p.get("basedatos"));
            return mensaje("Mesas", "Mesa creada");
        }
        Sql.ejecutar(c, "UPDATE Mesas SET Descripcion = ?, Area = ?, Modifico = ? WHERE Mesa = ? AND BaseDatos = ?",
                p.get("descripcion", ""), Sql.entero(p.get("area"), 0), p.get("usuario", ""), Sql.entero(id, 0), p.get("basedatos"));
        return mensaje("Mesas", "Mesa modificada");
    }

    Object obtenerCocinas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Cocina", c, "SELECT Cocina, Descripcion, Modifico FROM Cocinas WHERE BaseDatos = ? ORDER BY Cocina",
                p.get("basedatos"));
    }

    Object crearCocina(Peticion p, Connection c) throws Exception {
        String id = p.get("cocina", "0");
        if (Sql.vacio(id) || id.equals("0")) {
            Sql.insertar(c, "INSERT INTO Cocinas (Descripcion, Modifico, BaseDatos) VALUES (?, ?, ?)",
                    p.get("descripcion", ""), p.get("usuario", ""), p.get("basedatos"));
            return mensaje("Cocina", "Cocina creada");
        }
        Sql.ejecutar(c, "UPDATE Cocinas SET Descripcion = ?, Modifico = ? WHERE Cocina = ? AND BaseDatos = ?",
                p.get("descripcion", ""), p.get("usuario", ""), Sql.entero(id, 0), p.get("basedatos"));
        return mensaje("Cocina", "Cocina modificada");
    }

    /** Linked sub-accounts whose permission is "Cocinero", with the kitchen each one has (0 = none). */
    Object obtenerCocineros(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Aceptar", c, "SELECT u.ID, u.NombreUsuario AS NombreUs, u.Cocina FROM UsuariosSecundarios u"
                + " JOIN Permisos pe ON pe.ID = u.Permisos WHERE pe.Nombre = 'Cocinero' AND u.Vinculado = 1"
                + " AND u.BD_Empresa = ? ORDER BY u.ID", p.get("basedatos"));
    }

    /** JSON {cocina, usuario (the cook's user name)} -> {Cocina:[{Mensaje}]}. */
    Object usuarioCocina(Peticion p, Connection c) throws Exception {
        int n = Sql.ejecutar(c, "UPDATE UsuariosSecundarios SET Cocina = ? WHERE NombreUsuario = ?",
                Sql.entero(p.get("cocina"), 0), p.get("usuario", ""));
        return mensaje("Cocina", n > 0 ? "Cocina asignada" : "No se encontro el usuario");
    }

    /**
     * Outside service (Mercado Pago Point): the devices kept for the access token.
     * {status:200,data:{devices:[...]}} or {status:401,error} for a token it does not know.
     */
    Object obtenerDispositivos(Peticion p, Connection c) throws Exception {
        String token = p.get("access_token", "");
        if (Sql.valor(c, "SELECT 1 FROM MercadoPagoCuentas WHERE AccessToken = ?", token) == null) {
            return Json.obj("status", 401, "error", "invalid_token");
        }
        return Json.obj("status", 200, "data", Json.obj("devices", Sql.filas(c, "SELECT id, pos_id, store_id,"
                + " external_pos_id, operating_mode FROM MercadoPagoDispositivos WHERE AccessToken = ? ORDER BY id", token)));
    }

    /** medida "0" creates a unit of measure, any other id renames it. */
    Object crearMedida(Peticion p, Connection c) throws Exception {
        String id = p.get("medida", "0");
        if (Sql.vacio(id) || id.equals("0")) {
            Sql.insertar(c, "INSERT INTO Medidas (Nombre, Usuario, BaseDatos) VALUES (?, ?, ?)",
                    p.get("nombre", ""), p.get("usuario", ""), p.get("basedatos"));
            return mensaje("Medidas", "Medida creada");
        }
        Sql.ejecutar(c, "UPDATE Medidas SET Nombre = ?, Usuario = ? WHERE Medida = ? AND BaseDatos = ?",
                p.get("nombre", ""), p.get("usuario", ""), Sql.entero(id, 0), p.get("basedatos"));
        return mensaje("Medidas", "Medida modificada");
    }

    static java.math.BigDecimal decimal(String s) {
        return Sql.vacio(s) ? java.math.BigDecimal.ZERO : new java.math.BigDecimal(s.trim().replace("$", ""));
    }

    /** id "0" adds a buffet to the business named by basedatos; any other id edits that buffet. */
    Object crearBuffet(Peticion p, Connection c) throws Exception {
        String id = p.get("id", "0");
        if (Sql.vacio(id) || id.equals("0")) {
            Sql.insertar(c, "INSERT INTO Bufetes (descripcion, precio, BaseDatos) VALUES (?, ?, ?)",
                    p.get("descripcion", ""), decimal(p.get("precio")), p.get("basedatos"));
            return mensaje("Mensaje", "Buffet agregado");
        }
        Sql.ejecutar(c, "UPDATE Bufetes SET descripcion = ?, precio = ? WHERE id_BFT = ?",
                p.get("descripcion", ""), decimal(p.get("precio")), Sql.entero(id, 0));
        return mensaje("Mensaje", "Buffet modificado");
    }

    static final String INGREDIENTES = "SELECT ID, Descripcion, TipoIngrediente, Activo, Inventariar, UnidadMedida, Fecha,"
            + " Existencia, Costo, Clasificacion, BaseDatos, ExistenciaMinima FROM Ingredientes WHERE BaseDatos = ?";
    static final String CLASIFICACIONES = "SELECT ID, Descripcion, Fecha, Terminado, BaseDatos FROM IngredientesClasificaciones"
            + " WHERE BaseDatos = ?";
    static final String EXISTENCIAS = "SELECT i.ID AS Ingrediente, i.Existencia, i.UnidadMedida AS Medida, i.Descripcion AS Nombre,"
            + " CAST(i.Fecha AS VARCHAR) AS Fecha, i.Usuario, i.BaseDatos, COALESCE(u.Nombre, '') AS NombreMedida FROM Ingredientes i"
            + " LEFT JOIN UnidadesMedida u ON u.ID = i.UnidadMedida WHERE i.BaseDatos = ? AND i.Activo = 1";
    static final String MOVIMIENTOS = "SELECT Folio, Observaciones, Fecha, Usuario, BaseDatos FROM MovimientosIngredientes"
            + " WHERE BaseDatos = ?";

    /** "yyyyMMdd HH:mm" as the movement history sends it. */
    static java.sql.Timestamp fecha(String s) {
        return java.sql.Timestamp.valueOf(java.time.LocalDateTime.parse(s.trim(),
                java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd HH:mm")));
    }

    /** ID "0" adds an ingredient (with its starting stock); any other ID edits it (the stock stays). */
    Object guardarIngrediente(Peticion p, Connection c) throws Exception {
        Object[] v = {p.get("Descripcion", ""), Sql.entero(p.get("TipoIngrediente"), 0), Sql.entero(p.get("Activo"), 1),
                Sql.entero(p.get("Inventariar"), 0), Sql.entero(p.get("UnidadMedida"), 0), decimal(p.get("Costo")),
                Sql.entero(p.get("Clasificacion"), 0), decimal(p.get("ExistenciaMinima"))};
        int id = Sql.entero(p.get("ID"), 0);
        if (id == 0) {
            Sql.insertar(c, "INSERT INTO Ingredientes (Descripcion, TipoIngrediente, Activo, Inventariar, UnidadMedida, Costo,"
                    + " Clasificacion, ExistenciaMinima, Existencia, BaseDatos) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], decimal(p.get("Existencia")), p.get("BaseDatos"));
            return mensaje("Ingrediente", "Ingrediente agregado");
        }
        Sql.ejecutar(c, "UPDATE Ingredientes SET Descripcion = ?, TipoIngrediente = ?, Activo = ?, Inventariar = ?,"
                + " UnidadMedida = ?, Costo = ?, Clasificacion = ?, ExistenciaMinima = ? WHERE ID = ? AND BaseDatos = ?",
                v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], id, p.get("BaseDatos"));
        return mensaje("Ingrediente", "Ingrediente modificado");
    }

    Object guardarClasificacion(Peticion p, Connection c) throws Exception {
        int id = Sql.entero(p.get("ID"), 0);
        if (id == 0) {
            Sql.insertar(c, "INSERT INTO IngredientesClasificaciones (Descripcion, Terminado, BaseDatos) VALUES (?, ?, ?)",
                    p.get("Descripcion", ""), Sql.entero(p.get("Activo"), 1), p.get("BaseDatos"));
            return mensaje("Mensaje", "Clasificación agregada");
        }
        Sql.ejecutar(c, "UPDATE IngredientesClasificaciones SET Descripcion = ?, Terminado = ? WHERE ID = ? AND BaseDatos = ?",
                p.get("Descripcion", ""), Sql.entero(p.get("Activo"), 1), id, p.get("BaseDatos"));
        return mensaje("Mensaje", "Clasificación actualizada");
    }

    /** folio + movimientos (JSON array: ingrediente, nombre, cantidad, agregarDescontar 0 = in, 1 = out, ...). */
    Object detallesMovimiento(Peticion p, Connection c) throws Exception {
        int folio = Sql.entero(p.get("folio"), 0);
        for (Object o : (java.util.List<?>) Json.leer(p.get("movimientos"))) {
            Map<?, ?> m = (Map<?, ?>) o;
            int ingrediente = Sql.entero(String.valueOf(m.get("ingrediente")), 0);
            int cantidad = Sql.entero(String.valueOf(m.get("cantidad")), 0);
            int salida = Sql.entero(String.valueOf(m.get("agregarDescontar")), 0);
            Sql.insertar(c, "INSERT INTO MovimientosIngredientesDetalles (Folio, Ingrediente, Nombre, Cantidad, AgregarDescontar)"
                    + " VALUES (?, ?, ?, ?, ?)", folio, ingrediente, String.valueOf(m.get("nombre")), cantidad, salida);
            Sql.ejecutar(c, "UPDATE Ingredientes SET Existencia = Existencia + ?, Fecha = LOCALTIMESTAMP WHERE ID = ?",
                    salida == 1 ? -cantidad : cantidad, ingrediente);
        }
        return Json.obj("Mensaje", "OK");
    }
}
