/*
 * Stand-in of the app's PHP back end: section "Mi negocio" and "Mi pagina web" - sub-accounts,
 * ticket e-mail account, company data, business settings, web page hours, links and address
 * (ApartadoMiNegocio, ApartadoMiPaginaWeb).
 * Tables: Permisos, UsuariosSecundarios, ... (schema.sql, heading "Configurar restaurante, Mi negocio").
 */
package standin;

import java.sql.Connection;
import java.util.Map;

public final class MiNegocio implements Seccion {

    /** Sub-accounts a business may link (MaximoSubcuentasVolley). */
    static final int MAX_SUBCUENTAS = 20;

    @Override
    public void registrar(Rutas r) {
        r.add("get_permisos", (p, c) -> Sql.jsonBajo("Permisos", c, "SELECT ID, Nombre FROM Permisos ORDER BY ID"));
        r.add("Cuentas", (p, c) -> Sql.jsonBajo("Resultado", c, "SELECT ID, NombreUsuario AS NombreUs"
                + " FROM UsuariosSecundarios WHERE BD_Empresa = '0' AND Activo = 1 ORDER BY NombreUsuario"));
        r.add("EnviarVinculacion", this::enviarVinculacion);
        r.add("BuscarVinculadosVolley", (p, c) -> Sql.jsonBajo("Aceptar", c, "SELECT u.ID, u.NombreUsuario AS NombreUs,"
                + " COALESCE(pe.Nombre, '') AS Permiso, CAST(u.Vinculado AS VARCHAR) AS Vinculado FROM UsuariosSecundarios u"
                + " LEFT JOIN Permisos pe ON pe.ID = u.Permisos WHERE u.BD_Empresa = ? ORDER BY u.ID", p.get("basedatos")));
        r.add("MaximoSubcuentasVolley", this::maximoSubcuentas);
        r.add("AceptarVinculacionVolley", this::aceptarVinculacion);
        r.add("Obtener_Horarios", (p, c) -> Sql.jsonBajo("Horarios", c, "SELECT id, idDia, Estado, Activo, inicio, final,"
                + " inicio2, final2, BaseDatos FROM HorariosWeb WHERE BaseDatos = ? ORDER BY idDia", p.get("basedatos")));
        r.add("Insertar_Horario_Dia_Individual", this::insertarHorario);
        r.add("Cambiar_Estado_Horarios", (p, c) -> {
            Sql.ejecutar(c, "UPDATE HorariosWeb SET Estado = ? WHERE BaseDatos = ?", Sql.entero(p.get("estado"), 1), p.get("basedatos"));
            return mensaje("Horarios", "Estado actualizado");
        });
        r.add("ObtenerRedesSociales", (p, c) -> Sql.jsonBajo("RedesSociales", c, "SELECT id, RedSocial, Link, Activo"
                + " FROM RedesSociales WHERE BaseDatos = ? ORDER BY RedSocial", p.get("basedatos")));
        r.add("Insertar_Red_Social", this::insertarRedSocial);
        r.add("Estado_Red_Social", (p, c) -> {
            Sql.ejecutar(c, "UPDATE RedesSociales SET Activo = ? WHERE id = ?", Sql.entero(p.get("activo"), 0), Sql.entero(p.get("id"), 0));
            return mensaje("RedesSociales", "Estado actualizado");
        });
        r.add("Obtener_Mi_Ubicacion", (p, c) -> Sql.jsonBajo("Ubicacion", c, "SELECT id, Calle, Numero, Colonia, idCiudad,"
                + " idEstado, CP, Telefono, Link, Activo FROM UbicacionWeb WHERE BaseDatos = ?", p.get("basedatos")));
        r.add("Insertar_Mi_Ubicacion", this::insertarUbicacion);
        r.add("Estado_Mi_Ubicacion", (p, c) -> {
            Sql.ejecutar(c, "UPDATE UbicacionWeb SET Activo = ? WHERE id = ?", Sql.entero(p.get("activo"), 0), Sql.entero(p.get("id"), 0));
            return mensaje("Ubicacion", "Estado actualizado");
        });
        r.add("buscarcorreostikets", this::buscarCorreo);
        r.add("AjustesNegocios28", this::guardarAjustes);
        r.add("seleccionar_empresa_id", this::empresa);
        r.add("datos_empresas_completos", this::guardarEmpresa);
        r.add("NombreNegocio", (p, c) -> Sql.jsonBajo("Empresa", c, "SELECT NombreNegocio FROM Negocios WHERE BaseDatos = ?",
                p.get("basedatos")));
        r.add("buscarIdsCiudad", (p, c) -> Sql.jsonBajo("ids", c, "SELECT CAST(e.ID AS VARCHAR) AS Estado,"
                + " CAST(e.ID_Pais AS VARCHAR) AS Pais FROM Ciudades ci JOIN Estados e ON e.ID = ci.ID_Estado WHERE ci.ID = ?",
                Sql.entero(p.get("ciudad"), 0)));
        r.add("correos_nuevos", (p, c) -> guardarCorreo(p, c));
        r.add("correostikets", (p, c) -> guardarCorreo(p, c));
    }

    static Object mensaje(String clave, String texto) {
        return ConfigurarRestaurante.mensaje(clave, texto);
    }

    /** JSON {ID, BaseDatos, Permiso}: invites an account to the business, or changes its role there. */
    Object enviarVinculacion(Peticion p, Connection c) throws Exception {
        int id = Sql.entero(p.get("ID"), 0);
        String bd = p.get("BaseDatos", "");
        Map<String, Object> cuenta = Sql.fila(c, "SELECT BD_Empresa FROM UsuariosSecundarios WHERE ID = ?", id);
        if (cuenta == null) {
            return mensaje("Enviar", "La cuenta no existe");
        }
        if (bd.equals(cuenta.get("BD_Empresa"))) {
            Sql.ejecutar(c, "UPDATE UsuariosSecundarios SET Permisos = ? WHERE ID = ?", Sql.entero(p.get("Permiso"), 0), id);
            return mensaje("Enviar", "Permiso actualizado");
        }
        if (!"0".equals(cuenta.get("BD_Empresa"))) {
            return mensaje("Enviar", "La cuenta ya esta vinculada a otro negocio");
        }
        Sql.ejecutar(c, "UPDATE UsuariosSecundarios SET BD_Empresa = ?, Permisos = ?, Vinculado = 0 WHERE ID = ?",
                bd, Sql.entero(p.get("Permiso"), 0), id);
        return mensaje("Enviar", "Solicitud de vinculacion enviada");
    }

    Object maximoSubcuentas(Peticion p, Connection c) throws Exception {
        String bd = p.get("basedatos");
        if (Sql.valor(c, "SELECT 1 FROM Usuarios WHERE NombreUsuario = ? AND BaseDatos = ?", p.get("usuario"), bd) == null) {
            return mensaje("Aceptar", "No es due\u00f1o del negocio");
        }
        int hay = ((Number) Sql.valor(c, "SELECT COUNT(*) FROM UsuariosSecundarios WHERE BD_Empresa = ?", bd)).intValue();
        return mensaje("Aceptar", hay >= MAX_SUBCUENTAS ? "No puede a\u00f1adir mas subcuentas"
                : "Puede a\u00f1adir " + (MAX_SUBCUENTAS - hay) + " subcuentas mas");
    }

    /** Vinculacion "Aceptar" links the account named NombreUs; "Rechazar" unlinks it. */
    Object aceptarVinculacion(Peticion p, Connection c) throws Exception {
        String nombre = p.get("NombreUs", "");
        if ("Rechazar".equals(p.get("Vinculacion"))) {
            Sql.ejecutar(c, "UPDATE UsuariosSecundarios SET BD_Empresa = '0', Vinculado = 0, Permisos = 0, Cocina = 0"
                    + " WHERE NombreUsuario = ?", nombre);
            return mensaje("Aceptar", "Has rechazado la vinculacion");
        }
        Sql.ejecutar(c, "UPDATE UsuariosSecundarios SET Vinculado = 1 WHERE NombreUsuario = ?", nombre);
        return mensaje("Aceptar", "Has aceptado la vinculacion");
    }

    /** JSON {basedatos} -> {Existente:[{Mensaje:"si"|"no",Correo,Password}]}: the ticket sender account. */
    Object buscarCorreo(Peticion p, Connection c) throws Exception {
        Map<String, Object> f = Sql.fila(c, "SELECT Correo, Password FROM CorreosTickets WHERE BaseDatos = ?", p.get("basedatos"));
        return Json.obj("Existente", Json.arr(f == null ? Json.obj("Mensaje", "no", "Correo", "", "Password", "")
                : Json.obj("Mensaje", "si", "Correo", f.get("Correo"), "Password", f.get("Password"))));
    }

    /** JSON {correo, contrase&ntilde;a, basedatos} (+ idCorreo): keeps the business's one ticket account. */
    Object guardarCorreo(Peticion p, Connection c) throws Exception {
        String bd = p.get("basedatos");
        Object[] v = {p.get("correo", ""), p.get("contrase\u00f1a", ""), bd};
        if (Sql.ejecutar(c, "UPDATE CorreosTickets SET Correo = ?, Password = ? WHERE BaseDatos = ?", v) == 0) {
            Sql.insertar(c, "INSERT INTO CorreosTickets (Correo, Password, BaseDatos) VALUES (?, ?, ?)", v);
        }
        return Json.obj("existe", Json.arr(Json.obj("Existe", "Registrado exitosamente")));
    }

    /** One day of the web page's opening hours: id 0 adds the day, any other id updates it. */
    Object insertarHorario(Peticion p, Connection c) throws Exception {
        Object[] v = {Sql.entero(p.get("dia"), 0), Sql.entero(p.get("estado"), 1), Sql.entero(p.get("activo"), 0),
                p.get("horario_inicio", ""), p.get("horario_final", ""), p.get("horario_inicio2", ""), p.get("horario_final2", "")};
        String bd = p.get("base_de_datos");
        int id = Sql.entero(p.get("id"), 0);
        if (id == 0) {
            id = ((Number) Sql.valor(c, "SELECT COALESCE(MAX(id), 0) FROM HorariosWeb WHERE BaseDatos = ? AND idDia = ?", bd, v[0])).intValue();
        }
        if (id == 0) {
            Sql.insertar(c, "INSERT INTO HorariosWeb (idDia, Estado, Activo, inicio, final, inicio2, final2, BaseDatos)"
                    + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", v[0], v[1], v[2], v[3], v[4], v[5], v[6], bd);
            return mensaje("Horarios", "Horario registrado");
        }
        Sql.ejecutar(c, "UPDATE HorariosWeb SET idDia = ?, Estado = ?, Activo = ?, inicio = ?, final = ?, inicio2 = ?,"
                + " final2 = ? WHERE id = ? AND BaseDatos = ?", v[0], v[1], v[2], v[3], v[4], v[5], v[6], id, bd);
        return mensaje("Horarios", "Horario actualizado");
    }

    /** id 0 adds the link of one network (1 Facebook ... 7 WhatsApp message), any other id updates it. */
    Object insertarRedSocial(Peticion p, Connection c) throws Exception {
        int id = Sql.entero(p.get("id"), 0);
        if (id == 0) {
            Sql.insertar(c, "INSERT INTO RedesSociales (RedSocial, Link, Activo, BaseDatos) VALUES (?, ?, 1, ?)",
                    Sql.entero(p.get("redsocial"), 0), p.get("link", ""), p.get("basedatos"));
            return mensaje("RedesSociales", "Registrado correctamente");
        }
        Sql.ejecutar(c, "UPDATE RedesSociales SET Link = ? WHERE id = ?", p.get("link", ""), id);
        return mensaje("RedesSociales", "Actualizado correctamente");
    }

    /** The business's one address on its web page: id 0 adds it, any other id updates it. */
    Object insertarUbicacion(Peticion p, Connection c) throws Exception {
        int id = Sql.entero(p.get("id"), 0);
        Object[] v = {p.get("calle", ""), p.get("numero", ""), p.get("colonia", ""), Sql.entero(p.get("ciudad"), 0),
                Sql.entero(p.get("estado"), 0), p.get("cp", ""), p.get("telefono", ""), p.get("link", ""), Sql.entero(p.get("activo"), 1)};
        if (id == 0) {
            Sql.insertar(c, "INSERT INTO UbicacionWeb (Calle, Numero, Colonia, idCiudad, idEstado, CP, Telefono, Link, Activo,"
                    + " BaseDatos) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], p.get("basedatos"));
            return mensaje("Ubicacion", "Registrado correctamente");
        }
        Sql.ejecutar(c, "UPDATE UbicacionWeb SET Calle = ?, Numero = ?, Colonia = ?, idCiudad = ?, idEstado = ?, CP = ?,"
                + " Telefono = ?, Link = ?, Activo = ? WHERE id = ?", v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], id);
        return mensaje("Ubicacion", "Actualizado correctamente");
    }

    /** The columns of Empresas, which are also the keys the app sends and reads. */
    static final String[] EMPRESA = {"Sucursal", "Matriz", "Actual", "RazonSocial", "Representante", "Alias", "Clave_Fiel", "Tipo_Empresa", "Representante_RFC", "Usuario_PAC", "Clave_PAC", "Serie", "RFC", "Folio_inicial", "RegimenFiscal", "Ciudad", "CodigoPostal", "Telefono", "Fax", "Domicilio", "Pais", "Calle", "Numero_Exterior", "Numero_Interior", "Colonia", "Deleg_Munic", "Activo", "Observaciones", "Usuario", "Clave", "Archivo_Cer", "Archivo_Key", "Carpeta_Facturas", "Regimen_Fiscal"};

    /**
     * GET Empresa (BaseDatos) -> {Empresas:[row]}. A business with no saved data gets one row with
     * ID "" (a new record for the app) and city "0" (none chosen yet).
     */
    Object empresa(Peticion p, Connection c) throws Exception {
        String bd = p.get("Empresa", "");
        java.util.List<Map<String, Object>> filas = Sql.filas(c, "SELECT * FROM Empresas WHERE BaseDatos = ?", bd);
        if (filas.isEmpty()) {
            Map<String, Object> fila = new java.util.LinkedHashMap<>();
            fila.put("ID", "");
            for (String k : EMPRESA) fila.put(k, "");
            fila.put("Ciudad", "0");
            fila.put("Activo", "1");
            fila.put("BaseDatos", bd);
            filas.add(fila);
        }
        return Json.obj("Empresas", filas);
    }

    /** JSON with the Empresas keys (FAX, Clave_FIEL as the app spells them); Empresa "0" = new -> {empresa:[{Resultado}]}. */
    Object guardarEmpresa(Peticion p, Connection c) throws Exception {
        String bd = p.get("BaseDatos", "");
        java.util.List<Object> v = new java.util.ArrayList<>();
        for (String k : EMPRESA) {
            String valor = p.get(k.equals("Fax") ? "FAX" : k.equals("Clave_Fiel") ? "Clave_FIEL" : k);
            v.add(valor == null ? "" : valor);
        }
        if (Sql.valor(c, "SELECT 1 FROM Empresas WHERE BaseDatos = ?", bd) == null) {
            Sql.insertar(c, "INSERT INTO Empresas (BaseDatos) VALUES (?)", bd);
        }
        v.add(bd);
        Sql.ejecutar(c, "UPDATE Empresas SET " + String.join(" = ?, ", EMPRESA) + " = ? WHERE BaseDatos = ?", v.toArray());
        return Json.obj("empresa", Json.arr(Json.obj("Resultado", "500")));
    }

    /** Text settings; every other key of AjustesNegocios28 is a number (empty = 0) or a time. */
    static final java.util.Set<String> TEXTOS = java.util.Set.of("ACC", "NombrePropina", "KeenonStore", "MercadoPagoToken", "LT_text", "OCMR");
    static final String[] AJUSTES = {"BMM", "PACC", "BloquearAdminCambios", "ACC", "CMR", "CCMO", "OMP", "BFT", "AOCMR", "OCMR",
            "TipoCorte", "PedirMontoDeclaradoCaja", "OG", "OC", "Propina", "NombrePropina", "IC", "Precio", "KeenonStore",
            "MercadoPagoToken", "CWF", "LT", "LT_text", "TurnoDeliver", "NuevoCrearComanda", "MedioMinutoCocina",
            "HabilitarCocinaParaCaja", "MeserosMoverComanda", "MaximoTurnoDeliver", "HorarioAutofactura",
            "HorarioInicioAutoFactura", "HorarioFinAutoFactura", "PermisoCajaFacturaGlobal", "DescuentoTotal", "DetallesProductoClick"};

    /** BaseDatos + the settings (BFT_default is the default buffet, id_buffet) -> {Negocio:[{Mensaje:"OK"}]}. */
    Object guardarAjustes(Peticion p, Connection c) throws Exception {
        java.util.List<Object> v = new java.util.ArrayList<>();
        StringBuilder sql = new StringBuilder("UPDATE AjustesNegocio SET id_buffet = ?");
        v.add(Sql.entero(p.get("BFT_default"), 0));
        for (String k : AJUSTES) {
            String valor = p.get(k, "").trim();
            if (k.startsWith("Horario") && !k.equals("HorarioAutofactura")) {
                v.add(java.sql.Time.valueOf((valor.isEmpty() ? "00:00" : valor) + ":00"));
            } else if (TEXTOS.contains(k)) {
                v.add(valor);
            } else {
                v.add(valor.isEmpty() ? 0 : new java.math.BigDecimal(valor).intValue());
            }
            sql.append(", ").append(k).append(" = ?");
        }
        v.add(p.get("BaseDatos"));
        Sql.ejecutar(c, sql.append(" WHERE BaseDatos = ?").toString(), v.toArray());
        return mensaje("Negocio", "OK");
    }
}
