-- Configuration of the imagemedical database: the tables Dcfields, Dctypes, Dctables and
-- Dcfldndx, which describe every data table. The data tables themselves are made by
-- cases.SqlTables from these rows.
--   Dctypes:  VR, its column type (DBTYPE), length (LEN) and default (DEFVAL)
--   Dcfields: COLID, its column name (DBNAME), VR, NOT NULL flag (ISNOTNULL, Y/N), a shorter
--             length (MAXLEN, 0 = that of the type), DICOM tag(s) (DICOMTAG, "gggg,eeee",
--             several joined by "_"), header name (HEADER) and mod flag (MODFLAG); ID gives
--             the column order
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
  HEADER VARCHAR(64),
  MODFLAG CHAR(1)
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

-- list action Forward: the device services table gets an auto_increment column of its own, so
-- that it has no ID column beside the targets' ID (DcForward joins them by bare ID and DEVICE)
INSERT INTO Dcfields (COLID, DBNAME, VR, ISNOTNULL, MAXLEN, DICOMTAG, HEADER) VALUES
  ('DSNO', 'DEVSERVNO', 'IS', 'Y', 0, NULL, 'Number');
INSERT INTO Dctables (COLID, TABLENAME, AUTO_INC) VALUES
  ('DSNO', 'Dcdevserv', 'Y');

-- scheduler: patients, orders, their insurers, facilities, devices and procedures. Each table has
-- its own auto_increment key (NOT NULL), so that a natural join of two of them matches only on
-- the columns they share (PATID, INSID, FACID, PROCID); a column that refers to another table's
-- key has a colid of its own (nullable). 0EPI and 0ETI are the procedure and its time in the
-- procedure rows of a device page (the refreshing records of a device validator).
INSERT INTO Dcfields (COLID, DBNAME, VR, ISNOTNULL, MAXLEN, DICOMTAG, HEADER) VALUES
  ('0PAI', 'PATID', 'IS', 'Y', 0, NULL, 'Patient'),
  ('0PNA', 'PATNAME', 'PN', 'N', 0, NULL, 'Patient Name'),
  ('0PBD', 'PATBDATE', 'DA', 'N', 0, NULL, 'Birth Date'),
  ('0PMR', 'PATMRN', 'LO', 'N', 0, NULL, 'Medical Record No'),
  ('0ZID', 'ORDID', 'IS', 'Y', 0, NULL, 'Order'),
  ('0ZPA', 'PATID', 'IS', 'N', 0, NULL, 'Patient'),
  ('0ZPN', 'ORDPATNAME', 'PN', 'N', 0, NULL, 'Patient Name'),
  ('0JID', 'PINSID', 'IS', 'Y', 0, NULL, 'Patient Insurer'),
  ('0JPA', 'PATID', 'IS', 'N', 0, NULL, 'Patient'),
  ('0JIN', 'INSID', 'IS', 'N', 0, NULL, 'Insurer'),
  ('0JPN', 'PINSPOLNO', 'LO', 'N', 0, NULL, 'Policy No'),
  ('0KID', 'OINSID', 'IS', 'Y', 0, NULL, 'Order Insurer'),
  ('0KOR', 'ORDID', 'IS', 'N', 0, NULL, 'Order'),
  ('0KPA', 'PATID', 'IS', 'N', 0, NULL, 'Patient'),
  ('0KIN', 'INSID', 'IS', 'N', 0, NULL, 'Insurer'),
  ('0KPN', 'OINSPOLNO', 'LO', 'N', 0, NULL, 'Policy No'),
  ('0FID', 'FACID', 'IS', 'Y', 0, NULL, 'Facility'),
  ('0FNA', 'FACNAME', 'LO', 'N', 0, NULL, 'Name'),
  ('0FOD', 'FACOPENDAYS', 'CS', 'N', 0, NULL, 'Open Days'),
  ('0FOF', 'FACOPENFROM', 'TM', 'N', 0, NULL, 'Open From'),
  ('0FOT', 'FACOPENTO', 'TM', 'N', 0, NULL, 'Open To'),
  ('0FF1', 'FACFROM1', 'TM', 'N', 0, NULL, 'From 1'), ('0FT1', 'FACTO1', 'TM', 'N', 0, NULL, 'To 1'),
  ('0FF2', 'FACFROM2', 'TM', 'N', 0, NULL, 'From 2'), ('0FT2', 'FACTO2', 'TM', 'N', 0, NULL, 'To 2'),
  ('0FF3', 'FACFROM3', 'TM', 'N', 0, NULL, 'From 3'), ('0FT3', 'FACTO3', 'TM', 'N', 0, NULL, 'To 3'),
  ('0FF4', 'FACFROM4', 'TM', 'N', 0, NULL, 'From 4'), ('0FT4', 'FACTO4', 'TM', 'N', 0, NULL, 'To 4'),
  ('0FF5', 'FACFROM5', 'TM', 'N', 0, NULL, 'From 5'), ('0FT5', 'FACTO5', 'TM', 'N', 0, NULL, 'To 5'),
  ('0FF6', 'FACFROM6', 'TM', 'N', 0, NULL, 'From 6'), ('0FT6', 'FACTO6', 'TM', 'N', 0, NULL, 'To 6'),
  ('0FF7', 'FACFROM7', 'TM', 'N', 0, NULL, 'From 7'), ('0FT7', 'FACTO7', 'TM', 'N', 0, NULL, 'To 7'),
  ('0DID', 'DEVID', 'IS', 'Y', 0, NULL, 'Device'),
  ('0DNA', 'DEVNAME', 'LO', 'N', 0, NULL, 'Name'),
  ('0DFA', 'FACID', 'IS', 'N', 0, NULL, 'Facility'),
  ('0DTY', 'DEVTYPE', 'CS', 'N', 0, NULL, 'Type'),
  ('0DAE', 'DEVAET', 'SH', 'N', 0, NULL, 'AE Title'),
  ('0DOD', 'DEVOPENDAYS', 'CS', 'N', 0, NULL, 'Open Days'),
  ('0DOF', 'DEVOPENFROM', 'TM', 'N', 0, NULL, 'Open From'),
  ('0DOT', 'DEVOPENTO', 'TM', 'N', 0, NULL, 'Open To'),
  ('0DF1', 'DEVFROM1', 'TM', 'N', 0, NULL, 'From 1'), ('0DT1', 'DEVTO1', 'TM', 'N', 0, NULL, 'To 1'),
  ('0DF2', 'DEVFROM2', 'TM', 'N', 0, NULL, 'From 2'), ('0DT2', 'DEVTO2', 'TM', 'N', 0, NULL, 'To 2'),
  ('0DF3', 'DEVFROM3', 'TM', 'N', 0, NULL, 'From 3'), ('0DT3', 'DEVTO3', 'TM', 'N', 0, NULL, 'To 3'),
  ('0DF4', 'DEVFROM4', 'TM', 'N', 0, NULL, 'From 4'), ('0DT4', 'DEVTO4', 'TM', 'N', 0, NULL, 'To 4'),
  ('0DF5', 'DEVFROM5', 'TM', 'N', 0, NULL, 'From 5'), ('0DT5', 'DEVTO5', 'TM', 'N', 0, NULL, 'To 5'),
  ('0DF6', 'DEVFROM6', 'TM', 'N', 0, NULL, 'From 6'), ('0DT6', 'DEVTO6', 'TM', 'N', 0, NULL, 'To 6'),
  ('0DF7', 'DEVFROM7', 'TM', 'N', 0, NULL, 'From 7'), ('0DT7', 'DEVTO7', 'TM', 'N', 0, NULL, 'To 7'),
  ('0HID', 'PROCID', 'IS', 'Y', 0, NULL, 'Procedure'),
  ('0HTI', 'PROCTIME', 'TM', 'N', 0, NULL, 'Time'),
  ('0EPI', 'PROCID', 'IS', 'N', 0, NULL, 'Procedure'),
  ('0ETI', 'EXAMTIME', 'TM', 'N', 0, NULL, 'Time');
INSERT INTO Dctables (COLID, TABLENAME, AUTO_INC) VALUES
  ('0PAI', 'SchedulerPatient', 'Y'), ('0PNA', 'SchedulerPatient', 'N'),
  ('0PBD', 'SchedulerPatient', 'N'), ('0PMR', 'SchedulerPatient', 'N'),
  ('0ZID', 'SchedulerOrder', 'Y'), ('0ZPA', 'SchedulerOrder', 'N'), ('0ZPN', 'SchedulerOrder', 'N'),
  ('0JID', 'SchedulerPatientInsurer', 'Y'), ('0JPA', 'SchedulerPatientInsurer', 'N'),
  ('0JIN', 'SchedulerPatientInsurer', 'N'), ('0JPN', 'SchedulerPatientInsurer', 'N'),
  ('0KID', 'SchedulerOrderInsurer', 'Y'), ('0KOR', 'SchedulerOrderInsurer', 'N'),
  ('0KPA', 'SchedulerOrderInsurer', 'N'), ('0KIN', 'SchedulerOrderInsurer', 'N'),
  ('0KPN', 'SchedulerOrderInsurer', 'N'),
  ('0FID', 'SchedulerFacility', 'Y'), ('0FNA', 'SchedulerFacility', 'N'),
  ('0FOD', 'SchedulerFacility', 'N'), ('0FOF', 'SchedulerFacility', 'N'),
  ('0FOT', 'SchedulerFacility', 'N'),
  ('0FF1', 'SchedulerFacility', 'N'), ('0FT1', 'SchedulerFacility', 'N'),
  ('0FF2', 'SchedulerFacility', 'N'), ('0FT2', 'SchedulerFacility', 'N'),
  ('0FF3', 'SchedulerFacility', 'N'), ('0FT3', 'SchedulerFacility', 'N'),
  ('0FF4', 'SchedulerFacility', 'N'), ('0FT4', 'SchedulerFacility', 'N'),
  ('0FF5', 'SchedulerFacility', 'N'), ('0FT5', 'SchedulerFacility', 'N'),
  ('0FF6', 'SchedulerFacility', 'N'), ('0FT6', 'SchedulerFacility', 'N'),
  ('0FF7', 'SchedulerFacility', 'N'), ('0FT7', 'SchedulerFacility', 'N'),
  ('0DID', 'SchedulerDevice', 'Y'), ('0DNA', 'SchedulerDevice', 'N'),
  ('0DFA', 'SchedulerDevice', 'N'), ('0DTY', 'SchedulerDevice', 'N'),
  ('0DAE', 'SchedulerDevice', 'N'), ('0DOD', 'SchedulerDevice', 'N'),
  ('0DOF', 'SchedulerDevice', 'N'), ('0DOT', 'SchedulerDevice', 'N'),
  ('0DF1', 'SchedulerDevice', 'N'), ('0DT1', 'SchedulerDevice', 'N'),
  ('0DF2', 'SchedulerDevice', 'N'), ('0DT2', 'SchedulerDevice', 'N'),
  ('0DF3', 'SchedulerDevice', 'N'), ('0DT3', 'SchedulerDevice', 'N'),
  ('0DF4', 'SchedulerDevice', 'N'), ('0DT4', 'SchedulerDevice', 'N'),
  ('0DF5', 'SchedulerDevice', 'N'), ('0DT5', 'SchedulerDevice', 'N'),
  ('0DF6', 'SchedulerDevice', 'N'), ('0DT6', 'SchedulerDevice', 'N'),
  ('0DF7', 'SchedulerDevice', 'N'), ('0DT7', 'SchedulerDevice', 'N'),
  ('0HID', 'SchedulerProcedure', 'Y'), ('0HTI', 'SchedulerProcedure', 'N');

-- viewer study header (getpbs): the "changed" indication of a study (IMTypeCHGD), 'Y' = changed
INSERT INTO Dcfields (COLID, DBNAME, VR, ISNOTNULL, MAXLEN, DICOMTAG, HEADER) VALUES
  ('CHGD', 'CHANGED', 'CS', 'N', 1, NULL, 'Changed');
INSERT INTO Dctables (COLID, TABLENAME) VALUES
  ('CHGD', 'Dcstudy');

-- report layouts: the status of a report or addendum (field "statid" of ReportDataSource)
INSERT INTO Dcfields (COLID, DBNAME, VR, ISNOTNULL, MAXLEN, DICOMTAG, HEADER) VALUES
  ('statid', 'STATID', 'CS', 'N', 0, NULL, 'Report Status');
INSERT INTO Dctables (COLID, TABLENAME) VALUES
  ('statid', 'Dcreport');

-- study edit (EditStudy, IMFieldManager): the mod flag of a field, N = never written to the
-- DICOM files, R = always a soft change, empty = as the edit asks
UPDATE Dcfields SET MODFLAG = 'N' WHERE COLID IN ('SYUI', 'SEUI', 'SOUI');
