-- Configuration of the imagemedical database: the tables Dcfields, Dctypes, Dctables and
-- Dcfldndx, which describe every data table. The data tables themselves are made by
-- cases.SqlTables from these rows.
--   Dctypes:  VR, its column type (DBTYPE), length (LEN) and default (DEFVAL)
--   Dcfields: COLID, its column name (DBNAME), VR, NOT NULL flag (ISNOTNULL, Y/N), a shorter
--             length (MAXLEN, 0 = that of the type), DICOM tag(s) (DICOMTAG, "gggg,eeee",
--             several joined by "_") and header name (HEADER); ID gives the column order
--   Dctables: the tables (TABLENAME) that hold a COLID; AUTO_INC Y for an auto_increment column
--   Dcfldndx: the indices of a table: NAME, columns (NDX, comma-separated) and TYPE
--             (INDEX or UNIQUE)
DROP TABLE IF EXISTS Dcfields, Dctypes, Dctables, Dcfldndx;

CREATE TABLE Dctypes (
  VR VARCHAR(8) NOT NULL PRIMARY KEY,
  DBTYPE VARCHAR(32) NOT NULL,
  LEN INT NOT NULL DEFAULT 0,
  DEFVAL VARCHAR(64)
);

CREATE TABLE Dcfields (
  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  COLID VARCHAR(8) NOT NULL UNIQUE,
  DBNAME VARCHAR(32) NOT NULL,
  VR VARCHAR(8) NOT NULL,
  ISNOTNULL CHAR(1) NOT NULL DEFAULT 'N',
  MAXLEN INT NOT NULL DEFAULT 0,
  DICOMTAG VARCHAR(64),
  HEADER VARCHAR(64)
);

CREATE TABLE Dctables (
  COLID VARCHAR(8) NOT NULL,
  TABLENAME VARCHAR(32) NOT NULL,
  AUTO_INC CHAR(1) NOT NULL DEFAULT 'N',
  PRIMARY KEY (COLID, TABLENAME)
);

CREATE TABLE Dcfldndx (
  TABLENAME VARCHAR(32) NOT NULL,
  NAME VARCHAR(32),
  NDX VARCHAR(255) NOT NULL,
  TYPE VARCHAR(16)
);

INSERT INTO Dctypes (VR, DBTYPE, LEN, DEFVAL) VALUES
  ('UI', 'VARCHAR', 64, ''),
  ('LO', 'VARCHAR', 64, ''),
  ('SH', 'VARCHAR', 16, ''),
  ('CS', 'VARCHAR', 16, ''),
  ('PN', 'VARCHAR', 64, ''),
  ('DA', 'CHAR', 8, ''),
  ('TM', 'VARCHAR', 16, ''),
  ('IS', 'INT', 11, NULL),
  ('wa', 'VARCHAR', 64, '');

-- study table
INSERT INTO Dcfields (COLID, DBNAME, VR, ISNOTNULL, MAXLEN, DICOMTAG, HEADER) VALUES
  ('SYUI', 'STYIUID', 'UI', 'Y', 0, '0020,000D', 'Study UID'),
  ('FOLD', 'FOLDER', 'LO', 'Y', 0, NULL, 'Folder'),
  ('SRCS', 'SRCSTUDY', 'UI', 'Y', 0, NULL, 'Source Study'),
  ('FLLF', 'FOLDERLF', 'CS', 'N', 0, NULL, 'Folder Flag'),
  ('STAT', 'STAT', 'CS', 'N', 0, NULL, 'State'),
  ('PANM', 'PNAME', 'PN', 'N', 0, '0010,0010', 'Patient Name'),
  ('PAID', 'PID', 'LO', 'N', 0, '0010,0020', 'Patient ID'),
  ('PSEX', 'PSEX', 'CS', 'N', 0, '0010,0040', 'Sex'),
  ('PBDT', 'PBDATE', 'DA', 'N', 0, '0010,0030', 'Birth Date'),
  ('ACNO', 'ACCNO', 'SH', 'N', 0, '0008,0050', 'Accession No'),
  ('REFP', 'REFPHNAME', 'PN', 'N', 0, '0008,0090', 'Referrer'),
  ('STDS', 'STYDESCR', 'LO', 'N', 0, '0008,1030', 'Study Description'),
  ('MODY', 'MODALITY', 'CS', 'N', 0, '0008,0061', 'Modality'),
  ('SYDT', 'STYDATE', 'DA', 'N', 0, '0008,0020', 'Study Date'),
  ('SYTM', 'STYTIME', 'TM', 'N', 0, '0008,0030', 'Study Time'),
  ('DATE', 'THEDATE', 'DA', 'N', 0, NULL, 'Date'),
  ('TIME', 'THETIME', 'TM', 'N', 0, NULL, 'Time'),
  ('MAIN', 'MAINST', 'IS', 'N', 0, NULL, 'Main State'),
  ('PSUI', 'PSTYIUID', 'UI', 'N', 0, NULL, 'Proposed Study UID'),
  ('PRIO', 'PRIORITY', 'IS', 'N', 0, NULL, 'Priority'),
  ('NOBJ', 'NUMOFOBJ', 'IS', 'N', 0, NULL, 'Objects'),
  ('MINS', 'MINSOPIUID', 'UI', 'N', 0, NULL, 'First Object'),
  ('RPST', 'REPORTST', 'IS', 'N', 0, NULL, 'Report State');
INSERT INTO Dctables (COLID, TABLENAME) VALUES
  ('SYUI', 'Dcstudy'), ('FOLD', 'Dcstudy'), ('SRCS', 'Dcstudy'), ('FLLF', 'Dcstudy'),
  ('STAT', 'Dcstudy'), ('PANM', 'Dcstudy'), ('PAID', 'Dcstudy'), ('PSEX', 'Dcstudy'),
  ('PBDT', 'Dcstudy'), ('ACNO', 'Dcstudy'), ('REFP', 'Dcstudy'), ('STDS', 'Dcstudy'),
  ('MODY', 'Dcstudy'), ('SYDT', 'Dcstudy'), ('SYTM', 'Dcstudy'), ('DATE', 'Dcstudy'),
  ('TIME', 'Dcstudy'), ('MAIN', 'Dcstudy'), ('PSUI', 'Dcstudy'), ('PRIO', 'Dcstudy'),
  ('NOBJ', 'Dcstudy'), ('MINS', 'Dcstudy'), ('RPST', 'Dcstudy');
INSERT INTO Dcfldndx (TABLENAME, NAME, NDX, TYPE) VALUES
  ('Dcstudy', 'iSTYIUID', 'STYIUID', 'INDEX');

-- object table
INSERT INTO Dcfields (COLID, DBNAME, VR, ISNOTNULL, MAXLEN, DICOMTAG, HEADER) VALUES
  ('SEUI', 'SERIUID', 'UI', 'N', 0, '0020,000E', 'Series UID'),
  ('SOUI', 'SOPIUID', 'UI', 'Y', 0, '0008,0018', 'Object UID'),
  ('SOPC', 'SOPCLUID', 'UI', 'N', 0, '0008,0016', 'SOP Class'),
  ('FNAM', 'FNAME', 'LO', 'N', 0, NULL, 'File'),
  ('IROW', 'IROWS', 'IS', 'N', 0, '0028,0010', 'Rows'),
  ('ICOL', 'ICOLUMNS', 'IS', 'N', 0, '0028,0011', 'Columns'),
  ('MODA', 'OMODALITY', 'CS', 'N', 0, '0008,0060', 'Series Modality'),
  ('NOFR', 'NOOFFRAMES', 'IS', 'N', 0, '0028,0008', 'Frames'),
  ('SIZE', 'SIZE', 'IS', 'N', 0, NULL, 'Size');
INSERT INTO Dctables (COLID, TABLENAME) VALUES
  ('SYUI', 'Dcobject'), ('SEUI', 'Dcobject'), ('SOUI', 'Dcobject'), ('SOPC', 'Dcobject'),
  ('FNAM', 'Dcobject'), ('IROW', 'Dcobject'), ('ICOL', 'Dcobject'), ('MODA', 'Dcobject'),
  ('NOFR', 'Dcobject'), ('SIZE', 'Dcobject');
INSERT INTO Dcfldndx (TABLENAME, NAME, NDX, TYPE) VALUES
  ('Dcobject', 'iSTYIUID', 'STYIUID', 'INDEX');

-- report table
INSERT INTO Dcfields (COLID, DBNAME, VR, ISNOTNULL, MAXLEN, DICOMTAG, HEADER) VALUES
  ('RPUI', 'PBRIUID', 'UI', 'Y', 0, NULL, 'Report UID');
INSERT INTO Dctables (COLID, TABLENAME) VALUES
  ('SYUI', 'Dcreport'), ('RPUI', 'Dcreport');

-- users (access) and groups
INSERT INTO Dcfields (COLID, DBNAME, VR, ISNOTNULL, MAXLEN, DICOMTAG, HEADER) VALUES
  ('ACID', 'ID', 'LO', 'Y', 32, NULL, 'Account'),
  ('ACUN', 'USERNAME', 'LO', 'N', 0, NULL, 'User Name'),
  ('ACGR', 'AGROUP', 'LO', 'N', 32, NULL, 'Group'),
  ('GRID', 'ID', 'LO', 'Y', 32, NULL, 'Group'),
  ('GRRI', 'RIGHTS', 'LO', 'N', 0, NULL, 'Rights');
INSERT INTO Dctables (COLID, TABLENAME) VALUES
  ('ACID', 'Dcaccess'), ('ACUN', 'Dcaccess'), ('ACGR', 'Dcaccess'),
  ('GRID', 'Dcgroups'), ('GRRI', 'Dcgroups');

-- targets (other devices and servers) and their services
INSERT INTO Dcfields (COLID, DBNAME, VR, ISNOTNULL, MAXLEN, DICOMTAG, HEADER) VALUES
  ('TGID', 'ID', 'LO', 'Y', 32, NULL, 'Device'),
  ('TGHO', 'HOST', 'LO', 'N', 0, NULL, 'Host'),
  ('TGPR', 'PROTOCOL', 'CS', 'N', 0, NULL, 'Protocol'),
  ('TGTY', 'TYPE', 'CS', 'N', 0, NULL, 'Type'),
  ('TGDB', 'DBONLY', 'CS', 'N', 0, NULL, 'Database Only'),
  ('DSDE', 'DEVICE', 'LO', 'N', 32, NULL, 'Device'),
  ('DSSE', 'SERVICE', 'LO', 'N', 0, NULL, 'Service');
INSERT INTO Dctables (COLID, TABLENAME) VALUES
  ('TGID', 'Dctargets'), ('TGHO', 'Dctargets'), ('TGPR', 'Dctargets'), ('TGTY', 'Dctargets'),
  ('TGDB', 'Dctargets'), ('DSDE', 'Dcdevserv'), ('DSSE', 'Dcdevserv');

-- archive
INSERT INTO Dcfields (COLID, DBNAME, VR, ISNOTNULL, MAXLEN, DICOMTAG, HEADER) VALUES
  ('ARDI', 'ARCHDIR', 'LO', 'N', 0, NULL, 'Archive Folder');
INSERT INTO Dctables (COLID, TABLENAME) VALUES
  ('SYUI', 'Dcarchive'), ('ARDI', 'Dcarchive'), ('NOBJ', 'Dcarchive');

-- study edit (EditStudy, IMFieldManager): the mod flag of a field, N = never written to the
-- DICOM files, R = always a soft change, empty = as the edit asks
ALTER TABLE Dcfields ADD COLUMN MODFLAG CHAR(1);
UPDATE Dcfields SET MODFLAG = 'N' WHERE COLID IN ('SYUI', 'SEUI', 'SOUI');
