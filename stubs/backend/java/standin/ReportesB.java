/*
 * Stand-in of the app's PHP back end: section "Reportes B" - payroll, expense and abono
 * receipts, the cash box dialogs (Utils/ClasesyAdaptadores/Dialogo) and their reports.
 * Tables: Nominas (schema.sql); reads Negocios, Usuarios, UsuariosSecundarios.
 */
package standin;

import java.sql.Connection;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class ReportesB implements Seccion {

    @Override
    public void registrar(Rutas r) {
        r.add("Obtener_Personal", this::obtenerPersonal);
        r.add("Registro_Nomina", this::registroNomina);
        r.add("Reporte_Nomina_Diario", this::nominaDiario);
        r.add("Reporte_Rango_Nomina", this::nominaRango);
        r.add("select_Usuario", this::usuarios);
        r.add("select_Usuario_subcuenta", this::subcuentas);
        r.add("obtener_tiposGastos", this::tiposGastos);
        r.add("Gastos", this::gasto);
        r.add("agregar_Fondos", this::fondo);
        r.add("Ventas_Retiros", this::retiro);
        r.add("ListaVentasGastos", this::listaGastos);
        r.add("ReimprimirGasto", this::reimprimirGasto);
        r.add("ReimprimirGasto2", this::reimprimirGasto);
        r.add("datos_empresas", this::datosEmpresa);
        r.add("Obtener_Datos_Empresas", this::datosEmpresa);
        r.add("DatosEmpresasVolley", this::datosEmpresa);
    }

    /** "yyyyMMdd HH:mm" (spaces around allowed) or "yyyyMMdd". */
    static LocalDateTime fechaApp(String s) {
        s = s.trim();
        if (s.length() == 8) {
            return LocalDate.parse(s, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay();
        }
        return LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyyMMdd HH:mm[:ss][.SSS]"));
    }

    /** BaseDatos -> {"nomina":[{Usuario, NombreUsuario}]}: the business's account and its linked staff. */
    Object obtenerPersonal(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("nomina", c, "SELECT CAST(ID AS VARCHAR) AS Usuario, NombreUsuario FROM Usuarios WHERE BaseDatos = ?"
                + " UNION ALL SELECT CAST(ID AS VARCHAR), NombreUsuario FROM UsuariosSecundarios"
                + " WHERE BD_Empresa = ? AND Vinculado = 1 AND Activo = 1", p.get("BaseDatos"), p.get("BaseDatos"));
    }

    /** Importe, Usuario, Observaciones, Personal, BaseDatos -> {"Nomina":[{ID, Mensaje}]}. */
    Object registroNomina(Peticion p, Connection c) throws Exception {
        long id = Sql.insertar(c, "INSERT INTO Nominas (BaseDatos, Personal, Importe, Observaciones, Usuario) VALUES (?, ?, ?, ?, ?)",
                p.get("BaseDatos"), p.get("Personal"), p.get("Importe"), p.get("Observaciones", ""), p.get("Usuario"));
        return Json.obj("Nomina", Json.arr(Json.obj("ID", id, "Mensaje", "Nomina registrada")));
    }

    private static final String NOMINAS = "SELECT Fecha, Personal, Importe, Observaciones FROM Nominas"
            + " WHERE BaseDatos = ? AND (? = '' OR Personal = ?) AND Fecha BETWEEN ? AND ? ORDER BY Fecha, ID";

    /** basedatos, personal ("" = everyone) -> {"Nomina":[{Fecha, Personal, Importe, Observaciones}]} of today. */
    Object nominaDiario(Peticion p, Connection c) throws Exception {
        String personal = p.get("personal", "");
        LocalDate hoy = LocalDate.now();
        return Sql.jsonBajo("Nomina", c, NOMINAS, p.get("basedatos"), personal, personal,
                hoy.atStartOfDay(), hoy.plusDays(1).atStartOfDay().minusSeconds(1));
    }

    /** Fecha_inicio, Fecha_fin ("yyyyMMdd HH:mm"), basedatos, Personal -> {"Nominas":[...]}. */
    Object nominaRango(Peticion p, Connection c) throws Exception {
        String personal = p.get("Personal", "");
        return Sql.jsonBajo("Nominas", c, NOMINAS, p.get("basedatos"), personal, personal,
                fechaApp(p.get("Fecha_inicio")), fechaApp(p.get("Fecha_fin")).plusSeconds(59));
    }

    /** basedatos (or BaseDatos) -> {"Empresa":[{RFC, RazonSocial, Representante, Telefono, Domicilio}]}. */
    Object datosEmpresa(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Empresa", c, "SELECT '' AS RFC, NombreNegocio AS RazonSocial, Representante,"
                + " Celular AS Telefono, '' AS Domicilio FROM Negocios WHERE BaseDatos = ?",
                p.get("basedatos", p.get("BaseDatos")));
    }

    /** GET basedatos -> {"Usuario":[{Usuario}]}: the business's main account. */
    Object usuarios(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Usuario", c, "SELECT NombreUsuario AS Usuario FROM Usuarios WHERE BaseDatos = ? ORDER BY ID", p.get("basedatos"));
    }

    /** GET basedatos -> {"Usuario":[{Usuario}]}: the sub-accounts linked to the business. */
    Object subcuentas(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Usuario", c, "SELECT NombreUsuario AS Usuario FROM UsuariosSecundarios"
                + " WHERE BD_Empresa = ? AND Vinculado = 1 ORDER BY ID", p.get("basedatos"));
    }

    /** The open cash shift (Cortes.ID) of a user, or 0. */
    static int corteAbierto(Connection c, String usuario) throws Exception {
        Object id = Sql.valor(c, "SELECT MAX(ID) FROM Cortes WHERE Usuario = ? AND Estado = 1", usuario);
        return id == null ? 0 : ((Number) id).intValue();
    }

    /** JSON basedatos -> {"gastos":[{Gasto, Descripcion}]}: the business's expense types. */
    Object tiposGastos(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("gastos", c, "SELECT Gasto, Descripcion FROM TiposGastos WHERE BaseDatos = ? ORDER BY Gasto", p.get("basedatos"));
    }

    /** JSON importe, usuario, descripcion, tipogasto, basedatos -> {"gastos":[{Mensaje}]}. */
    Object gasto(Peticion p, Connection c) throws Exception {
        Sql.insertar(c, "INSERT INTO Gastos (BaseDatos, TipoGasto, Observaciones, Importe, Usuario, Corte) VALUES (?, ?, ?, ?, ?, ?)",
                p.get("basedatos"), Sql.entero(p.get("tipogasto"), 0), p.get("descripcion", ""), p.get("importe"),
                p.get("usuario"), corteAbierto(c, p.get("usuario")));
        return Json.obj("gastos", Json.arr(Json.obj("Mensaje", "Gasto registrado")));
    }

    /** JSON usuario, fondo, descripcion, basedatos -> {"Caja":[{Mensaje}]}. */
    Object fondo(Peticion p, Connection c) throws Exception {
        Sql.insertar(c, "INSERT INTO FondosCaja (BaseDatos, Usuario, Importe, Descripcion, Corte) VALUES (?, ?, ?, ?, ?)",
                p.get("basedatos"), p.get("usuario"), p.get("fondo"), p.get("descripcion", ""), corteAbierto(c, p.get("usuario")));
        return Json.obj("Caja", Json.arr(Json.obj("Mensaje", "Fondo agregado")));
    }

    /**
     * JSON importe, usuario, descripcion, tiporetiro, basedatos -> {"retiros":[{Mensaje}]}; with
     * basedatos alone -> {"retiros":[{Retiro, Descripcion}]}.
     */
    Object retiro(Peticion p, Connection c) throws Exception {
        if (!p.tiene("importe")) {
            return Sql.jsonBajo("retiros", c, "SELECT Retiro, Descripcion FROM Retiros WHERE BaseDatos = ? ORDER BY Retiro", p.get("basedatos"));
        }
        Sql.insertar(c, "INSERT INTO Retiros (BaseDatos, Usuario, Importe, Descripcion, TipoRetiro, Corte) VALUES (?, ?, ?, ?, ?, ?)",
                p.get("basedatos"), p.get("usuario"), p.get("importe"), p.get("descripcion", ""),
                Sql.entero(p.get("tiporetiro"), 0), corteAbierto(c, p.get("usuario")));
        return Json.obj("retiros", Json.arr(Json.obj("Mensaje", "Retiro registrado")));
    }

    /** JSON inicial, final ("yyyyMMdd HH:mm:ss"), basedatos -> {"Gasto":[{Gasto, Fecha, Usuario}]}. */
    Object listaGastos(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Gasto", c, "SELECT Gasto, Fecha, Usuario FROM Gastos WHERE BaseDatos = ? AND Fecha BETWEEN ? AND ? ORDER BY Gasto",
                p.get("basedatos"), fechaApp(p.get("inicial")), fechaApp(p.get("final")));
    }

    /** gasto -> {"Gasto":[{Gasto, Fecha, Usuario, Descripcion (its type), Importe, Observaciones}]}. */
    Object reimprimirGasto(Peticion p, Connection c) throws Exception {
        return Sql.jsonBajo("Gasto", c, "SELECT g.Gasto, g.Fecha, g.Usuario, COALESCE(t.Descripcion, '') AS Descripcion, g.Importe,"
                + " g.Observaciones FROM Gastos g LEFT JOIN TiposGastos t ON t.Gasto = g.TipoGasto WHERE g.Gasto = ?",
                Sql.entero(p.get("gasto"), 0));
    }
}
