-- Repository schema of a classic database (no p_tree_types), plain SQL for H2 in Oracle mode. The
-- driver stand-in oracle.jdbc.driver.OracleDriver runs it once, when a new database is created.
-- p_profiles and p_designer_users are created by the designer itself.

CREATE TABLE p_object_types (
    id NUMBER(10) NOT NULL PRIMARY KEY,
    parent_id NUMBER(10) REFERENCES p_object_types (id),
    name VARCHAR2(100) NOT NULL,
    description VARCHAR2(1000)
);

CREATE TABLE p_page_types (
    id NUMBER(10) NOT NULL PRIMARY KEY,
    parent_id NUMBER(10) REFERENCES p_page_types (id),
    name VARCHAR2(100) NOT NULL,
    description VARCHAR2(1000)
);

CREATE TABLE p_media_types (
    id NUMBER(10) NOT NULL PRIMARY KEY,
    parent_id NUMBER(10) REFERENCES p_media_types (id),
    name VARCHAR2(100) NOT NULL,
    description VARCHAR2(1000)
);

CREATE TABLE p_source_types (
    id NUMBER(10) NOT NULL PRIMARY KEY,
    parent_id NUMBER(10) REFERENCES p_source_types (id),
    name VARCHAR2(100) NOT NULL,
    description VARCHAR2(1000)
);

CREATE TABLE p_objects (
    id NUMBER(18) NOT NULL PRIMARY KEY,
    type_id NUMBER(10) NOT NULL REFERENCES p_object_types (id),
    name VARCHAR2(100) NOT NULL,
    description VARCHAR2(1000),
    tag CLOB
);

CREATE TABLE p_sticky_notes (
    id NUMBER(18) NOT NULL PRIMARY KEY,
    object_id NUMBER(18) NOT NULL REFERENCES p_objects (id) ON DELETE CASCADE,
    text VARCHAR2(4000),
    position NUMBER(10),
    color VARCHAR2(30)
);

CREATE TABLE p_pages (
    id NUMBER(10) NOT NULL PRIMARY KEY,
    type_id NUMBER(10) NOT NULL REFERENCES p_page_types (id),
    name VARCHAR2(100) NOT NULL,
    title_id NUMBER(18) REFERENCES p_objects (id),
    head_id NUMBER(18) REFERENCES p_objects (id),
    body_id NUMBER(18) REFERENCES p_objects (id),
    target VARCHAR2(15),
    is_public NUMBER(1),
    get_no_refresh_order NUMBER(1),
    put_no_refresh_order NUMBER(1)
);

CREATE TABLE p_roles (
    id NUMBER(10) NOT NULL PRIMARY KEY,
    parent_id NUMBER(10) REFERENCES p_roles (id),
    name VARCHAR2(100),
    description VARCHAR2(1000)
);

CREATE TABLE p_page_roles (
    page_id NUMBER(10) NOT NULL REFERENCES p_pages (id),
    role_id NUMBER(10) NOT NULL REFERENCES p_roles (id),
    PRIMARY KEY (page_id, role_id)
);

CREATE TABLE p_media (
    id NUMBER(10) NOT NULL PRIMARY KEY,
    type_id NUMBER(10) REFERENCES p_media_types (id),
    name VARCHAR2(100) NOT NULL,
    mime_type VARCHAR2(40),
    file_name VARCHAR2(100),
    description VARCHAR2(4000),
    last_updated DATE,
    doc_size NUMBER(18),
    content_blob BLOB
);

CREATE TABLE p_sources (
    id NUMBER(10) NOT NULL PRIMARY KEY,
    type_id NUMBER(10) NOT NULL REFERENCES p_source_types (id),
    name VARCHAR2(100) NOT NULL,
    table_name VARCHAR2(100) NOT NULL,
    column_name VARCHAR2(200) NOT NULL,
    description VARCHAR2(4000)
);

CREATE TABLE p_params (
    id NUMBER(10) NOT NULL PRIMARY KEY,
    param_nr NUMBER(3) NOT NULL,
    row_id NUMBER(18),
    page_id NUMBER(10) NOT NULL REFERENCES p_pages (id),
    source_id NUMBER(10) NOT NULL REFERENCES p_sources (id),
    object_id NUMBER(18) NOT NULL REFERENCES p_objects (id)
);

CREATE TABLE p_page_params (
    id NUMBER(10) NOT NULL PRIMARY KEY,
    page_id NUMBER(10) NOT NULL REFERENCES p_pages (id),
    name VARCHAR2(100) NOT NULL,
    value VARCHAR2(4000),
    row_id NUMBER(18),
    source_id NUMBER(10) REFERENCES p_sources (id)
);

CREATE TABLE p_config (
    id NUMBER(10) NOT NULL PRIMARY KEY,
    parameter VARCHAR2(100) UNIQUE,
    value VARCHAR2(4000)
);

CREATE TABLE p_modules (
    name VARCHAR2(128) NOT NULL PRIMARY KEY
);

CREATE TABLE p_snapshots (
    id NUMBER(10) NOT NULL PRIMARY KEY,
    name VARCHAR2(40),
    description VARCHAR2(2000),
    creation_user VARCHAR2(100),
    creation_date DATE
);

CREATE TABLE p_repository_objects (
    object_name VARCHAR2(128) NOT NULL PRIMARY KEY,
    object_type VARCHAR2(30)
);

-- Oracle's dictionary view of PL/SQL source (the packages named in p_modules), here a plain table.
CREATE TABLE user_source (
    name VARCHAR2(128),
    type VARCHAR2(12),
    line NUMBER,
    text VARCHAR2(4000)
);

-- Row 0 marks the latest state.
INSERT INTO p_snapshots (id, name, description) VALUES (0, 'LATEST', 'Latest state');

-- The tables a snapshot covers.
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_object_types', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_page_types', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_media_types', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_source_types', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_objects', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_sticky_notes', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_pages', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_roles', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_page_roles', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_media', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_sources', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_params', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_page_params', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_config', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_modules', 'TABLE');

INSERT INTO p_object_types (id, parent_id, name) VALUES (1, NULL, 'Root');
INSERT INTO p_page_types (id, parent_id, name) VALUES (1, NULL, 'Root');
INSERT INTO p_media_types (id, parent_id, name) VALUES (1, NULL, 'Root');
INSERT INTO p_source_types (id, parent_id, name) VALUES (1, NULL, 'Root');
