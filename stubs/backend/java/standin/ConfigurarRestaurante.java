/*
 * Stand-in of the app's PHP back end: section "Configurar restaurante" - areas, tables, kitchens,
 * cooks, units of measure, buffets, ingredients and their movements, delivery channels and the
 * Mercado Pago device list (ApartadoConfigurarRestaurante).
 * Tables: Areas, Mesas, Cocinas, ... (schema.sql, heading "Configurar restaurante").
 */
package standin;

import java.sql.Connection;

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
                p.get("DescripcionServicio", ""), Double.parseDouble(p.get("PorcentajeServicio", "0").isEmpty() ? "0" : p.get("PorcentajeServicio"))};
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

    /** JSON {cocina, usuario (sub-account id)} -> {Cocina:[{Mensaje}]}. */
    Object usuarioCocina(Peticion p, Connection c) throws Exception {
        int n = Sql.ejecutar(c, "UPDATE UsuariosSecundarios SET Cocina = ? WHERE ID = ?",
                Sql.entero(p.get("cocina"), 0), Sql.entero(p.get("usuario"), 0));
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
}
