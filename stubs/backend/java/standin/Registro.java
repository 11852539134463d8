/*
 * Stand-in of the app's PHP back end: section "Registro" (ApartadoRegistro/**): expense types,
 * warehouses, classifications, brands, clients, order modifiers, staff, products, packages and
 * suppliers. Tables: see the Registro heading of schema.sql.
 */
package standin;

import java.sql.Connection;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public final class Registro implements Seccion {

    @Override
    public void registrar(Rutas r) {
        r.add("obtener_tiposGastosVolley", this::tiposGastos);
        r.add("tiposGastosVolley", this::guardarTipoGasto);
        r.add("AgregarActualizarModificaciones", this::guardarModificacion);
        r.add("Busqueda_Almacenes", this::buscarAlmacenes);
        r.add("Insertar_Almacen", this::guardarAlmacen);
        r.add("select_clasificacionVoley", (p, c) -> catalogo("Clasificaciones", p.get("BaseDatos"), p.get("Modo"), c));
        r.add("Busqueda_ClasificacionVolley", (p, c) -> buscar("Clasificaciones", p, c));
        r.add("Insertar_Clasificacion", (p, c) -> guardar("Clasificaciones", p.get("Clasificacion"), p, c));
        r.add("Inhabilitar_Clasificacion", (p, c) -> guardar("Clasificaciones", p.get("Clasificacion"), p, c));
        r.add("select_marcasVoley", (p, c) -> catalogo("Marcas", p.get("basedatos"), p.get("Modo"), c));
        r.add("select_marcas", (p, c) -> catalogo("Marcas", p.get("basedatos"), p.get("Modo"), c));
        r.add("Busqueda_Marcas", (p, c) -> buscar("Marcas", p, c));
        r.add("Insertar_Marca", (p, c) -> guardar("Marcas", p.get("Marca"), p, c));
        r.add("Inhabilitar_Marca", (p, c) -> guardar("Marcas", p.get("Marca"), p, c));
        r.add("personal_activo", (p, c) -> personal(p, c, "<>"));
        r.add("personal_inactivo", (p, c) -> personal(p, c, "="));
        r.add("crea_personal", this::creaPersonal);
        r.add("datos_personal", this::datosPersonal);
        r.add("datos_personal_eliminar", (p, c) -> estadoPersonal(p, c, "0"));
        r.add("datos_personal_activar", (p, c) -> estadoPersonal(p, c, "1"));
        r.add("select_Clientes_A", (p, c) -> lista("Clientes", "Clientes", "ID", "Descripcion", 1, p, c));
        r.add("select_Clientes_I", (p, c) -> lista("Clientes", "Clientes", "ID", "Descripcion", 0, p, c));
        r.add("inhabilitar_clientes", (p, c) -> activo("Clientes", "InhabilitarC", 0, p, c));
        r.add("habilitar_clientes", (p, c) -> activo("Clientes", "HabilitarC", 1, p, c));
        r.add("select_Proveedor_A", (p, c) -> lista("Proveedores", "Proveedores", "Empresa", "Nombre", 1, p, c));
        r.add("select_Proveedor_I", (p, c) -> lista("Proveedores", "Proveedores", "Empresa", "Nombre", 0, p, c));
        r.add("select_descripcion_proveedores", (p, c) -> buscarProveedores(1, p, c));
        r.add("select_descripcion_proveedores_i", (p, c) -> buscarProveedores(0, p, c));
        r.add("inhabilitar_proveedores", (p, c) -> activo("Proveedores", "InhabilitarP", 0, p, c));
        r.add("habilitar_proveedores", (p, c) -> activo("Proveedores", "HabilitarP", 1, p, c));
        r.add("select_id_proveedores", (p, c) -> empresaPorId("Proveedores", CAMPOS_PROVEEDOR, p, c));
        r.add("crea_actualiza_proveedor", (p, c) -> guardarEmpresa("Proveedores", CAMPOS_PROVEEDOR, "Proveedor", p, c));
        r.add("select_id_clientes", (p, c) -> empresaPorId("Clientes", CAMPOS_CLIENTE, p, c));
        r.add("crea_actualiza_cliente", (p, c) -> guardarEmpresa("Clientes", CAMPOS_CLIENTE, "Cliente", p, c));
        r.add("select_tipo", (p, c) -> catalogoFijo("TipoCliente", "Tipo", "ID", c));
        r.add("select_tipo_proveedor", (p, c) -> catalogoFijo("TipoProveedor", "Tipo", "ID", c));
        r.add("select_tipo_empresa", (p, c) -> catalogoFijo("TipoEmpresa", "Tipo_Empresa", "ID", c));
        r.add("select_residencia", (p, c) -> catalogoFijo("Residencia", "Residencia", "Clave", c));
        r.add("select_formap", (p, c) -> catalogoFijo("FormaPago", "FormaP", "Clave", c));
        r.add("MaximoProductos", this::maximoProductos);
        r.add("Select_Productos_Paquetes", this::productosPaquetes);
        r.add("inhabilitar_productos", (p, c) -> activoProducto(0, p, c));
        r.add("habilitar_productos", (p, c) -> activoProducto(1, p, c));
        r.add("ProductoById", this::productoPorId);
        r.add("CrearActualizarProducto", this::guardarProducto);
        r.add("select_unidad", (p, c) -> Json.obj("Unidad", Sql.filas(c,
                "SELECT Clave AS Campo, Descripcion FROM CatalogosRegistro WHERE Catalogo = 'Unidad' ORDER BY Clave")));
        r.add("select_producto_servicio", (p, c) -> Json.obj("SAT", Sql.filas(c,
                "SELECT Clave, Descripcion FROM CatalogosRegistro WHERE Catalogo = 'ProdServ' ORDER BY Clave")));
        r.add("ObtenerPrecio", (p, c) -> Sql.jsonBajo("Negocio", c,
                "SELECT PrecioCero AS Precio FROM Negocios WHERE BaseDatos = ?", p.get("BaseDatos")));
        // A product's picture is the stored file img/<BaseDatos>-<ID>.png (read back by GET)
        r.add("img/uploadimgand", (p, c) -> RegistroPaquetes.subirImagen("img/", p, c));
        r.add("img/deleteImage", (p, c) -> Json.obj("message", Sql.ejecutar(c,
                "DELETE FROM Archivos WHERE Ruta = ?", "img/" + p.get("nombre") + ".png") > 0
                ? "Imagen eliminada" : "No existe la imagen"));
        r.add("EntradaMercanciaVoley", this::entradaMercancia);
        r.add("entrada_mDetallesVolley", this::entradaDetalle);
        r.add("ObtenerProductosActualizarExcel", (p, c) -> Sql.jsonBajo("Respuesta", c, "SELECT ID AS Producto, Descripcion,"
                + " Precio1, Costo, Clasificacion, Cocina FROM Productos WHERE BaseDatos = ? AND Tipo = 1 ORDER BY ID", p.get("BaseDatos")));
        r.add("select_estado", (p, c) -> Json.obj("estado", 1, "Estado",
                Sql.filas(c, "SELECT ID, Nombre AS Descripcion FROM Estados ORDER BY ID")));
    }

    /** F basedatos -> {"gastos":[{Gasto,Descripcion}]}. */
    Object tiposGastos(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("gastos", c,
                "SELECT Gasto, Descripcion FROM TiposGastos WHERE BaseDatos = ? ORDER BY Gasto",
                p.get("basedatos"));
    }

    /** F gasto ("0" adds), descripcion, basedatos -> {"gastos":[{Mensaje}]}. */
    Object guardarTipoGasto(Peticion p, Connection c) throws Exception {
        String mensaje;
        if ("0".equals(p.get("gasto", "0"))) {
            Sql.insertar(c, "INSERT INTO TiposGastos (BaseDatos, Descripcion) VALUES (?, ?)",
                    p.get("basedatos"), p.get("descripcion"));
            mensaje = "Tipo de gasto agregado";
        } else {
            Sql.ejecutar(c, "UPDATE TiposGastos SET Descripcion = ? WHERE Gasto = ? AND BaseDatos = ?",
                    p.get("descripcion"), p.entero("gasto", 0), p.get("basedatos"));
            mensaje = "Tipo de gasto modificado";
        }
        return Json.obj("gastos", Json.arr(Json.obj("Mensaje", mensaje)));
    }

    /** F id ("0" adds), modificacion, abreviatura, activo, basedatos -> {"Mensaje":[{Mensaje}]}. */
    Object guardarModificacion(Peticion p, Connection c) throws Exception {
        String mensaje;
        if (p.entero("id", 0) == 0) {
            Sql.insertar(c, "INSERT INTO Modificaciones (BaseDatos, Modificacion, Abreviatura, Activo)"
                            + " VALUES (?, ?, ?, ?)",
                    p.get("basedatos"), p.get("modificacion"), p.get("abreviatura"), p.entero("activo", 1));
            mensaje = "Modificador agregado";
        } else {
            Sql.ejecutar(c, "UPDATE Modificaciones SET Modificacion = ?, Abreviatura = ?, Activo = ?"
                            + " WHERE ID = ? AND BaseDatos = ?",
                    p.get("modificacion"), p.get("abreviatura"), p.entero("activo", 1),
                    p.entero("id", 0), p.get("basedatos"));
            mensaje = "Modificador actualizado";
        }
        return Json.obj("Mensaje", Json.arr(Json.obj("Mensaje", mensaje)));
    }

    /** J Descripcion, basedatos -> {"busqueda":[{ID,Descripcion,Creo}]}, or {"busqueda":null} when none match. */
    Object buscarAlmacenes(Peticion p, Connection c) throws Exception {
        return busqueda(Sql.filas(c, "SELECT ID, Descripcion, Creo FROM Almacenes"
                        + " WHERE BaseDatos = ? AND Descripcion LIKE ? ORDER BY ID",
                p.get("basedatos"), "%" + p.get("Descripcion", "") + "%"));
    }

    /** J Almacen ("0" adds), Descripcion, Usuario, basedatos -> {"insertar":[every warehouse]}. */
    Object guardarAlmacen(Peticion p, Connection c) throws Exception {
        if (Sql.entero(p.get("Almacen"), 0) == 0) {
            Sql.insertar(c, "INSERT INTO Almacenes (BaseDatos, Descripcion, Creo) VALUES (?, ?, ?)",
                    p.get("basedatos"), p.get("Descripcion"), p.get("Usuario"));
        } else {
            Sql.ejecutar(c, "UPDATE Almacenes SET Descripcion = ? WHERE ID = ? AND BaseDatos = ?",
                    p.get("Descripcion"), Sql.entero(p.get("Almacen"), 0), p.get("basedatos"));
        }
        return Sql.jsonBajo("insertar", c,
                "SELECT ID, Descripcion, Creo FROM Almacenes WHERE BaseDatos = ? ORDER BY ID", p.get("basedatos"));
    }

    /** Classifications or brands of one state (Modo 1 enabled, 0 disabled) -> {"insertar":[{ID,Descripcion,Usuario}]}. */
    Object catalogo(String tabla, String basedatos, String modo, Connection c) throws Exception {
        return Sql.jsonBajo("insertar", c, "SELECT ID, Descripcion, Usuario FROM " + tabla
                + " WHERE BaseDatos = ? AND Activo = ? ORDER BY ID", basedatos, Sql.entero(modo, 1));
    }

    /** opc, Descripcion, modo, basedatos -> {"busqueda":[{ID,Descripcion,Usuario}]}, or {"busqueda":null} when none match. */
    Object buscar(String tabla, Peticion p, Connection c) throws Exception {
        return busqueda(Sql.filas(c, "SELECT ID, Descripcion, Usuario FROM " + tabla
                        + " WHERE BaseDatos = ? AND Activo = ? AND Descripcion LIKE ? ORDER BY ID",
                p.get("basedatos"), Sql.entero(p.get("modo"), 1), "%" + p.get("Descripcion", "") + "%"));
    }

    private static Object busqueda(java.util.List<java.util.Map<String, Object>> filas) {
        return Json.obj("busqueda", filas.isEmpty() ? null : filas);
    }

    /**
     * Insertar_*: id "0" adds Descripcion, another id renames it; Inhabilitar_*: sets its Modo.
     * -> {"insertar":[{ID,Descripcion,Usuario,Modo}]}, every row of both states.
     */
    Object guardar(String tabla, String id, Peticion p, Connection c) throws Exception {
        int clave = Sql.entero(id, 0);
        if (p.tiene("Modo")) {
            Sql.ejecutar(c, "UPDATE " + tabla + " SET Activo = ? WHERE ID = ? AND BaseDatos = ?",
                    Sql.entero(p.get("Modo"), 1), clave, p.get("basedatos"));
        } else if (clave == 0) {
            Sql.insertar(c, "INSERT INTO " + tabla + " (BaseDatos, Descripcion, Usuario) VALUES (?, ?, ?)",
                    p.get("basedatos"), p.get("Descripcion"), p.get("Usuario"));
        } else {
            Sql.ejecutar(c, "UPDATE " + tabla + " SET Descripcion = ? WHERE ID = ? AND BaseDatos = ?",
                    p.get("Descripcion"), clave, p.get("basedatos"));
        }
        return Sql.jsonBajo("insertar", c, "SELECT ID, Descripcion, Usuario, Activo AS Modo FROM " + tabla
                + " WHERE BaseDatos = ? ORDER BY ID", p.get("basedatos"));
    }

    private static final String PERSONAL = "SELECT PersonaID, Nombre, Genero, SueldoBase, Puesto, Telefono,"
            + " Direccion, FechaNacimiento FROM Personal";

    /** F BaseDatos -> {"Personal":[{PersonaID,Nombre,Genero,SueldoBase,Puesto,Telefono,Direccion,FechaNacimiento}]}. */
    Object personal(Peticion p, Connection c, String comparacion) throws Exception {
        return Sql.jsonBajo("Personal", c, PERSONAL + " WHERE BaseDatos = ? AND Estado " + comparacion
                + " '0' ORDER BY Nombre", p.get("BaseDatos"));
    }

    /** F PersonaID, Nombre, Genero, SueldoBase, Puesto, Telefono, Direccion, BaseDatos, Estado, FechaNacimiento -> {"personal":[{Resultado}]}. */
    Object creaPersonal(Peticion p, Connection c) throws Exception {
        String resultado;
        if (Sql.fila(c, "SELECT 1 FROM Personal WHERE BaseDatos = ? AND PersonaID = ?",
                p.get("BaseDatos"), p.get("PersonaID", "")) != null) {
            resultado = "Usuario Existente";
        } else {
            String id = p.get("PersonaID", "");
            if (id.isEmpty()) {
                id = String.valueOf(Sql.valor(c, "SELECT COUNT(*) + 1 FROM Personal WHERE BaseDatos = ?", p.get("BaseDatos")));
            }
            String estado = p.get("Estado", "");
            Sql.ejecutar(c, "INSERT INTO Personal (BaseDatos, PersonaID, Nombre, Genero, SueldoBase, Puesto, Telefono,"
                            + " Direccion, FechaNacimiento, Estado) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    p.get("BaseDatos"), id, p.get("Nombre"), p.get("Genero"), decimal(p.get("SueldoBase")),
                    p.get("Puesto"), p.get("Telefono"), p.get("Direccion"), fecha(p.get("FechaNacimiento")),
                    estado.isEmpty() ? "1" : estado);
            resultado = "Personal Agregado";
        }
        return Json.obj("personal", Json.arr(Json.obj("Resultado", resultado)));
    }

    /** F the crea_personal fields minus Estado: updates the row -> {"Personal":[{Resultado}]}. */
    Object datosPersonal(Peticion p, Connection c) throws Exception {
        int n = Sql.ejecutar(c, "UPDATE Personal SET Nombre = ?, Genero = ?, SueldoBase = ?, Puesto = ?, Telefono = ?,"
                        + " Direccion = ?, FechaNacimiento = ? WHERE BaseDatos = ? AND PersonaID = ?",
                p.get("Nombre"), p.get("Genero"), decimal(p.get("SueldoBase")), p.get("Puesto"), p.get("Telefono"),
                p.get("Direccion"), fecha(p.get("FechaNacimiento")), p.get("BaseDatos"), p.get("PersonaID"));
        return Json.obj("Personal", Json.arr(Json.obj("Resultado", n > 0 ? "OK" : "No existe")));
    }

    /** F PersonaID, basedatos -> {"Personal":[{Resultado}]}. */
    Object estadoPersonal(Peticion p, Connection c, String estado) throws Exception {
        int n = Sql.ejecutar(c, "UPDATE Personal SET Estado = ? WHERE BaseDatos = ? AND PersonaID = ?",
                estado, p.get("basedatos"), p.get("PersonaID"));
        return Json.obj("Personal", Json.arr(Json.obj("Resultado", n > 0 ? "OK" : "No existe")));
    }

    /** A date as the app sends it: yyyyMMdd (date picker) or yyyy-MM-dd; empty is null. */
    static LocalDate fecha(String s) {
        if (s == null || s.isBlank()) return null;
        s = s.trim();
        return s.contains("-") ? LocalDate.parse(s.substring(0, 10)) : LocalDate.parse(s, DateTimeFormatter.BASIC_ISO_DATE);
    }

    /** A number as typed (thousands commas dropped); empty is null. */
    static java.math.BigDecimal decimal(String s) {
        if (s == null || s.isBlank()) return null;
        return new java.math.BigDecimal(s.replace(",", "").trim());
    }

    /** G basedatos -> {"estado":1, clave:[{id,nombre,Telefono,Ciudad,RFC,Alias}]} of one state. */
    Object lista(String tabla, String clave, String id, String nombre, int activo, Peticion p, Connection c) throws Exception {
        return Json.obj("estado", 1, clave, Sql.filas(c, "SELECT Empresa AS " + id + ", Nombre AS " + nombre
                + ", Telefono, Fis_Municipio AS Ciudad, RFC, Alias FROM " + tabla
                + " WHERE BaseDatos = ? AND Activo = ? ORDER BY Nombre", p.get("basedatos"), activo));
    }

    /** G Empresa (text typed in the search), basedatos -> {"Empresa":[{ID,Nombre,Telefono,Ciudad,RFC,Alias}]}. */
    Object buscarProveedores(int activo, Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Empresa", c, "SELECT Empresa AS ID, Nombre, Telefono, Fis_Municipio AS Ciudad, RFC, Alias"
                        + " FROM Proveedores WHERE BaseDatos = ? AND Activo = ? AND (Nombre LIKE ? OR Alias LIKE ?) ORDER BY Nombre",
                p.get("basedatos"), activo, "%" + p.get("Empresa", "") + "%", "%" + p.get("Empresa", "") + "%");
    }

    /** G Empresa (its ID; the app sends no basedatos) -> {clave:[{Resultado}]}. */
    Object activo(String tabla, String clave, int activo, Peticion p, Connection c) throws Exception {
        int n = Sql.ejecutar(c, "UPDATE " + tabla + " SET Activo = ? WHERE Empresa = ?", activo, Sql.entero(p.get("Empresa"), 0));
        String resultado = n == 0 ? "No existe" : activo == 1 ? "Habilitado correctamente" : "Dado de baja correctamente";
        return Json.obj(clave, Json.arr(Json.obj("Resultado", resultado)));
    }

    private static final String[] CAMPOS_PROVEEDOR = {"Tipo", "RFC", "Alias", "Activo", "Representante", "Telefono",
            "Tipo_Empresa", "Correo", "Fis_Calle", "Fis_NoExterior", "Fis_NoInterior", "Fis_Colonia", "Fis_CodigoPostal",
            "Fis_Localidad", "Fis_Municipio", "Fis_Estado", "Fis_Pais", "Creo", "Nombre", "Entre_Calles", "Referencia",
            "Cuenta_Pago", "ResidenciaFiscal", "NumRegIdTrib", "Forma_Pago"};

    /** A fixed list -> {"estado":1, clave:[{ID or Clave, Descripcion}]}. */
    Object catalogoFijo(String catalogo, String clave, String columna, Connection c) throws Exception {
        return Json.obj("estado", 1, clave, Sql.filas(c, "SELECT Clave AS " + columna + ", Descripcion"
                + " FROM CatalogosRegistro WHERE Catalogo = ? ORDER BY Clave", catalogo));
    }

    private static final String[] CAMPOS_CLIENTE = {"Tipo", "RFC", "Alias", "Activo", "Representante", "Telefono",
            "Observaciones", "Instrucciones", "Dias", "Credito", "Tipo_Empresa", "Correo", "Fis_Calle", "Fis_NoExterior",
            "Fis_NoInterior", "Fis_Colonia", "Fis_CodigoPostal", "Fis_Localidad", "Fis_Municipio", "Fis_Estado",
            "Fis_Pais", "Creo", "Saldo", "Nombre", "Monedero", "Saldo_Monedero", "Entre_Calles", "Referencia",
            "Cuenta_Pago", "ResidenciaFiscal", "NumRegIdTrib", "Forma_Pago", "codigoBarras"};

    /** G Empresa, basedatos -> {"Empresa":[{ID + the fields}]}: one client or supplier (tabla). */
    Object empresaPorId(String tabla, String[] campos, Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Empresa", c, "SELECT Empresa AS ID, " + String.join(", ", campos)
                + " FROM " + tabla + " WHERE Empresa = ? AND BaseDatos = ?", Sql.entero(p.get("Empresa"), 0), p.get("basedatos"));
    }

    /** J Empresa ("0" adds) + the fields + basedatos -> {"cliente":[{Resultado}]}: saves a client or supplier. */
    Object guardarEmpresa(String tabla, String[] campos, String nombre, Peticion p, Connection c) throws Exception {
        Object[] valores = new Object[campos.length + 2];
        for (int i = 0; i < campos.length; i++) valores[i] = p.get(campos[i]);
        valores[3] = Sql.entero(p.get("Activo"), 1);
        int id = Sql.entero(p.get("Empresa"), 0);
        if (id == 0) {
            valores[campos.length] = p.get("basedatos");
            Sql.insertar(c, "INSERT INTO " + tabla + " (" + String.join(", ", campos) + ", BaseDatos) VALUES ("
                    + "?, ".repeat(campos.length) + "?)", java.util.Arrays.copyOf(valores, campos.length + 1));
            return Json.obj("cliente", Json.arr(Json.obj("Resultado", nombre + " guardado correctamente")));
        }
        valores[campos.length] = id;
        valores[campos.length + 1] = p.get("basedatos");
        Sql.ejecutar(c, "UPDATE " + tabla + " SET " + String.join(" = ?, ", campos)
                + " = ? WHERE Empresa = ? AND BaseDatos = ?", valores);
        return Json.obj("cliente", Json.arr(Json.obj("Resultado", nombre + " actualizado correctamente")));
    }

    /** F usuario, basedatos -> {Productos:[{Mensaje}]}: how many products the business has. */
    Object maximoProductos(Peticion p, Connection c) throws Exception {
        Object n = Sql.valor(c, "SELECT COUNT(*) FROM Productos WHERE BaseDatos = ?", p.get("basedatos"));
        return Json.obj("Productos", Json.arr(Json.obj("Mensaje", "Productos registrados: " + n)));
    }

    /** F basedatos, activo -> [{ID,Descripcion,Existencia,Precio,Detalles,Clasificacion,Tipo,Cocina}]. */
    Object productosPaquetes(Peticion p, Connection c) throws Exception {
        return Sql.jsonArray(c, "SELECT p.ID, p.Descripcion, p.Existencia, p.Precio1 AS Precio, p.Observaciones AS Detalles,"
                + " COALESCE(cl.Descripcion, '') AS Clasificacion, p.Tipo, COALESCE(co.Descripcion, '') AS Cocina"
                + " FROM Productos p LEFT JOIN Clasificaciones cl ON cl.ID = p.Clasificacion"
                + " LEFT JOIN Cocinas co ON co.Cocina = p.Cocina"
                + " WHERE p.BaseDatos = ? AND p.Activo = ? ORDER BY p.Descripcion",
                p.get("basedatos"), p.entero("activo", 1));
    }

    /** G Producto -> {Resultado}: the app sends only the product's number. */
    Object activoProducto(int activo, Peticion p, Connection c) throws Exception {
        int n = Sql.ejecutar(c, "UPDATE Productos SET Activo = ? WHERE ID = ?", activo, p.entero("Producto", 0));
        return Json.obj("Resultado", n);
    }

    /** F Producto, basedatos -> {Producto:[{the saved fields}]}. */
    Object productoPorId(Peticion p, Connection c) throws Exception {
        String sql = "SELECT ID, Codigo, Modelo, Descripcion, Costo, IEPS, IVA, Precio1, Precio2,"
                + " Precio3, Precio4, Existencia, Minimo, ClaveProdServ, Unidad, ClaveUnidad, Clasificacion, Marca,"
                + " Proveedor, Activo, Moneda, MonedaManual, CostoMoneda, Modelo_Interno, Inventariar, Cocina, Publicar,"
                + " PrecioWeb, Observaciones, inhaWeb, bufete, Ingredientes, ObjetoImp, Precio5, Precio6"
                + " FROM Productos WHERE ID = ? AND BaseDatos = ?";
        java.util.List<java.util.Map<String, Object>> filas = Sql.filas(c, sql, p.entero("Producto", 0), p.get("basedatos"));
        if (filas.isEmpty()) {
            // A new product (id "0"): the screen fills its tabs from one row of the table's defaults.
            java.util.Map<String, Object> nuevo = new java.util.LinkedHashMap<>();
            for (String k : sql.substring(7, sql.indexOf(" FROM")).split(",\\s*")) nuevo.put(k, k.matches(TEXTO_PRODUCTO) ? "" : "0");
            nuevo.put("Activo", "1");
            nuevo.put("Moneda", "90");
            nuevo.put("PrecioWeb", "1");
            nuevo.put("ObjetoImp", "2");
            nuevo.put("ID", "0");
            filas.add(nuevo);
        }
        return Json.obj("Producto", filas);
    }

    private static final String[] CAMPOS_PRODUCTO = {"Codigo", "Modelo", "Descripcion", "Costo", "IEPS", "IVA",
            "Precio1", "Precio2", "Precio3", "Precio4", "Precio5", "Precio6", "Existencia", "Minimo", "ClaveProdServ",
            "Unidad", "ClaveUnidad", "Clasificacion", "Marca", "Proveedor", "Activo", "Moneda", "MonedaManual",
            "CostoMoneda", "Modelo_Interno", "Cocina", "Publicar", "PrecioWeb", "Observaciones", "inhaWeb", "bufete",
            "Ingredientes", "ObjetoImp", "Usuario"};

    private static final String TEXTO_PRODUCTO = "Codigo|Modelo|Descripcion|ClaveProdServ|Unidad|ClaveUnidad|Moneda|"
            + "MonedaManual|CostoMoneda|Modelo_Interno|Observaciones|ObjetoImp|Usuario";

    /** F id ("0" creates) and the product's fields -> {insertar:[{Resultado,Producto}]}. */
    Object guardarProducto(Peticion p, Connection c) throws Exception {
        java.util.List<Object> valores = new java.util.ArrayList<>();
        for (String campo : CAMPOS_PRODUCTO) {
            String clave = campo.equals("Cocina") ? "cocina" : campo.equals("inhaWeb") ? "inhaweb"
                    : campo.equals("Ingredientes") ? "ingredientes" : campo;
            String v = p.get(clave, "");
            valores.add(v.isEmpty() && !campo.matches(TEXTO_PRODUCTO) ? "0" : v);
        }
        String id = p.get("id", "0");
        String basedatos = p.get("basedatos");
        String resultado;
        if ("0".equals(id)) {
            valores.add(basedatos);
            id = String.valueOf(Sql.insertar(c, "INSERT INTO Productos (" + String.join(", ", CAMPOS_PRODUCTO)
                    + ", BaseDatos, Tipo) VALUES (" + "?, ".repeat(CAMPOS_PRODUCTO.length) + "?, 1)", valores.toArray()));
            resultado = "Producto y/o Servicio creado correctamente";
        } else {
            valores.add(Integer.parseInt(id));
            valores.add(basedatos);
            Sql.ejecutar(c, "UPDATE Productos SET " + String.join(" = ?, ", CAMPOS_PRODUCTO)
                    + " = ? WHERE ID = ? AND BaseDatos = ?", valores.toArray());
            resultado = "Producto y/o Servicio actualizado correctamente";
        }
        Sql.ejecutar(c, "UPDATE Productos SET Precio = Precio1 WHERE ID = ?", Integer.parseInt(id));
        return Json.obj("insertar", Json.arr(Json.obj("Resultado", resultado, "Producto", id)));
    }

    /** F Movimiento, Usuario, Observaciones, Proveedor, Importe, Almacen, basedatos -> {entrada:[{ID}]}. */
    Object entradaMercancia(Peticion p, Connection c) throws Exception {
        long id = Sql.insertar(c, "INSERT INTO EntradasMercancia (BaseDatos, Usuario, Observaciones, Proveedor, Importe, Almacen)"
                + " VALUES (?, ?, ?, ?, ?, ?)", p.get("basedatos"), p.get("Usuario", ""), p.get("Observaciones", ""),
                p.entero("Proveedor", 0), Inventario.numero(p.get("Importe")), p.entero("Almacen", 0));
        return Json.obj("entrada", Json.arr(Json.obj("ID", id)));
    }

    /** F Movimiento, Producto, Importe, Cantidad, basedatos -> {edetalle:[{Mensaje "200"}]}; stock goes up. */
    Object entradaDetalle(Peticion p, Connection c) throws Exception {
        java.math.BigDecimal cantidad = Inventario.numero(p.get("Cantidad"));
        Sql.ejecutar(c, "INSERT INTO EntradasMercanciaDetalle (Movimiento, Producto, Importe, Cantidad) VALUES (?, ?, ?, ?)",
                p.entero("Movimiento", 0), p.entero("Producto", 0), Inventario.numero(p.get("Importe")), cantidad);
        Sql.ejecutar(c, "UPDATE Productos SET Existencia = Existencia + ? WHERE ID = ?", cantidad, p.entero("Producto", 0));
        return Json.obj("edetalle", Json.arr(Json.obj("Mensaje", "200")));
    }
}
