-- Stand-in of the app's PHP back end: the plainest data a start needs. Run at every start, after
-- schema.sql. One business (BaseDatos 'bd_demo'), its administrator (log in as
-- admin@demo.example or admin, password admin123, Permiso 1), a few countries, states and
-- cities for the register screen, and the business's printer logo.
-- Add your section's seed rows below its own heading, keyed to 'bd_demo'.

-- ============================================================================================
-- Inicio (start, log-in, registration) - standin/Inicio.java
-- ============================================================================================

-- No VersionesApk row: revisar_version answers Estado 0 and the app shows no update notice.
-- Add a row (NombreApk = the nombreapk the app sends, VersionCode above the app's) to see it.

INSERT INTO Paises (ID, NombrePais) VALUES
    (1, 'México'),
    (2, 'Colombia');

INSERT INTO Estados (ID, ID_Pais, Nombre) VALUES
    (1, 1, 'Jalisco'),
    (2, 1, 'Ciudad de México'),
    (3, 2, 'Antioquia'),
    (4, 2, 'Cundinamarca');

INSERT INTO Ciudades (ID, ID_Estado, Nombre) VALUES
    (1, 1, 'Guadalajara'),
    (2, 1, 'Zapopan'),
    (3, 2, 'Coyoacán'),
    (4, 2, 'Benito Juárez'),
    (5, 3, 'Medellín'),
    (6, 3, 'Envigado'),
    (7, 4, 'Bogotá'),
    (8, 4, 'Soacha');

INSERT INTO Negocios (BaseDatos, NombreNegocio, Representante, Celular, Vendedor, ID_Pais,
                      ID_Ciudad, FechaVencimiento)
VALUES ('bd_demo', 'Negocio Demo', 'Administrador Demo', '3312345678', '0', 1, 1,
        TIMESTAMP '2099-12-31 23:59:59');

INSERT INTO AjustesNegocio (BaseDatos) VALUES ('bd_demo');

INSERT INTO Usuarios (NombreUsuario, Correo, Contrasena, Permiso, BaseDatos)
VALUES ('admin', 'admin@demo.example', 'admin123', 1, 'bd_demo');

-- A 16x16 black-and-white PNG, the logo the app prints on tickets (img/logo-<BaseDatos>.png).
INSERT INTO Archivos (Ruta, TipoContenido, Contenido) VALUES
    ('img/logo-bd_demo.png', 'image/png',
     X'89504E470D0A1A0A0000000D49484452000000100000001001000000003788C2CC0000002F49444154785E63606060B0FFC310FF8B21FF1B43F93B86EA7B0CB5FB18EAEA4008C8007281824029A002A032060600A9E511DD3FFE4F130000000049454E44AE426082');

-- ============================================================================================
-- Registro - standin/Registro.java
-- ============================================================================================

INSERT INTO CatalogosRegistro (Catalogo, Clave, Descripcion) VALUES
    ('TipoCliente', '1', 'Persona física'),
    ('TipoCliente', '2', 'Persona moral'),
    ('TipoProveedor', '1', 'Nacional'),
    ('TipoProveedor', '2', 'Extranjero'),
    ('TipoEmpresa', '1', 'Pequeña'),
    ('TipoEmpresa', '2', 'Mediana'),
    ('TipoEmpresa', '3', 'Grande'),
    ('Residencia', 'MEX', 'México'),
    ('Residencia', 'USA', 'Estados Unidos'),
    ('FormaPago', '01', 'Efectivo'),
    ('FormaPago', '03', 'Transferencia electrónica'),
    ('FormaPago', '04', 'Tarjeta de crédito');
