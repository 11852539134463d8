-- Stand-in of the app's PHP back end: the database schema (H2, MODE=MSSQLServer, identifiers
-- case-insensitive and returned as spelled here). Run at every start, before seed.sql.
--
-- The real back end keeps one database per business and the app passes its name around as
-- "basedatos"/"BaseDatos". Here there is one database: every table that belongs to a business
-- has a column BaseDatos VARCHAR(60) holding that name (Negocios.BaseDatos).
-- Column names are those the app reads in the JSON replies, so SELECT lists can name them as
-- they are. Flags are INT 0/1 (the app reads them with getInt/optInt).
-- Add your section's tables below its own heading.

-- ============================================================================================
-- Inicio (start, log-in, registration) - standin/Inicio.java
-- ============================================================================================

-- Published app versions (revisar_version). The app sends its apk file name as nombreapk and
-- shows "Hay una nueva version" when VersionCode is greater than its own and Estado is 1.
CREATE TABLE VersionesApk (
    NombreApk    VARCHAR(200) PRIMARY KEY,
    VersionCode  INT NOT NULL,
    Estado       INT NOT NULL DEFAULT 1,
    Fecha        DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- Countries, states and cities (obtener_pais, obtener_estado_nombre, obtener_ciudad_nombre).
CREATE TABLE Paises (
    ID          INT PRIMARY KEY,
    NombrePais  VARCHAR(100) NOT NULL
);

CREATE TABLE Estados (
    ID       INT PRIMARY KEY,
    ID_Pais  INT NOT NULL REFERENCES Paises (ID),
    Nombre   VARCHAR(100) NOT NULL
);

CREATE TABLE Ciudades (
    ID         INT PRIMARY KEY,
    ID_Estado  INT NOT NULL REFERENCES Estados (ID),
    Nombre     VARCHAR(100) NOT NULL
);

-- Businesses (crear_usuario makes one). BaseDatos is the name the app passes around.
CREATE TABLE Negocios (
    ID                INT IDENTITY PRIMARY KEY,
    BaseDatos         VARCHAR(60) NOT NULL UNIQUE,
    NombreNegocio     VARCHAR(200) NOT NULL DEFAULT '',
    Representante     VARCHAR(200) NOT NULL DEFAULT '',  -- NombreCliente of crear_usuario
    Celular           VARCHAR(20) NOT NULL DEFAULT '',
    Vendedor          VARCHAR(60) NOT NULL DEFAULT '',
    ID_Pais           INT,
    ID_Ciudad         INT,
    FechaAlta         DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    FechaVencimiento  DATETIME                            -- licence end: Fecha of Login_Ultimate
);

-- Business settings (ObtenerAjustesNegocios answers the row as {"Negocio":[row]}). The columns
-- are the keys the app's screens read from that reply.
CREATE TABLE AjustesNegocio (
    BaseDatos                 VARCHAR(60) PRIMARY KEY REFERENCES Negocios (BaseDatos),
    KeenonStore               VARCHAR(100) NOT NULL DEFAULT '',
    MercadoPagoToken          VARCHAR(300) NOT NULL DEFAULT '',
    TipoCorte                 INT NOT NULL DEFAULT 0,
    PedirMontoDeclaradoCaja   INT NOT NULL DEFAULT 0,
    OC                        INT NOT NULL DEFAULT 0,
    TurnoDeliver              INT NOT NULL DEFAULT 0,
    MaximoTurnoDeliver        INT NOT NULL DEFAULT 0,
    MeserosMoverComanda       INT NOT NULL DEFAULT 0,
    NuevoCrearComanda         INT NOT NULL DEFAULT 0,
    MedioMinutoCocina         INT NOT NULL DEFAULT 0,
    HabilitarCocinaParaCaja   INT NOT NULL DEFAULT 0,
    Propina                   INT NOT NULL DEFAULT 0,
    NombrePropina             VARCHAR(100) NOT NULL DEFAULT '',
    ACC                       INT NOT NULL DEFAULT 0,
    PACC                      INT NOT NULL DEFAULT 0,
    BloquearAdminCambios      INT NOT NULL DEFAULT 0,
    BMM                       INT NOT NULL DEFAULT 0,
    CMR                       INT NOT NULL DEFAULT 0,
    OCMR                      VARCHAR(20) NOT NULL DEFAULT '0',
    AOCMR                     INT NOT NULL DEFAULT 0,
    BFT                       INT NOT NULL DEFAULT 0,
    id_buffet                 INT NOT NULL DEFAULT 0,
    CWF                       INT NOT NULL DEFAULT 0,
    LT                        INT NOT NULL DEFAULT 0,
    LT_text                   VARCHAR(500) NOT NULL DEFAULT '',
    CCMO                      INT NOT NULL DEFAULT 0,
    OMP                       INT NOT NULL DEFAULT 0,
    OG                        INT NOT NULL DEFAULT 0,
    IC                        INT NOT NULL DEFAULT 0,
    Precio                    INT NOT NULL DEFAULT 0,
    PermisoCajaFacturaGlobal  INT NOT NULL DEFAULT 0,
    DescuentoTotal            INT NOT NULL DEFAULT 0,
    DetallesProductoClick     INT NOT NULL DEFAULT 0,
    HorarioAutofactura        INT NOT NULL DEFAULT 0,
    HorarioInicioAutoFactura  TIME NOT NULL DEFAULT TIME '00:00:00',
    HorarioFinAutoFactura     TIME NOT NULL DEFAULT TIME '00:00:00'
);

-- Main accounts: the owner/administrator of one business (Login_Ultimate "Cuenta" other than
-- "Secundaria"). Passwords are kept as plain text: this is test data.
CREATE TABLE Usuarios (
    ID             INT IDENTITY PRIMARY KEY,
    NombreUsuario  VARCHAR(100) NOT NULL UNIQUE,
    Correo         VARCHAR(200) NOT NULL,
    Contrasena     VARCHAR(200) NOT NULL,
    Permiso        INT NOT NULL DEFAULT 1,
    BaseDatos      VARCHAR(60) NOT NULL REFERENCES Negocios (BaseDatos),
    Activo         INT NOT NULL DEFAULT 1,
    Token          VARCHAR(500),            -- last push token sent at log-in
    UltimaVersion  VARCHAR(50),
    Dispositivo    VARCHAR(300),
    UltimoAcceso   DATETIME,
    FechaAlta      DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- Sub-accounts ("Secundaria"): personal accounts (RegistrarUsTienda) that a business can link
-- (Vinculado 1, BD_Empresa = its BaseDatos, Permisos = role; 6 = kiosk) as staff.
CREATE TABLE UsuariosSecundarios (
    ID             INT IDENTITY PRIMARY KEY,
    NombreUsuario  VARCHAR(100) NOT NULL UNIQUE,
    Correo         VARCHAR(200) NOT NULL,
    Contrasena     VARCHAR(200) NOT NULL,
    Permisos       INT NOT NULL DEFAULT 0,
    BD_Empresa     VARCHAR(60) NOT NULL DEFAULT '0',  -- '0' = not linked to a business
    Vinculado      INT NOT NULL DEFAULT 0,
    Repartidor     INT NOT NULL DEFAULT 0,
    Activo         INT NOT NULL DEFAULT 1,
    ID_Ciudad      INT,
    UsuarioAlta    VARCHAR(100) NOT NULL DEFAULT '0', -- "Usuario" sent by RegistrarUsTienda
    Token          VARCHAR(500),
    UltimaVersion  VARCHAR(50),
    Dispositivo    VARCHAR(300),
    UltimoAcceso   DATETIME,
    FechaAlta      DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- Every log-in attempt, with what the app sends (version, device, push token).
CREATE TABLE Accesos (
    ID           INT IDENTITY PRIMARY KEY,
    Usuario      VARCHAR(200) NOT NULL,
    Cuenta       VARCHAR(20) NOT NULL,     -- Principal | Secundaria | '' (unknown user)
    Resultado    VARCHAR(100) NOT NULL,
    Version      VARCHAR(50),
    Dispositivo  VARCHAR(300),
    Token        VARCHAR(500),
    Fecha        DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- Stored files served by GET on their route (not .php), e.g. 'img/logo-1001.png'. Upload
-- endpoints of other sections write here too.
CREATE TABLE Archivos (
    Ruta           VARCHAR(300) PRIMARY KEY,
    TipoContenido  VARCHAR(100) NOT NULL DEFAULT 'application/octet-stream',
    Contenido      VARBINARY(16777216) NOT NULL,
    Fecha          DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- ============================================================================================
-- Shared tables: used by several sections, so each stands here once. A section that needs
-- another column adds it here (or with ALTER TABLE in its own part), never a second CREATE.
-- ============================================================================================

-- Dining areas (ObtenerAreasVoley, CrearAreasVoley2); CobroServicio adds a service charge.
CREATE TABLE Areas (
    Area                 INT IDENTITY PRIMARY KEY,
    BaseDatos            VARCHAR(60) NOT NULL,
    Descripcion          VARCHAR(100) NOT NULL,
    Modifico             VARCHAR(100) DEFAULT '',
    CobroServicio        INT NOT NULL DEFAULT 0,
    DescripcionServicio  VARCHAR(200) NOT NULL DEFAULT '',
    PorcentajeServicio   DECIMAL(10,2) NOT NULL DEFAULT 0,
    Usuario              VARCHAR(100)
);

-- Tables of an area (ObtenerMesasVoley, CrearMesaVoley). A delivery order made without a table
-- gets its own row (TurnoDeliver > 0, Area 0).
CREATE TABLE Mesas (
    Mesa          INT IDENTITY PRIMARY KEY,
    BaseDatos     VARCHAR(60) NOT NULL,
    Descripcion   VARCHAR(100) NOT NULL,
    Area          INT NOT NULL DEFAULT 0,
    Modifico      VARCHAR(100) DEFAULT '',
    KeenonPoint   VARCHAR(100) NOT NULL DEFAULT '',
    TurnoDeliver  INT NOT NULL DEFAULT 0,
    Deliver       INT NOT NULL DEFAULT 0
);

-- Product classifications (select_clasificacion...): Usuario made it, Activo 1 enabled / 0
-- disabled (the app calls it "Modo").
CREATE TABLE Clasificaciones (
    ID           INT IDENTITY PRIMARY KEY,
    BaseDatos    VARCHAR(60) NOT NULL,
    Descripcion  VARCHAR(200) NOT NULL,
    Usuario      VARCHAR(100) DEFAULT '',
    Activo       INT NOT NULL DEFAULT 1
);

-- Clients and suppliers: the fields crea_actualiza_cliente / crea_actualiza_proveedor send, as
-- text (the app sends and reads them as text). Empresa is the ID; Activo 1 active, 0 inactive.
-- Other sections read the key as ID and the name as Descripcion: the same values.
CREATE TABLE Clientes (
    Empresa INT IDENTITY PRIMARY KEY, BaseDatos VARCHAR(60) NOT NULL,
    Nombre VARCHAR(200), Alias VARCHAR(200), Tipo VARCHAR(20), RFC VARCHAR(20), Activo INT NOT NULL DEFAULT 1,
    Representante VARCHAR(200), Telefono VARCHAR(40), Observaciones VARCHAR(500), Instrucciones VARCHAR(500),
    Dias VARCHAR(20), Credito VARCHAR(30), Tipo_Empresa VARCHAR(20), Correo VARCHAR(200), Fis_Calle VARCHAR(200),
    Fis_NoExterior VARCHAR(20), Fis_NoInterior VARCHAR(20), Fis_Colonia VARCHAR(200), Fis_CodigoPostal VARCHAR(20),
    Fis_Localidad VARCHAR(200), Fis_Municipio VARCHAR(200), Fis_Estado VARCHAR(200), Fis_Pais VARCHAR(100),
    Creo VARCHAR(100), Saldo VARCHAR(30), Monedero VARCHAR(30), Saldo_Monedero VARCHAR(30), Entre_Calles VARCHAR(200),
    Referencia VARCHAR(300), Cuenta_Pago VARCHAR(60), ResidenciaFiscal VARCHAR(20), NumRegIdTrib VARCHAR(60),
    Forma_Pago VARCHAR(20), codigoBarras VARCHAR(100),
    ID INT GENERATED ALWAYS AS (Empresa), Descripcion VARCHAR(200) GENERATED ALWAYS AS (Nombre)
);
CREATE TABLE Proveedores (
    Empresa INT IDENTITY PRIMARY KEY, BaseDatos VARCHAR(60) NOT NULL,
    Nombre VARCHAR(200), Alias VARCHAR(200), Tipo VARCHAR(20), RFC VARCHAR(20), Activo INT NOT NULL DEFAULT 1,
    Representante VARCHAR(200), Telefono VARCHAR(40), Tipo_Empresa VARCHAR(20), Correo VARCHAR(200),
    Fis_Calle VARCHAR(200), Fis_NoExterior VARCHAR(20), Fis_NoInterior VARCHAR(20), Fis_Colonia VARCHAR(200),
    Fis_CodigoPostal VARCHAR(20), Fis_Localidad VARCHAR(200), Fis_Municipio VARCHAR(200), Fis_Estado VARCHAR(200),
    Fis_Pais VARCHAR(100), Creo VARCHAR(100), Entre_Calles VARCHAR(200), Referencia VARCHAR(300),
    Cuenta_Pago VARCHAR(60), ResidenciaFiscal VARCHAR(20), NumRegIdTrib VARCHAR(60), Forma_Pago VARCHAR(20),
    ID INT GENERATED ALWAYS AS (Empresa), Descripcion VARCHAR(200) GENERATED ALWAYS AS (Nombre)
);

-- Kitchens (ObtenerCocinaVoley, CrearCocinaVoley); a cook's kitchen is UsuariosSecundarios.Cocina.
CREATE TABLE Cocinas (
    Cocina       INT IDENTITY PRIMARY KEY,
    BaseDatos    VARCHAR(60) NOT NULL,
    Descripcion  VARCHAR(200) NOT NULL,
    Modifico     VARCHAR(100) DEFAULT ''
);

-- Cash shifts (cortes); Estado 1 = open.
CREATE TABLE Cortes (
    ID           INT IDENTITY PRIMARY KEY,
    BaseDatos    VARCHAR(60) NOT NULL,
    Usuario      VARCHAR(100) NOT NULL,
    Caja         INT NOT NULL DEFAULT 0,
    Fondo        DECIMAL(12,2) NOT NULL DEFAULT 0,
    FechaInicio  DATETIME NOT NULL DEFAULT LOCALTIMESTAMP,
    FechaFin     DATETIME,
    Estado       INT NOT NULL DEFAULT 1
);

-- Orders. Estado 1 = open (the table is occupied), 0 = closed. Impreso 1 = pre-bill printed.
-- Activada 1 = an account left from before the open shift, shown again for charging.
CREATE TABLE Comandas (
    Comanda      INT IDENTITY PRIMARY KEY,
    BaseDatos    VARCHAR(60) NOT NULL,
    Mesa         INT NOT NULL,
    Usuario      VARCHAR(100),
    Cliente      INT NOT NULL DEFAULT 0,
    Deliver      INT NOT NULL DEFAULT 0,
    NumOrden     INT NOT NULL DEFAULT 0,
    Fecha        DATETIME NOT NULL DEFAULT LOCALTIMESTAMP,
    Estado       INT NOT NULL DEFAULT 1,
    Impreso      INT NOT NULL DEFAULT 0,
    Activada     INT NOT NULL DEFAULT 0,
    Version      VARCHAR(50),
    Dispositivo  VARCHAR(300)
);

-- Order rows, one per product and person. Cocina is the kitchen that makes it.
CREATE TABLE ComandaDetalles (
    ID              INT IDENTITY PRIMARY KEY,
    Comanda         INT NOT NULL,
    Renglon         INT NOT NULL,
    Persona         INT NOT NULL DEFAULT 1,
    Producto        VARCHAR(100),
    Descripcion     VARCHAR(200),
    Cantidad        DECIMAL(12,4) NOT NULL DEFAULT 1,
    Precio          DECIMAL(12,2) NOT NULL DEFAULT 0,
    Importe         DECIMAL(12,2) NOT NULL DEFAULT 0,
    Observaciones   VARCHAR(500) NOT NULL DEFAULT '',
    Tipo            VARCHAR(20),
    Cocina          INT NOT NULL DEFAULT 0,
    Realizando      INT NOT NULL DEFAULT 0,
    Terminado       INT NOT NULL DEFAULT 0,
    Cancelado       INT NOT NULL DEFAULT 0,
    Impreso         INT NOT NULL DEFAULT 0,
    Anuncio         INT NOT NULL DEFAULT 0,
    Fecha           DATETIME NOT NULL DEFAULT LOCALTIMESTAMP,
    FechaTerminado  DATETIME
);

-- ============================================================================================
-- Reportes de ventas (sales tickets, returns, goods receipts, debtors, top sales, cancellations,
-- products sold, cash cuts, profit) - standin/ReportesVentas.java
-- ============================================================================================

-- Sales: one row per closed account (Cuenta) and its lines. Cancelada 1 = cancelled ticket.
CREATE TABLE Ventas (
    Cuenta     INT IDENTITY PRIMARY KEY,
    BaseDatos  VARCHAR(60) NOT NULL,
    Fecha      DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    Usuario    VARCHAR(100) NOT NULL DEFAULT '',
    Cliente    INT NOT NULL DEFAULT 0,
    Importe    DECIMAL(12,2) NOT NULL DEFAULT 0,
    Saldo      DECIMAL(12,2) NOT NULL DEFAULT 0,      -- unpaid part of a credit sale
    Descuento  DECIMAL(12,2) NOT NULL DEFAULT 0,
    Cancelada  INT NOT NULL DEFAULT 0,
    Factura        INT NOT NULL DEFAULT 0,            -- 1 = invoiced: its stamp is Timbres.FolioTimbre
    Factura_Folio  VARCHAR(60) NOT NULL DEFAULT '',
    QRImpreso      INT NOT NULL DEFAULT 0             -- 1 = its ticket went out with the self-invoicing QR
);

-- Invoice stamps (ObtenerTicketsTimbres). Its PDF and XML are files (Archivos) named
-- Facturas_Clientes/Facturas_Clientes_Restaurantes/<BaseDatos>-<Serie>-<Folio>.pdf/.xml.
CREATE TABLE Timbres (
    FolioTimbre     VARCHAR(60) PRIMARY KEY,
    BaseDatos       VARCHAR(60) NOT NULL,
    Serie           VARCHAR(20) NOT NULL,
    Folio           INT NOT NULL,
    Fecha           DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    NombreReceptor  VARCHAR(200) NOT NULL
);

CREATE TABLE VentasDetalles (
    ID                INT IDENTITY PRIMARY KEY,
    Cuenta            INT NOT NULL,
    Producto          INT NOT NULL,
    Descripcion       VARCHAR(200) NOT NULL,
    ID_Clasificacion  INT NOT NULL DEFAULT 0,
    Cocina            INT NOT NULL DEFAULT 0,
    Cantidad          INT NOT NULL,                     -- whole units: the app parses sums with parseInt
    Importe           DECIMAL(12,2) NOT NULL,
    Costo             DECIMAL(12,2) NOT NULL DEFAULT 0  -- unit cost
);

-- How a sale was paid (ObtenerMetodosPagoTicket): Metodo_Pago is the method's ID.
CREATE TABLE VentasMetodos (
    ID                  INT IDENTITY PRIMARY KEY,
    Cuenta              INT NOT NULL,
    Metodo_Pago         INT NOT NULL,
    Metodo_Pago_Nombre  VARCHAR(100) NOT NULL,
    Importe             DECIMAL(12,2) NOT NULL
);

-- Returned items of a sale (select_devoluciones, Ventas_ticket_devoluciones).
CREATE TABLE Devoluciones (
    ID           INT IDENTITY PRIMARY KEY,
    Cuenta       INT NOT NULL,
    Descripcion  VARCHAR(200) NOT NULL,
    Cantidad     INT NOT NULL,
    Importe      DECIMAL(12,2) NOT NULL DEFAULT 0,
    Fecha        DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- Goods receipts (Reporte_entrda_mercancia) and their lines; the supplier's and warehouse's
-- names come from Proveedores and Almacenes (Inventario adds its own columns).
CREATE TABLE EntradasMercancia (
    Movimiento   INT IDENTITY PRIMARY KEY,
    BaseDatos    VARCHAR(60) NOT NULL,
    Proveedor    INT NOT NULL DEFAULT 0,
    Almacen      INT NOT NULL DEFAULT 0,
    Importe      DECIMAL(12,2) NOT NULL DEFAULT 0,
    Fecha        DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE EntradasMercanciaDetalle (
    ID           INT IDENTITY PRIMARY KEY,
    Movimiento   INT NOT NULL,
    Producto     INT NOT NULL,
    Descripcion  VARCHAR(200) NOT NULL DEFAULT '',
    Importe      DECIMAL(12,2) NOT NULL DEFAULT 0,
    Cantidad     DECIMAL(12,2) NOT NULL DEFAULT 0
);

-- Cash cuts are the shared table Cortes (Restaurante part): FechaInicio to FechaFin (NULL while open).

-- ============================================================================================
-- Registro (expense types, warehouses, classifications, brands, clients, modifiers, staff,
-- products, packages, suppliers) - standin/Registro.java
-- ============================================================================================

-- Expense types (obtener_tiposGastosVolley, tiposGastosVolley).
CREATE TABLE TiposGastos (
    Gasto        INT IDENTITY PRIMARY KEY,
    BaseDatos    VARCHAR(60) NOT NULL,
    Descripcion  VARCHAR(200) NOT NULL
);

-- Order modifiers / observations (ObtenerModificaciones, AgregarActualizarModificaciones).
CREATE TABLE Modificaciones (
    ID           INT IDENTITY PRIMARY KEY,
    BaseDatos    VARCHAR(60) NOT NULL,
    Modificacion VARCHAR(200) NOT NULL,
    Abreviatura  VARCHAR(60),
    Activo       INT NOT NULL DEFAULT 1
);

-- Warehouses (select_almacenes, Busqueda_Almacenes, Insertar_Almacen). Creo: who made it.
CREATE TABLE Almacenes (
    ID           INT IDENTITY PRIMARY KEY,
    BaseDatos    VARCHAR(60) NOT NULL,
    Descripcion  VARCHAR(200) NOT NULL,
    Creo         VARCHAR(100)
);

-- Brands: Usuario made it, Activo 1 enabled / 0 disabled (the app calls it "Modo").
CREATE TABLE Marcas (
    ID           INT IDENTITY PRIMARY KEY,
    BaseDatos    VARCHAR(60) NOT NULL,
    Descripcion  VARCHAR(200) NOT NULL,
    Usuario      VARCHAR(100),
    Activo       INT NOT NULL DEFAULT 1
);

-- Staff (personal_activo/_inactivo, crea_personal, datos_personal, datos_personal_eliminar/_activar).
-- PersonaID is the id the user types; Estado '0' is inactive (dado de baja), anything else active.
CREATE TABLE Personal (
    BaseDatos       VARCHAR(60) NOT NULL,
    PersonaID       VARCHAR(60) NOT NULL,
    Nombre          VARCHAR(200) NOT NULL,
    Genero          VARCHAR(20),
    SueldoBase      DECIMAL(18,2),
    Puesto          VARCHAR(100),
    Telefono        VARCHAR(40),
    Direccion       VARCHAR(300),
    FechaNacimiento DATETIME,
    Estado          VARCHAR(10) NOT NULL DEFAULT '1',
    PRIMARY KEY (BaseDatos, PersonaID)
);

-- Fixed lists of the client and supplier forms: Catalogo is TipoCliente (select_tipo),
-- TipoProveedor (select_tipo_proveedor), TipoEmpresa (select_tipo_empresa), Residencia
-- (select_residencia) or FormaPago (select_formap).
CREATE TABLE CatalogosRegistro (
    Catalogo     VARCHAR(30) NOT NULL,
    Clave        VARCHAR(20) NOT NULL,
    Descripcion  VARCHAR(200) NOT NULL,
    PRIMARY KEY (Catalogo, Clave)
);
-- ============================================================================================
-- Configurar restaurante, Mi negocio, Mi pagina web - standin/ConfigurarRestaurante.java,
-- standin/MiNegocio.java
-- ============================================================================================

ALTER TABLE UsuariosSecundarios ADD COLUMN IF NOT EXISTS Cocina INT NOT NULL DEFAULT 0;

-- The admin-lock code (ACC) is four digits the app shows and checks as text.
ALTER TABLE AjustesNegocio ALTER COLUMN ACC SET DATA TYPE VARCHAR(10);
ALTER TABLE AjustesNegocio ALTER COLUMN ACC SET DEFAULT '0000';

-- Roles a business gives its sub-accounts (get_permisos; UsuariosSecundarios.Permisos).
CREATE TABLE Permisos (
    ID      INT PRIMARY KEY,
    Nombre  VARCHAR(60) NOT NULL
);

-- Mercado Pago (outside service): accounts by access token and their Point devices
-- (MercadoPago/ObtenerDispositivos).
CREATE TABLE MercadoPagoCuentas (
    AccessToken  VARCHAR(300) PRIMARY KEY
);

CREATE TABLE MercadoPagoDispositivos (
    id               VARCHAR(100) PRIMARY KEY,
    AccessToken      VARCHAR(300) NOT NULL REFERENCES MercadoPagoCuentas (AccessToken),
    pos_id           INT NOT NULL,
    store_id         VARCHAR(60) NOT NULL,
    external_pos_id  VARCHAR(60) NOT NULL,
    operating_mode   VARCHAR(20) NOT NULL DEFAULT 'PDV'
);

-- A business's units of measure for ingredient movements (ObtenerMedidasingredientes).
CREATE TABLE Medidas (
    Medida     INT IDENTITY PRIMARY KEY,
    Nombre     VARCHAR(100) NOT NULL,
    Usuario    VARCHAR(100) NOT NULL DEFAULT '',
    BaseDatos  VARCHAR(60) NOT NULL
);

-- ============================================================================================
-- Restaurante: delivery orders, monitors, pre-bill, tables, pending accounts, Keenon robots -
-- standin/Reparto.java (Cortes, Comandas and ComandaDetalles stand with the shared tables).
-- ============================================================================================

-- Pushes to waiters that the app asked the back end to send (NotificacionMeserosVoley).
CREATE TABLE NotificacionesMeseros (
    ID     INT IDENTITY PRIMARY KEY,
    Token  VARCHAR(500), Mesa VARCHAR(100),
    Fecha  DATETIME NOT NULL DEFAULT LOCALTIMESTAMP
);

-- Orders placed on the business's web shop (outside the app), one row per product.
CREATE TABLE PedidosWeb (
    Pedido         INT IDENTITY PRIMARY KEY,
    BaseDatos      VARCHAR(60) NOT NULL,
    Fecha          DATETIME NOT NULL DEFAULT LOCALTIMESTAMP,
    Estado         VARCHAR(30) NOT NULL DEFAULT 'SIN ASIGNAR',
    NombreUsuario  VARCHAR(100), Celular VARCHAR(30), Calle VARCHAR(100), Colonia VARCHAR(100),
    Nexterior      VARCHAR(20), Ninterior VARCHAR(20), CodigoPostal VARCHAR(10),
    Referencia     VARCHAR(200), Ciudad VARCHAR(100)
);
CREATE TABLE PedidosWebDetalles (
    Pedido         INT NOT NULL,
    Renglon        INT NOT NULL,
    Descripcion    VARCHAR(200), Cantidad DECIMAL(12,3) NOT NULL DEFAULT 1,
    Observaciones  VARCHAR(500) NOT NULL DEFAULT '',
    Terminado      INT NOT NULL DEFAULT 0
);

-- The Keenon robot cloud: what it keeps of each store's robots and of each scene's points.
CREATE TABLE KeenonRobots (
    robotId       VARCHAR(60) PRIMARY KEY,
    storeId       VARCHAR(60) NOT NULL,
    robotCode     VARCHAR(60), mftCode VARCHAR(60), robotName VARCHAR(100),
    robotModel    VARCHAR(60), appVersion VARCHAR(30), city VARCHAR(60),
    onlineStatus  INT NOT NULL DEFAULT 1, power INT NOT NULL DEFAULT 100,
    onlineType    INT NOT NULL DEFAULT 1,
    sceneCode     VARCHAR(60), sceneName VARCHAR(100), chargeStatus VARCHAR(30),
    canBeCalled   VARCHAR(10) NOT NULL DEFAULT 'true'
);
CREATE TABLE KeenonPoints (
    pointId    VARCHAR(60) NOT NULL,
    sceneCode  VARCHAR(60) NOT NULL,
    pointName  VARCHAR(100), area VARCHAR(60), uuid VARCHAR(60), caseType VARCHAR(30)
);
-- Every trip the cloud was asked for (enviarRobotMesa).
CREATE TABLE KeenonEnvios (
    ID        INT IDENTITY PRIMARY KEY,
    robotId   VARCHAR(60), storeId VARCHAR(60), sceneCode VARCHAR(60),
    pointId   VARCHAR(60), uuid VARCHAR(60), code INT,
    Fecha     DATETIME NOT NULL DEFAULT LOCALTIMESTAMP
);

-- A delivery client's addresses (Empresa = Clientes.Empresa). Seleccion 1 = the one the client
-- has now (copied into its Fis_* columns); BaseDatos is the business that added it.
CREATE TABLE DireccionesEmpresa (
    ID            INT IDENTITY PRIMARY KEY,
    Empresa       INT NOT NULL,
    BaseDatos     VARCHAR(60) NOT NULL,
    Calle VARCHAR(200), NumeroInt VARCHAR(20), NumeroExt VARCHAR(20), Colonia VARCHAR(200),
    Ciudad VARCHAR(200), CodigoPostal VARCHAR(20), EntreCalles VARCHAR(200), Referencia VARCHAR(300),
    Seleccion     INT NOT NULL DEFAULT 0
);

-- ============================================================================================
-- Inventario y Tienda (goods entries, warehouse transfers, store sale, quotations, payments,
-- returns, cancelling a sale, client visits) - standin/Inventario.java, standin/Tienda.java.
-- Products, warehouses, suppliers and clients are shared with other sections: IF NOT EXISTS,
-- and the columns this section reads are added when another section made the table first.
-- ============================================================================================

CREATE TABLE IF NOT EXISTS Productos (
    ID            INT IDENTITY PRIMARY KEY,
    BaseDatos     VARCHAR(60) NOT NULL,
    Descripcion   VARCHAR(200) NOT NULL
);
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Costo DECIMAL(12,2) NOT NULL DEFAULT 0;
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Precio DECIMAL(12,2) NOT NULL DEFAULT 0;
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS IVA DECIMAL(12,2) NOT NULL DEFAULT 0;
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS IEPS DECIMAL(12,2) NOT NULL DEFAULT 0;
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Codigo VARCHAR(60) NOT NULL DEFAULT '';
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Clasificacion INT NOT NULL DEFAULT 0;
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Activo INT NOT NULL DEFAULT 1;

CREATE TABLE IF NOT EXISTS Almacenes (
    ID            INT IDENTITY PRIMARY KEY,
    BaseDatos     VARCHAR(60) NOT NULL,
    Descripcion   VARCHAR(200) NOT NULL
);

CREATE TABLE IF NOT EXISTS Proveedores (
    ID            INT IDENTITY PRIMARY KEY,
    BaseDatos     VARCHAR(60) NOT NULL,
    Descripcion   VARCHAR(200) NOT NULL
);

-- Goods entries (Movimiento = ID) and their lines.
CREATE TABLE IF NOT EXISTS EntradasMercancia (
    Movimiento    INT IDENTITY PRIMARY KEY,
    BaseDatos     VARCHAR(60) NOT NULL
);
ALTER TABLE EntradasMercancia ADD COLUMN IF NOT EXISTS Alias VARCHAR(200) NOT NULL DEFAULT '';
ALTER TABLE EntradasMercancia ADD COLUMN IF NOT EXISTS Descripcion VARCHAR(200) NOT NULL DEFAULT '';
ALTER TABLE EntradasMercancia ADD COLUMN IF NOT EXISTS Folio VARCHAR(60) NOT NULL DEFAULT '';
ALTER TABLE EntradasMercancia ADD COLUMN IF NOT EXISTS Proveedor INT NOT NULL DEFAULT 0;
ALTER TABLE EntradasMercancia ADD COLUMN IF NOT EXISTS Almacen INT NOT NULL DEFAULT 0;
ALTER TABLE EntradasMercancia ADD COLUMN IF NOT EXISTS Importe DECIMAL(12,2) NOT NULL DEFAULT 0;
ALTER TABLE EntradasMercancia ADD COLUMN IF NOT EXISTS Usuario VARCHAR(100) NOT NULL DEFAULT '';
ALTER TABLE EntradasMercancia ADD COLUMN IF NOT EXISTS Observaciones VARCHAR(500) NOT NULL DEFAULT '';
ALTER TABLE EntradasMercancia ADD COLUMN IF NOT EXISTS Fecha DATETIME NOT NULL DEFAULT LOCALTIMESTAMP;

CREATE TABLE IF NOT EXISTS EntradasMercanciaDetalle (
    ID            INT IDENTITY PRIMARY KEY,
    Movimiento    INT NOT NULL,
    Producto      INT NOT NULL
);
ALTER TABLE EntradasMercanciaDetalle ADD COLUMN IF NOT EXISTS Descripcion VARCHAR(200) NOT NULL DEFAULT '';
ALTER TABLE EntradasMercanciaDetalle ADD COLUMN IF NOT EXISTS Importe DECIMAL(12,2) NOT NULL DEFAULT 0;
ALTER TABLE EntradasMercanciaDetalle ADD COLUMN IF NOT EXISTS Cantidad DECIMAL(12,2) NOT NULL DEFAULT 0;
ALTER TABLE EntradasMercanciaDetalle ADD COLUMN IF NOT EXISTS Fecha DATETIME NOT NULL DEFAULT LOCALTIMESTAMP;

-- Warehouse transfers (Entrada = ID) and their lines.
CREATE TABLE IF NOT EXISTS Traspasos (
    Entrada       INT IDENTITY PRIMARY KEY,
    BaseDatos     VARCHAR(60) NOT NULL,
    Folio         VARCHAR(60) NOT NULL DEFAULT '',
    Origen        INT NOT NULL,
    Almacen       INT NOT NULL,
    Importe       DECIMAL(12,2) NOT NULL DEFAULT 0,
    Usuario       VARCHAR(100) NOT NULL DEFAULT '',
    Observaciones VARCHAR(500) NOT NULL DEFAULT '',
    Fecha         DATETIME NOT NULL DEFAULT LOCALTIMESTAMP
);

CREATE TABLE IF NOT EXISTS TraspasosDetalles (
    ID            INT IDENTITY PRIMARY KEY,
    Entrada       INT NOT NULL,
    Producto      INT NOT NULL,
    Cantidad      DECIMAL(12,2) NOT NULL,
    Importe       DECIMAL(12,2) NOT NULL
);

CREATE TABLE IF NOT EXISTS Clientes (
    ID            INT IDENTITY PRIMARY KEY,
    BaseDatos     VARCHAR(60) NOT NULL
);
ALTER TABLE Clientes ADD COLUMN IF NOT EXISTS Alias VARCHAR(200) NOT NULL DEFAULT '';

-- Quotations: Activo 1 = enabled; Orden is the position the list is sorted by.
CREATE TABLE IF NOT EXISTS Cotizaciones (
    ID            INT IDENTITY PRIMARY KEY,
    BaseDatos     VARCHAR(60) NOT NULL,
    Cliente       INT NOT NULL DEFAULT 0,
    Importe       DECIMAL(12,2) NOT NULL DEFAULT 0,
    Usuario       VARCHAR(100) NOT NULL DEFAULT '',
    Asunto        VARCHAR(300) NOT NULL DEFAULT '',
    Activo        INT NOT NULL DEFAULT 1,
    Orden         INT NOT NULL DEFAULT 0,
    Fecha         DATETIME NOT NULL DEFAULT LOCALTIMESTAMP
);

CREATE TABLE IF NOT EXISTS CotizacionesDetalles (
    ID            INT IDENTITY PRIMARY KEY,
    Cotizacion    INT NOT NULL,
    Producto      INT NOT NULL,
    Descripcion   VARCHAR(200) NOT NULL DEFAULT '',
    Cantidad      DECIMAL(12,2) NOT NULL,
    Importe       DECIMAL(12,2) NOT NULL
);

-- Visits of the sellers to clients (Alias = who visited).
CREATE TABLE IF NOT EXISTS VisitasClientes (
    ID            INT IDENTITY PRIMARY KEY,
    BaseDatos     VARCHAR(60) NOT NULL,
    Alias         VARCHAR(200) NOT NULL,
    Fecha         DATETIME NOT NULL DEFAULT LOCALTIMESTAMP
);

-- Buffets (Obtener_Bufetes answers basedatos as the business's Negocios.ID).
CREATE TABLE Bufetes (
    id_BFT       INT IDENTITY PRIMARY KEY,
    descripcion  VARCHAR(200) NOT NULL,
    precio       DECIMAL(12, 2) NOT NULL DEFAULT 0,
    BaseDatos    VARCHAR(60) NOT NULL
);

-- The account a business sends its tickets from (buscarcorreostikets, correostikets).
CREATE TABLE CorreosTickets (
    ID         INT IDENTITY PRIMARY KEY,
    Correo     VARCHAR(200) NOT NULL,
    Password   VARCHAR(200) NOT NULL,
    BaseDatos  VARCHAR(60) NOT NULL UNIQUE
);

-- The business's web page: opening hours per day (idDia 1..7), links (RedSocial 1..7) and address.
CREATE TABLE HorariosWeb (
    id         INT IDENTITY PRIMARY KEY,
    idDia      INT NOT NULL,
    Estado     INT NOT NULL DEFAULT 1,
    Activo     INT NOT NULL DEFAULT 1,
    inicio     VARCHAR(10) NOT NULL DEFAULT '',
    final      VARCHAR(10) NOT NULL DEFAULT '',
    inicio2    VARCHAR(10) NOT NULL DEFAULT '',
    final2     VARCHAR(10) NOT NULL DEFAULT '',
    BaseDatos  VARCHAR(60) NOT NULL
);

CREATE TABLE RedesSociales (
    id         INT IDENTITY PRIMARY KEY,
    RedSocial  INT NOT NULL,
    Link       VARCHAR(500) NOT NULL,
    Activo     INT NOT NULL DEFAULT 1,
    BaseDatos  VARCHAR(60) NOT NULL
);

CREATE TABLE UbicacionWeb (
    id         INT IDENTITY PRIMARY KEY,
    Calle      VARCHAR(200) NOT NULL,
    Numero     VARCHAR(20) NOT NULL,
    Colonia    VARCHAR(200) NOT NULL,
    idCiudad   INT NOT NULL,
    idEstado   INT NOT NULL,
    CP         VARCHAR(10) NOT NULL,
    Telefono   VARCHAR(20) NOT NULL DEFAULT '0',
    Link       VARCHAR(500) NOT NULL DEFAULT '',
    Activo     INT NOT NULL DEFAULT 1,
    BaseDatos  VARCHAR(60) NOT NULL
);

-- A business's fiscal data and address (seleccionar_empresa_id, datos_empresas_completos); the
-- values are kept as the app sends them (text).
CREATE TABLE Empresas (
    ID         INT IDENTITY PRIMARY KEY,
    BaseDatos  VARCHAR(60) NOT NULL UNIQUE,
    Sucursal          VARCHAR(300) NOT NULL DEFAULT '',
    Matriz            VARCHAR(300) NOT NULL DEFAULT '',
    Actual            VARCHAR(300) NOT NULL DEFAULT '',
    RazonSocial       VARCHAR(300) NOT NULL DEFAULT '',
    Representante     VARCHAR(300) NOT NULL DEFAULT '',
    Alias             VARCHAR(300) NOT NULL DEFAULT '',
    Clave_Fiel        VARCHAR(300) NOT NULL DEFAULT '',
    Tipo_Empresa      VARCHAR(300) NOT NULL DEFAULT '',
    Representante_RFC VARCHAR(300) NOT NULL DEFAULT '',
    Usuario_PAC       VARCHAR(300) NOT NULL DEFAULT '',
    Clave_PAC         VARCHAR(300) NOT NULL DEFAULT '',
    Serie             VARCHAR(300) NOT NULL DEFAULT '',
    RFC               VARCHAR(300) NOT NULL DEFAULT '',
    Folio_inicial     VARCHAR(300) NOT NULL DEFAULT '',
    RegimenFiscal     VARCHAR(300) NOT NULL DEFAULT '',
    Ciudad            VARCHAR(300) NOT NULL DEFAULT '',
    CodigoPostal      VARCHAR(300) NOT NULL DEFAULT '',
    Telefono          VARCHAR(300) NOT NULL DEFAULT '',
    Fax               VARCHAR(300) NOT NULL DEFAULT '',
    Domicilio         VARCHAR(300) NOT NULL DEFAULT '',
    Pais              VARCHAR(300) NOT NULL DEFAULT '',
    Calle             VARCHAR(300) NOT NULL DEFAULT '',
    Numero_Exterior   VARCHAR(300) NOT NULL DEFAULT '',
    Numero_Interior   VARCHAR(300) NOT NULL DEFAULT '',
    Colonia           VARCHAR(300) NOT NULL DEFAULT '',
    Deleg_Munic       VARCHAR(300) NOT NULL DEFAULT '',
    Activo            VARCHAR(300) NOT NULL DEFAULT '',
    Observaciones     VARCHAR(300) NOT NULL DEFAULT '',
    Usuario           VARCHAR(300) NOT NULL DEFAULT '',
    Clave             VARCHAR(300) NOT NULL DEFAULT '',
    Archivo_Cer       VARCHAR(300) NOT NULL DEFAULT '',
    Archivo_Key       VARCHAR(300) NOT NULL DEFAULT '',
    Carpeta_Facturas  VARCHAR(300) NOT NULL DEFAULT '',
    Regimen_Fiscal    VARCHAR(300) NOT NULL DEFAULT ''
);

-- Delivery channels (Obtener_Delivers_Filtradas): Interno 0 = apps, 1 = own, 2 = disabled;
-- Precio = which of the product's prices (1..6) orders of this channel use.
CREATE TABLE Delivers (
    IdDeliver    INT IDENTITY PRIMARY KEY,
    DeliverName  VARCHAR(100) NOT NULL,
    BaseDatos    VARCHAR(60) NOT NULL,
    Usuario      VARCHAR(100) NOT NULL DEFAULT '',
    Precio       INT NOT NULL DEFAULT 1,
    Interno      INT NOT NULL DEFAULT 0
);

-- Ingredients: units (one list for every business), classifications, the ingredients with their
-- stock, and stock movements (a header per movement, one detail per ingredient: 0 = in, 1 = out).
CREATE TABLE UnidadesMedida (
    ID      INT PRIMARY KEY,
    Nombre  VARCHAR(60) NOT NULL
);

CREATE TABLE IngredientesClasificaciones (
    ID           INT IDENTITY PRIMARY KEY,
    Descripcion  VARCHAR(200) NOT NULL,
    Fecha        DATETIME NOT NULL DEFAULT LOCALTIMESTAMP,
    Terminado    INT NOT NULL DEFAULT 1,
    BaseDatos    VARCHAR(60) NOT NULL
);

CREATE TABLE Ingredientes (
    ID                INT IDENTITY PRIMARY KEY,
    Descripcion       VARCHAR(200) NOT NULL,
    TipoIngrediente   INT NOT NULL DEFAULT 0,
    Activo            INT NOT NULL DEFAULT 1,
    Inventariar       INT NOT NULL DEFAULT 0,
    UnidadMedida      INT NOT NULL DEFAULT 0,
    Fecha             DATETIME NOT NULL DEFAULT LOCALTIMESTAMP,
    Existencia        DECIMAL(12, 2) NOT NULL DEFAULT 0,
    Costo             DECIMAL(12, 2) NOT NULL DEFAULT 0,
    Clasificacion     INT NOT NULL DEFAULT 0,
    ExistenciaMinima  DECIMAL(12, 2) NOT NULL DEFAULT 0,
    Usuario           VARCHAR(100) NOT NULL DEFAULT '',
    BaseDatos         VARCHAR(60) NOT NULL
);

CREATE TABLE MovimientosIngredientes (
    Folio          INT IDENTITY PRIMARY KEY,
    Observaciones  VARCHAR(500) NOT NULL DEFAULT '',
    Fecha          DATETIME NOT NULL DEFAULT LOCALTIMESTAMP,
    Usuario        VARCHAR(100) NOT NULL DEFAULT '',
    BaseDatos      VARCHAR(60) NOT NULL
);

CREATE TABLE MovimientosIngredientesDetalles (
    ID                INT IDENTITY PRIMARY KEY,
    Folio             INT NOT NULL,
    Ingrediente       INT NOT NULL,
    Nombre            VARCHAR(200) NOT NULL,
    Cantidad          INT NOT NULL,
    AgregarDescontar  INT NOT NULL
);

-- ============================================================================================
-- Restaurante: comandas, cambios, cancelaciones, buffets y cobro - standin/Restaurante.java
-- Areas, Mesas, Clasificaciones, Comandas and ComandaDetalles are the shared tables above.
-- (Productos and Bufetes may also be written by the catalogue and set-up sections: IF NOT
-- EXISTS keeps one copy; the columns here are the ones these screens read.)
-- ============================================================================================

-- The kitchen order (one per send) a comanda line came in.
ALTER TABLE ComandaDetalles ADD COLUMN IF NOT EXISTS Pedido INT NOT NULL DEFAULT 0;
-- Productos stands above (its key is ID; Producto is the same number under the name these
-- endpoints use).
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Producto INT GENERATED ALWAYS AS (ID);
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Precio1 DECIMAL(12,4) NOT NULL DEFAULT 0;
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Ingredientes INT NOT NULL DEFAULT 0;
-- The product's stock, one figure for all warehouses: entries add to it, sales take from it, returns put back.
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Existencia DECIMAL(12,4) NOT NULL DEFAULT 0;
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Tipo INT NOT NULL DEFAULT 1;         -- 1 product, other = package
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS bufete INT NOT NULL DEFAULT 0;       -- 1 = included in the buffet
CREATE TABLE IF NOT EXISTS Bufetes (
    id_BFT       INT IDENTITY PRIMARY KEY,
    BaseDatos    VARCHAR(60) NOT NULL,
    descripcion  VARCHAR(100) NOT NULL,
    precio       DECIMAL(12,4) NOT NULL
);
-- The buffet each person of a comanda takes.
CREATE TABLE ComandaBuffets (
    Comanda  INT NOT NULL,
    Persona  INT NOT NULL,
    Buffet   INT NOT NULL,
    Precio   DECIMAL(12,4) NOT NULL,
    PRIMARY KEY (Comanda, Persona)
);
-- Units taken off a comanda line, with who and why.
CREATE TABLE ComandaCancelaciones (
    ID             INT IDENTITY PRIMARY KEY,
    Comanda        INT NOT NULL,
    Renglon        INT NOT NULL,
    Cantidad       DECIMAL(12,4) NOT NULL,
    Usuario        VARCHAR(100) NOT NULL,
    Observaciones  VARCHAR(500) NOT NULL,
    Fecha          DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);
-- Notices sent to waiters and cooks about a new comanda (push is outside; kept here).
CREATE TABLE ComandaNotificaciones (
    ID        INT IDENTITY PRIMARY KEY,
    Comanda   INT,
    Destino   VARCHAR(20) NOT NULL,     -- Meseros | Cocineros
    Contenido VARCHAR(2000) NOT NULL,
    Fecha     DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- ============================================================================================
-- Reportes de caja (payroll, expenses, cash box dialogs, receipts) - standin/ReportesCaja.java
-- Dates are kept to the second: the app reads {"date"} with "yyyy-MM-dd HH:mm:ss.SSS".
-- ============================================================================================

-- Payroll payments (Registro_Nomina). Personal is the staff name the app sends.
CREATE TABLE Nominas (
    ID             INT IDENTITY PRIMARY KEY,
    BaseDatos      VARCHAR(60) NOT NULL,
    Personal       VARCHAR(100) NOT NULL,
    Importe        DECIMAL(12,2) NOT NULL,
    Observaciones  VARCHAR(500) NOT NULL DEFAULT '',
    Usuario        VARCHAR(100) NOT NULL,
    Fecha          TIMESTAMP(0) NOT NULL DEFAULT LOCALTIMESTAMP(0)
);

-- Expenses (Gastos): TipoGasto is a TiposGastos.Gasto, Observaciones the text typed, Corte the
-- user's open cash shift (0 = none).
CREATE TABLE Gastos (
    Gasto          INT IDENTITY PRIMARY KEY,
    BaseDatos      VARCHAR(60) NOT NULL,
    TipoGasto      INT NOT NULL,
    Observaciones  VARCHAR(500) NOT NULL DEFAULT '',
    Importe        DECIMAL(12,2) NOT NULL,
    Usuario        VARCHAR(100) NOT NULL,
    Corte          INT NOT NULL DEFAULT 0,
    Fecha          TIMESTAMP(0) NOT NULL DEFAULT LOCALTIMESTAMP(0)
);

-- Funds added to (agregar_Fondos) and cash withdrawn from (Ventas_Retiros) the cash box.
CREATE TABLE FondosCaja (
    ID           INT IDENTITY PRIMARY KEY,
    BaseDatos    VARCHAR(60) NOT NULL,
    Usuario      VARCHAR(100) NOT NULL,
    Importe      DECIMAL(12,2) NOT NULL,
    Descripcion  VARCHAR(500) NOT NULL DEFAULT '',
    Corte        INT NOT NULL DEFAULT 0,
    Fecha        TIMESTAMP(0) NOT NULL DEFAULT LOCALTIMESTAMP(0)
);

CREATE TABLE Retiros (
    Retiro       INT IDENTITY PRIMARY KEY,
    BaseDatos    VARCHAR(60) NOT NULL,
    Usuario      VARCHAR(100) NOT NULL,
    Importe      DECIMAL(12,2) NOT NULL,
    Descripcion  VARCHAR(500) NOT NULL DEFAULT '',
    TipoRetiro   INT NOT NULL DEFAULT 0,
    Corte        INT NOT NULL DEFAULT 0,
    Fecha        TIMESTAMP(0) NOT NULL DEFAULT LOCALTIMESTAMP(0)
);

-- The cash counted when a shift is closed (Cerrar_Caja2 "fondo"). Cortes is the shift table of
-- the restaurant sections (Abrir_Caja2).
ALTER TABLE Cortes ADD COLUMN IF NOT EXISTS EfectivoEntregado DECIMAL(12,2) NOT NULL DEFAULT 0;

-- ============================================================================================
-- Cuenta (Mi cuenta, WhatsApp, Kiosco, older top-level screens) - standin/Cuenta.java
-- ============================================================================================

-- WhatsApp Business (outside service): the messages of every conversation, kept here as that
-- service would. Receptor 1 = received from the customer, 0 = sent by the business. A message
-- with media has TipoMedia audio/video/document/image and MediaID (its bytes are the Archivos
-- row 'WhatsApp/<MediaID>'). The app always sends basedatos "0" (all).
CREATE TABLE WhatsAppMensajes (
    ID                 INT IDENTITY PRIMARY KEY,
    Fecha              DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    Telefono           VARCHAR(20) NOT NULL,
    Nombre             VARCHAR(200) NOT NULL DEFAULT '',
    TipoMedia          VARCHAR(20) NOT NULL DEFAULT 'text',
    MediaID            VARCHAR(100) NOT NULL DEFAULT '',
    Mensaje            VARCHAR(4000) NOT NULL DEFAULT '',
    BaseDatos          VARCHAR(60) NOT NULL,
    Receptor           INT NOT NULL,
    TelefonoNegocio    VARCHAR(20) NOT NULL,
    TelefonoNegocioID  VARCHAR(40) NOT NULL,
    Usuario            VARCHAR(100) NOT NULL DEFAULT ''
);

-- Devices that get WhatsApp pushes (obtenerTokensWhatsApp, insertarActualizarTokensWhatsApp).
CREATE TABLE WhatsAppTokens (
    infoSerialNumber  VARCHAR(100) PRIMARY KEY,
    BaseDatos         VARCHAR(60) NOT NULL,
    infoDispositivo   VARCHAR(300) NOT NULL DEFAULT '',
    infoAWVersion     VARCHAR(50) NOT NULL DEFAULT '',
    infoToken         VARCHAR(500) NOT NULL DEFAULT '',
    Estado            INT NOT NULL DEFAULT 0
);

-- A sub-account's profile and CV (select_curriculum_id, crea_curriculum, actualizar_curriculum).
-- Empleado is UsuariosSecundarios.ID; Pais/Estado/Ciudad and Puesto (Permisos.ID) are ids.
CREATE TABLE Curriculum (
    Curriculum          INT IDENTITY PRIMARY KEY,
    Empleado            INT NOT NULL UNIQUE,
    Nombres             VARCHAR(100) NOT NULL DEFAULT '',
    Apellidos           VARCHAR(100) NOT NULL DEFAULT '',
    Correo              VARCHAR(200) NOT NULL DEFAULT '',
    Celular             VARCHAR(20) NOT NULL DEFAULT '',
    Pais                INT,
    Estado              INT,
    Ciudad              INT,
    FechaNacimiento     VARCHAR(10) NOT NULL DEFAULT '',
    CodigoPostal        VARCHAR(10) NOT NULL DEFAULT '0',
    Direccion           VARCHAR(300) NOT NULL DEFAULT '',
    ResumenProfesional  VARCHAR(2000) NOT NULL DEFAULT '',
    ExperienciaLaboral  VARCHAR(2000) NOT NULL DEFAULT '',
    FormacionAcademica  VARCHAR(2000) NOT NULL DEFAULT '',
    Cursos              VARCHAR(2000) NOT NULL DEFAULT '',
    Idiomas             VARCHAR(500) NOT NULL DEFAULT '',
    Actividades         VARCHAR(2000) NOT NULL DEFAULT '',
    Hobbies             VARCHAR(500) NOT NULL DEFAULT '',
    Puesto              INT
);
-- Payments on credit sales (Abonar.php of the Tienda abonos screen writes here): Cuenta is the
-- sale (Ventas.Cuenta), Forma_Pago the payment code (14/15/11/12/13/99).
CREATE TABLE IF NOT EXISTS Abonos (
    Abono       INT IDENTITY PRIMARY KEY,
    BaseDatos   VARCHAR(60) NOT NULL,
    Cuenta      INT NOT NULL,
    Importe     DECIMAL(12,2) NOT NULL,
    Forma_Pago  INT NOT NULL DEFAULT 0,
    Usuario     VARCHAR(100) NOT NULL,
    Referencia  VARCHAR(200) NOT NULL DEFAULT '',
    Fecha       DATETIME NOT NULL DEFAULT LOCALTIMESTAMP
);

-- What the stock reports read of a product: its brand (Marcas.ID), supplier (Proveedores.ID),
-- model and minimum stock.
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Marca INT NOT NULL DEFAULT 0;
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Proveedor INT NOT NULL DEFAULT 0;
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Modelo VARCHAR(100) NOT NULL DEFAULT '';
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Minimo DECIMAL(12,2) NOT NULL DEFAULT 0;
-- The supplier columns the stock and supplier reports read (Registro's suppliers have them).
ALTER TABLE Proveedores ADD COLUMN IF NOT EXISTS Empresa INT NOT NULL DEFAULT 0;
ALTER TABLE Proveedores ADD COLUMN IF NOT EXISTS Nombre VARCHAR(200);
ALTER TABLE Proveedores ADD COLUMN IF NOT EXISTS Alias VARCHAR(200);
ALTER TABLE Proveedores ADD COLUMN IF NOT EXISTS Activo INT NOT NULL DEFAULT 1;
-- A product's other sale prices (buscar_varios_precios); Precio1 is the restaurant's column.
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Precio2 DECIMAL(12,2) NOT NULL DEFAULT 0;
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Precio3 DECIMAL(12,2) NOT NULL DEFAULT 0;
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Precio4 DECIMAL(12,2) NOT NULL DEFAULT 0;

-- How each sale was paid (the charge screens write it; shared with them).
-- Delivery services a bill can go out with (MostrarDeliversById); Interno 1 = own staff.
CREATE TABLE IF NOT EXISTS Delivers (
    IdDeliver    INT IDENTITY PRIMARY KEY,
    BaseDatos    VARCHAR(60) NOT NULL,
    DeliverName  VARCHAR(100) NOT NULL,
    Interno      INT NOT NULL DEFAULT 1
);
-- Payment methods (ObtenerMetodosPago); 11 cash, 14/15 cards, 18/19 card tips, 99 other.
CREATE TABLE IF NOT EXISTS MetodosPago (
    ID           INT PRIMARY KEY,
    Descripcion  VARCHAR(100) NOT NULL
);
-- What a restaurant sale keeps beyond the shared Ventas row.
ALTER TABLE Ventas ADD COLUMN IF NOT EXISTS Comanda INT NOT NULL DEFAULT 0;
ALTER TABLE Ventas ADD COLUMN IF NOT EXISTS NombreMesa VARCHAR(100) NOT NULL DEFAULT '';
ALTER TABLE Ventas ADD COLUMN IF NOT EXISTS NombreMesero VARCHAR(100) NOT NULL DEFAULT '';
ALTER TABLE Ventas ADD COLUMN IF NOT EXISTS Forma_Pago INT NOT NULL DEFAULT 11;
ALTER TABLE Ventas ADD COLUMN IF NOT EXISTS Descuento DECIMAL(12,2) NOT NULL DEFAULT 0;
ALTER TABLE Ventas ADD COLUMN IF NOT EXISTS Efectivo DECIMAL(12,2) NOT NULL DEFAULT 0;
ALTER TABLE Ventas ADD COLUMN IF NOT EXISTS Deliver INT NOT NULL DEFAULT 0;

-- Global invoices (the SAT stamp itself is an outside service: the stand-in makes a UUID) and
-- the payments of the tickets each one covers. Its PDF and XML are files (Archivos) named
-- Facturas_Clientes/Facturas_Clientes_AW_Restaurantes/<BaseDatos>-<Serie>-<Folio>.pdf/.xml.
CREATE TABLE FacturasGlobales (
    ID              INT IDENTITY PRIMARY KEY,
    BaseDatos       VARCHAR(60) NOT NULL,
    Serie           VARCHAR(10) NOT NULL DEFAULT 'FG',
    Folio           INT NOT NULL,
    NombreReceptor  VARCHAR(200) NOT NULL DEFAULT 'PUBLICO EN GENERAL',
    UUID            VARCHAR(60) NOT NULL,
    Importe         DECIMAL(12,2) NOT NULL,
    FormaPago       VARCHAR(10) NOT NULL,
    Mes             VARCHAR(10) NOT NULL DEFAULT '',
    Periodicidad    VARCHAR(10) NOT NULL DEFAULT '',
    Fecha           TIMESTAMP(0) NOT NULL DEFAULT LOCALTIMESTAMP(0)
);

CREATE TABLE FacturaGlobalTickets (
    Factura      INT NOT NULL,
    Cuenta       INT NOT NULL,
    Metodo_Pago  INT NOT NULL,
    PRIMARY KEY (Cuenta, Metodo_Pago)
);
-- Returns name the sale line they come from (Renglon = VentasDetalles.ID; 0 = by description).
ALTER TABLE Devoluciones ADD COLUMN IF NOT EXISTS Renglon INT NOT NULL DEFAULT 0;
ALTER TABLE Devoluciones ADD COLUMN IF NOT EXISTS Usuario VARCHAR(100) NOT NULL DEFAULT '';

-- Payments on a client's credit sale (Abonar); each lowers Ventas.Saldo.
CREATE TABLE IF NOT EXISTS Abonos (
    ID               INT IDENTITY PRIMARY KEY,
    BaseDatos        VARCHAR(60) NOT NULL,
    Cuenta           INT NOT NULL,
    Importe          DECIMAL(12,2) NOT NULL,
    Forma_Pago       INT NOT NULL,
    Usuario          VARCHAR(100) NOT NULL DEFAULT '',
    Referencia       VARCHAR(200) NOT NULL DEFAULT '',
    Folio_Devolucion VARCHAR(60) NOT NULL DEFAULT '0',
    Fecha            DATETIME NOT NULL DEFAULT LOCALTIMESTAMP
);
-- Reportes de caja made Abonos first (key Abono): the columns this section writes and reads
ALTER TABLE Abonos ADD COLUMN IF NOT EXISTS Folio_Devolucion VARCHAR(60) NOT NULL DEFAULT '0';
ALTER TABLE Abonos ADD COLUMN IF NOT EXISTS ID INT GENERATED ALWAYS AS (Abono);
-- Payment intents sent to a Mercado Pago Point terminal (outside service: the stand-in's
-- terminal accepts every intent, paid by credit card).
CREATE TABLE IF NOT EXISTS MercadoPagoIntenciones (
    id           VARCHAR(60) PRIMARY KEY,
    AccessToken  VARCHAR(300) NOT NULL,
    device_id    VARCHAR(100) NOT NULL,
    amount       DECIMAL(12,2) NOT NULL,
    Estado       VARCHAR(20) NOT NULL DEFAULT 'FINISHED',
    tipo         VARCHAR(30) NOT NULL DEFAULT 'credit_card',
    Fecha        DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);
-- Dish modifiers offered as chips when editing a dish's notes (ObtenerModificaciones).
CREATE TABLE IF NOT EXISTS Modificaciones (
    ID            INT IDENTITY PRIMARY KEY,
    BaseDatos     VARCHAR(60) NOT NULL,
    Modificacion  VARCHAR(100) NOT NULL,
    Abreviatura   VARCHAR(20) NOT NULL DEFAULT '',
    Activo        INT NOT NULL DEFAULT 1
);

-- ============================================================================================
-- Registro: products and packages (ProductoById / CrearActualizarProducto) - standin/Registro.java
-- Productos stands above (key ID); these are the columns the product screen saves and reads back.
-- ============================================================================================
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Precio5 DECIMAL(12,2) NOT NULL DEFAULT 0;
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Precio6 DECIMAL(12,2) NOT NULL DEFAULT 0;
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS ClaveProdServ VARCHAR(20) NOT NULL DEFAULT '';
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Unidad VARCHAR(60) NOT NULL DEFAULT '';
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS ClaveUnidad VARCHAR(20) NOT NULL DEFAULT '';
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Moneda VARCHAR(10) NOT NULL DEFAULT '90';
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS MonedaManual VARCHAR(20) NOT NULL DEFAULT '0';
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS CostoMoneda VARCHAR(20) NOT NULL DEFAULT '0';
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Modelo_Interno VARCHAR(100) NOT NULL DEFAULT '';
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Inventariar INT NOT NULL DEFAULT 1;
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Cocina INT NOT NULL DEFAULT 0;
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Publicar INT NOT NULL DEFAULT 0;
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS PrecioWeb INT NOT NULL DEFAULT 1;      -- which price (1-4) the web shows
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Observaciones VARCHAR(500) NOT NULL DEFAULT '';
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS inhaWeb INT NOT NULL DEFAULT 0;
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS ObjetoImp VARCHAR(10) NOT NULL DEFAULT '2';
ALTER TABLE Productos ADD COLUMN IF NOT EXISTS Usuario VARCHAR(100) NOT NULL DEFAULT '';
-- 1 = the business allows a product priced 0 (ObtenerPrecio).
ALTER TABLE Negocios ADD COLUMN IF NOT EXISTS PrecioCero INT NOT NULL DEFAULT 0;

-- ============================================================================================
-- Registro: packages (InsertarActualizarInvPaquetes2, Select_Productos_Paquete,
-- EliminarPaqueteDetalle) - standin/RegistroPaquetes.java. A package is a row of Productos with
-- Tipo 2; these are its lines (the products it holds and how many of each).
-- ============================================================================================
CREATE TABLE PaquetesDetalle (
    BaseDatos    VARCHAR(60) NOT NULL,
    Paquete      INT NOT NULL,
    Producto     INT NOT NULL,
    Cantidad     DECIMAL(12,2) NOT NULL DEFAULT 1,
    PRIMARY KEY (Paquete, Producto)
);
