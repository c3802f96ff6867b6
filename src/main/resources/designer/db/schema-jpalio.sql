-- Repository schema of a jPalio database (DBContext.isJPalio: p_tree_types exists), plain SQL for
-- H2 in Oracle mode. The driver stand-in oracle.jdbc.driver.OracleDriver runs it once, when a new
-- database is created. p_profiles and p_designer_users are created by the designer itself.

CREATE TABLE p_tree_types (
    id NUMBER(10) NOT NULL PRIMARY KEY,
    parent_id NUMBER(10) REFERENCES p_tree_types (id),
    name VARCHAR2(100) NOT NULL,
    description VARCHAR2(1000)
);

CREATE TABLE p_objects (
    id NUMBER(18) NOT NULL PRIMARY KEY,
    type_id NUMBER(10) NOT NULL REFERENCES p_tree_types (id),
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

CREATE TABLE p_mime_types (
    id NUMBER(10) NOT NULL PRIMARY KEY,
    name VARCHAR2(100),
    value VARCHAR2(100)
);

CREATE TABLE p_pages (
    id NUMBER(10) NOT NULL PRIMARY KEY,
    type_id NUMBER(10) NOT NULL REFERENCES p_tree_types (id),
    name VARCHAR2(100) NOT NULL,
    mime_type_id NUMBER(10) REFERENCES p_mime_types (id),
    header_id NUMBER(18) REFERENCES p_objects (id),
    body_id NUMBER(18) REFERENCES p_objects (id),
    is_protected NUMBER(1),
    is_no_refresh NUMBER(1),
    is_binary NUMBER(1)
);

CREATE TABLE p_privs (
    id NUMBER(10) NOT NULL PRIMARY KEY,
    name VARCHAR2(100),
    description VARCHAR2(1000)
);

CREATE TABLE p_page_privs (
    page_id NUMBER(10) NOT NULL REFERENCES p_pages (id),
    priv_id NUMBER(10) NOT NULL REFERENCES p_privs (id),
    PRIMARY KEY (page_id, priv_id)
);

CREATE TABLE p_media (
    id NUMBER(10) NOT NULL PRIMARY KEY,
    type_id NUMBER(10) REFERENCES p_tree_types (id),
    name VARCHAR2(100) NOT NULL,
    mime_type_id NUMBER(10) REFERENCES p_mime_types (id),
    file_name VARCHAR2(100),
    description VARCHAR2(4000),
    last_updated DATE,
    doc_size NUMBER(18),
    content BLOB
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

-- Row 0 marks the latest state.
INSERT INTO p_snapshots (id, name, description) VALUES (0, 'LATEST', 'Latest state');

-- The tables a snapshot covers.
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_tree_types', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_objects', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_sticky_notes', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_mime_types', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_pages', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_privs', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_page_privs', 'TABLE');
INSERT INTO p_repository_objects (object_name, object_type) VALUES ('p_media', 'TABLE');

INSERT INTO p_tree_types (id, parent_id, name) VALUES (1, NULL, 'Root');
