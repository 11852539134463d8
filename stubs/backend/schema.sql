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

-- Stored files served by GET on their route (not .php), e.g. 'img/logo-bd_demo.png'. Upload
-- endpoints of other sections write here too.
CREATE TABLE Archivos (
    Ruta           VARCHAR(300) PRIMARY KEY,
    TipoContenido  VARCHAR(100) NOT NULL DEFAULT 'application/octet-stream',
    Contenido      VARBINARY(16777216) NOT NULL,
    Fecha          DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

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

-- Product classifications and brands: Usuario made it, Activo 1 enabled / 0 disabled (the app
-- calls it "Modo").
CREATE TABLE Clasificaciones (
    ID           INT IDENTITY PRIMARY KEY,
    BaseDatos    VARCHAR(60) NOT NULL,
    Descripcion  VARCHAR(200) NOT NULL,
    Usuario      VARCHAR(100),
    Activo       INT NOT NULL DEFAULT 1
);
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

-- Clients and suppliers: the fields crea_actualiza_cliente / crea_actualiza_proveedor send, as
-- text (the app sends and reads them as text). Empresa is the ID; Activo 1 active, 0 inactive.
CREATE TABLE Clientes (
    Empresa INT IDENTITY PRIMARY KEY, BaseDatos VARCHAR(60) NOT NULL,
    Nombre VARCHAR(200), Alias VARCHAR(200), Tipo VARCHAR(20), RFC VARCHAR(20), Activo INT NOT NULL DEFAULT 1,
    Representante VARCHAR(200), Telefono VARCHAR(40), Observaciones VARCHAR(500), Instrucciones VARCHAR(500),
    Dias VARCHAR(20), Credito VARCHAR(30), Tipo_Empresa VARCHAR(20), Correo VARCHAR(200), Fis_Calle VARCHAR(200),
    Fis_NoExterior VARCHAR(20), Fis_NoInterior VARCHAR(20), Fis_Colonia VARCHAR(200), Fis_CodigoPostal VARCHAR(20),
    Fis_Localidad VARCHAR(200), Fis_Municipio VARCHAR(200), Fis_Estado VARCHAR(200), Fis_Pais VARCHAR(100),
    Creo VARCHAR(100), Saldo VARCHAR(30), Monedero VARCHAR(30), Saldo_Monedero VARCHAR(30), Entre_Calles VARCHAR(200),
    Referencia VARCHAR(300), Cuenta_Pago VARCHAR(60), ResidenciaFiscal VARCHAR(20), NumRegIdTrib VARCHAR(60),
    Forma_Pago VARCHAR(20), codigoBarras VARCHAR(100)
);
CREATE TABLE Proveedores (
    Empresa INT IDENTITY PRIMARY KEY, BaseDatos VARCHAR(60) NOT NULL,
    Nombre VARCHAR(200), Alias VARCHAR(200), Tipo VARCHAR(20), RFC VARCHAR(20), Activo INT NOT NULL DEFAULT 1,
    Representante VARCHAR(200), Telefono VARCHAR(40), Tipo_Empresa VARCHAR(20), Correo VARCHAR(200),
    Fis_Calle VARCHAR(200), Fis_NoExterior VARCHAR(20), Fis_NoInterior VARCHAR(20), Fis_Colonia VARCHAR(200),
    Fis_CodigoPostal VARCHAR(20), Fis_Localidad VARCHAR(200), Fis_Municipio VARCHAR(200), Fis_Estado VARCHAR(200),
    Fis_Pais VARCHAR(100), Creo VARCHAR(100), Entre_Calles VARCHAR(200), Referencia VARCHAR(300),
    Cuenta_Pago VARCHAR(60), ResidenciaFiscal VARCHAR(20), NumRegIdTrib VARCHAR(60), Forma_Pago VARCHAR(20)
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
