-- Stand-in of the app's PHP back end: the plainest data a start needs. Run at every start, after
-- schema.sql. One business (BaseDatos '1001'), its administrator (log in as
-- admin@demo.example or admin, password admin123, Permiso 1), a few countries, states and
-- cities for the register screen, and the business's printer logo.
-- Add your section's seed rows below its own heading, keyed to '1001'.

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
VALUES ('1001', 'Negocio Demo', 'Administrador Demo', '3312345678', '0', 1, 1,
        DATEADD(DAY, 30, LOCALTIMESTAMP));

INSERT INTO AjustesNegocio (BaseDatos) VALUES ('1001');

INSERT INTO Usuarios (NombreUsuario, Correo, Contrasena, Permiso, BaseDatos)
VALUES ('admin', 'admin@demo.example', 'admin123', 1, '1001');

-- A 16x16 black-and-white PNG, the logo the app prints on tickets (img/logo-<BaseDatos>.png).
INSERT INTO Archivos (Ruta, TipoContenido, Contenido) VALUES
    ('img/logo-1001.png', 'image/png',
     X'89504E470D0A1A0A0000000D49484452000000100000001001000000003788C2CC0000002F49444154785E63606060B0FFC310FF8B21FF1B43F93B86EA7B0CB5FB18EAEA4008C8007281824029A002A032060600A9E511DD3FFE4F130000000049454E44AE426082');

-- ============================================================================================
-- Reportes de ventas - standin/ReportesVentas.java: the sales and goods receipt the report screens start on
-- ============================================================================================

INSERT INTO Clasificaciones (BaseDatos, Descripcion) VALUES ('1001', 'Bebidas'), ('1001', 'Comidas');
INSERT INTO Cocinas (BaseDatos, Descripcion) VALUES ('1001', 'Cocina Principal');

-- Today's sale: 3 sodas and 2 tacos.
INSERT INTO Ventas (BaseDatos, Usuario, Importe) VALUES ('1001', 'admin', 105.00);
INSERT INTO VentasDetalles (Cuenta, Producto, Descripcion, ID_Clasificacion, Cocina, Cantidad, Importe, Costo) VALUES
    (1, 1, 'Refresco', 1, 1, 3, 45.00, 8.00),
    (1, 2, 'Tacos', 2, 1, 2, 60.00, 12.00);

INSERT INTO VentasMetodos (Cuenta, Metodo_Pago, Metodo_Pago_Nombre, Importe) VALUES (1, 11, 'Efectivo', 105.00);

-- One soda of today's sale was returned.
INSERT INTO Devoluciones (Cuenta, Descripcion, Cantidad, Importe) VALUES (1, 'Refresco', 1, 15.00);

-- A client who owes 30.00: a credit sale (Forma_Pago 10) of 2 sodas.
INSERT INTO Clientes (BaseDatos, Nombre, Alias) VALUES ('1001', 'Cliente Demo S.A.', 'Cliente Demo');
INSERT INTO Ventas (BaseDatos, Usuario, Cliente, Importe, Saldo, Forma_Pago) VALUES ('1001', 'admin', 1, 30.00, 30.00, 10);
INSERT INTO VentasDetalles (Cuenta, Producto, Descripcion, ID_Clasificacion, Cocina, Cantidad, Importe, Costo)
VALUES (2, 1, 'Refresco', 1, 1, 2, 30.00, 8.00);

-- A cancelled sale: 1 water.
INSERT INTO Ventas (BaseDatos, Usuario, Importe, Cancelada) VALUES ('1001', 'admin', 20.00, 1);
INSERT INTO VentasDetalles (Cuenta, Producto, Descripcion, ID_Clasificacion, Cocina, Cantidad, Importe, Costo)
VALUES (3, 3, 'Agua', 1, 1, 1, 20.00, 5.00);

-- An invoiced sale of 1 taco, with its invoice's PDF and XML.
INSERT INTO Ventas (BaseDatos, Usuario, Importe, Factura, Factura_Folio) VALUES ('1001', 'admin', 30.00, 1, 'T-1');
INSERT INTO VentasDetalles (Cuenta, Producto, Descripcion, ID_Clasificacion, Cocina, Cantidad, Importe, Costo)
VALUES (4, 2, 'Tacos', 2, 1, 1, 30.00, 12.00);
INSERT INTO VentasMetodos (Cuenta, Metodo_Pago, Metodo_Pago_Nombre, Importe) VALUES (4, 11, 'Efectivo', 30.00);
INSERT INTO Timbres (FolioTimbre, BaseDatos, Serie, Folio, NombreReceptor) VALUES ('T-1', '1001', 'A', 1, 'Cliente Demo S.A.');
INSERT INTO Archivos (Ruta, TipoContenido, Contenido) VALUES
    ('Facturas_Clientes/Facturas_Clientes_Restaurantes/1001-A-1.pdf', 'application/pdf', STRINGTOUTF8('%PDF-1.4' || CHAR(10) || '%%EOF' || CHAR(10))),
    ('Facturas_Clientes/Facturas_Clientes_Restaurantes/1001-A-1.xml', 'application/xml', STRINGTOUTF8('<cfdi:Comprobante Serie="A" Folio="1"/>'));

-- Today's sales are two seconds old (not before midnight): a report asked at once ends at a whole
-- second (the app sends no milliseconds) and still holds them.
UPDATE Ventas SET Fecha = GREATEST(CAST(CURRENT_DATE AS TIMESTAMP), DATEADD(SECOND, -2, Fecha)) WHERE Cuenta IN (1, 2, 3, 4);

-- admin's till (shared table Cortes), open since midnight.
INSERT INTO Cortes (BaseDatos, Usuario, FechaInicio) VALUES ('1001', 'admin', CAST(CURRENT_DATE AS TIMESTAMP));

-- ============================================================================================
-- Configurar restaurante, Mi negocio, Mi pagina web
-- ============================================================================================

-- Sub-account roles (6 = kiosk, as the log-in screen reads it).
INSERT INTO Permisos (ID, Nombre) VALUES
    (2, 'Gerente'),
    (3, 'Cajero'),
    (4, 'Mesero'),
    (5, 'Cocinero'),
    (6, 'Kiosco');

-- A Mercado Pago account (token to paste in Configurar mi negocio) with two Point devices.
INSERT INTO MercadoPagoCuentas (AccessToken) VALUES ('TEST-demo-mercadopago');
INSERT INTO MercadoPagoDispositivos (id, AccessToken, pos_id, store_id, external_pos_id, operating_mode) VALUES
    ('PAX_A910__SMARTPOS0001', 'TEST-demo-mercadopago', 1001, '501', 'CAJA1', 'PDV'),
    ('PAX_A910__SMARTPOS0002', 'TEST-demo-mercadopago', 1002, '501', 'CAJA2', 'STANDALONE');
-- Restaurante (standin/Reparto.java): the Keenon robot cloud's store "KS-DEMO" with one robot
-- in scene "SC-DEMO" and two points (the app reads a point id as a number). Robots and points
-- are machines, not data the app makes.
INSERT INTO KeenonRobots (robotId, storeId, robotCode, mftCode, robotName, robotModel, appVersion,
                          city, sceneCode, sceneName, chargeStatus)
VALUES ('RB-001', 'KS-DEMO', 'T10-001', 'MFT-001', 'Robot Uno', 'T10', '1.0', 'Guadalajara',
        'SC-DEMO', 'Salon Demo', '0');
INSERT INTO KeenonPoints (pointId, sceneCode, pointName, area, uuid, caseType) VALUES
    ('1', 'SC-DEMO', 'Punto 1', 'Salon', 'UU-1', 'table'),
    ('2', 'SC-DEMO', 'Punto 2', 'Salon', 'UU-2', 'table');

-- Units of measure the ingredient screen offers.
INSERT INTO UnidadesMedida (ID, Nombre) VALUES
    (1, 'Kilogramo'),
    (2, 'Gramo'),
    (3, 'Litro'),
    (4, 'Mililitro'),
    (5, 'Pieza');

-- Inventario y Tienda: what a goods entry, a transfer and a store sale need to start with.
INSERT INTO Almacenes (BaseDatos, Descripcion, Creo) VALUES ('1001', 'Almacen General', 'admin'), ('1001', 'Almacen Tienda', 'admin');
INSERT INTO Proveedores (BaseDatos, Nombre) VALUES ('1001', 'Proveedor Demo');
INSERT INTO Productos (BaseDatos, Descripcion, Costo, Precio1, Precio, IVA, IEPS, Codigo) VALUES
    ('1001', 'Refresco', 10.00, 18.00, 18.00, 0.16, 0.05, '7501000000017'),
    ('1001', 'Galletas', 12.00, 20.00, 20.00, 0.16, 0.00, '7501000000024');
-- No screen of the app records a visit; the list of visits starts with one.
INSERT INTO VisitasClientes (BaseDatos, Alias, Fecha) VALUES ('1001', 'Vendedor Demo', TIMESTAMP '2026-01-05 10:30:00');

-- ============================================================================================
-- Restaurante: comandas y cobro - standin/Restaurante.java
-- ============================================================================================
-- One area with eight tables (tests add their own), a classification with two dishes (one inside the buffet), a buffet.
INSERT INTO Areas (BaseDatos, Descripcion) VALUES ('1001', 'Salon');
INSERT INTO Mesas (BaseDatos, Area, Descripcion)
SELECT '1001', (SELECT MIN(Area) FROM Areas WHERE BaseDatos = '1001'), 'Mesa ' || X
FROM SYSTEM_RANGE(1, 8);
INSERT INTO Clasificaciones (BaseDatos, Descripcion) VALUES ('1001', 'Platillos');
INSERT INTO Productos (BaseDatos, Descripcion, Precio1, Clasificacion, Existencia, bufete)
VALUES ('1001', 'Tacos al pastor', 45, (SELECT MIN(ID) FROM Clasificaciones WHERE BaseDatos = '1001' AND Descripcion = 'Platillos'), 100, 1),
       ('1001', 'Agua de horchata', 25, (SELECT MIN(ID) FROM Clasificaciones WHERE BaseDatos = '1001' AND Descripcion = 'Platillos'), 100, 0);
INSERT INTO Bufetes (BaseDatos, descripcion, precio) VALUES ('1001', 'Buffet comida', 150);


-- ============================================================================================
-- Cuenta (Mi cuenta, WhatsApp, Kiosco) - standin/Cuenta.java
-- ============================================================================================

-- The business's WhatsApp number and one customer's first message, so the inbox has a
-- conversation and "new chat" has a business number to send from.
INSERT INTO WhatsAppMensajes (Telefono, Nombre, Mensaje, BaseDatos, Receptor, TelefonoNegocio,
                              TelefonoNegocioID)
VALUES ('5213398765432', 'Cliente Demo', 'Hola, ¿tienen servicio a domicilio?', '1001', 1,
        '5213312345678', '100200300400500');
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
-- A store sale of last year (folio 900) to make returns from, outside today's reports.
INSERT INTO Ventas (Cuenta, BaseDatos, Fecha, Usuario, Importe) VALUES (900, '1001', TIMESTAMP '2025-01-02 12:00:00', 'admin', 100.00);
INSERT INTO VentasDetalles (Cuenta, Producto, Descripcion, Cantidad, Importe, Costo) VALUES (900, 2, 'Galletas', 5, 100.00, 12.00);
-- A client with a credit sale of last year to pay off in Abonos.
INSERT INTO Clientes (BaseDatos, Nombre, Alias) VALUES ('1001', 'Cliente Credito S.A.', 'Cliente Credito');
INSERT INTO Ventas (Cuenta, BaseDatos, Fecha, Usuario, Cliente, Importe, Saldo, Forma_Pago)
SELECT 901, '1001', TIMESTAMP '2025-01-03 12:00:00', 'admin', MAX(ID), 500.00, 500.00, 10 FROM Clientes WHERE Alias = 'Cliente Credito';
-- A store sale of last year (folio 902) to cancel in Cancelar venta.
INSERT INTO Ventas (Cuenta, BaseDatos, Fecha, Usuario, Importe) VALUES (902, '1001', TIMESTAMP '2025-01-04 12:00:00', 'admin', 36.00);
INSERT INTO VentasDetalles (Cuenta, Producto, Descripcion, Cantidad, Importe, Costo) VALUES (902, 1, 'Refresco', 2, 36.00, 10.00);
INSERT INTO Delivers (BaseDatos, DeliverName, Interno) VALUES ('1001', 'Reparto propio', 1);
INSERT INTO MetodosPago (ID, Descripcion) VALUES (11, 'Efectivo'), (14, 'Tarjeta de debito'),
    (15, 'Tarjeta de credito'), (18, 'Propina T. Credito'), (19, 'Propina T. Debito'), (99, 'Otros');
INSERT INTO Bufetes (BaseDatos, descripcion, precio) VALUES ('1001', 'Buffet infantil', 90);

-- ============================================================================================
-- Reportes de ventas (continued): a goods receipt of 10 sodas from the supplier and into the warehouse
-- that the Inventario seed makes.
-- ============================================================================================
INSERT INTO EntradasMercancia (BaseDatos, Proveedor, Almacen, Importe)
VALUES ('1001', (SELECT MIN(ID) FROM Proveedores WHERE BaseDatos = '1001' AND Descripcion = 'Proveedor Demo'),
        (SELECT MIN(ID) FROM Almacenes WHERE BaseDatos = '1001' AND Descripcion = 'Almacen General'), 150.00);
INSERT INTO EntradasMercanciaDetalle (Movimiento, Producto, Descripcion, Importe, Cantidad)
VALUES ((SELECT MAX(Movimiento) FROM EntradasMercancia), 1, 'Refresco', 150.00, 10);

-- Registro: the product screen's units and SAT product/service keys.
INSERT INTO CatalogosRegistro (Catalogo, Clave, Descripcion) VALUES
    ('Unidad', 'H87', 'Pieza'),
    ('Unidad', 'KGM', 'Kilogramo'),
    ('ProdServ', '01010101', 'No existe en el catálogo'),
    ('ProdServ', '50202306', 'Refrescos');
