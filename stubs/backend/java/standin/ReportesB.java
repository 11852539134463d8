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
}
