# Settings of the imaging server: every environment name the code reads.
# Source it before building, testing or starting a program:  . ./settings.sh
# Paths lie inside this checkout; what the programs write lies below target/.
ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"

# database (MariaDB on this machine; the database is named imagemedical)
export MYSQL_HOST=127.0.0.1
export MYSQL_TCP_PORT="${MYSQL_TCP_PORT:-3306}"
export MYSQL_JDBC_DRIVER=com.mysql.jdbc.Driver
export USER=root

# tables
export STUDYTBL=Dcstudy
export OBJECTTBL=Dcobject
export REPORTTBL=Dcreport
export FIELDSTBL=Dcfields
export TYPESTBL=Dctypes
export FLDNDXTBL=Dcfldndx
export ACCESSTBL=Dcaccess
export GROUPSTBL=Dcgroups
export TARGETTBL=Dctargets
export DEVSERVTBL=Dcdevserv
export ARCHIVETBL=Dcarchive

# folders
export HOME="$ROOT/target/home"
export VAR="$ROOT/target/var"
export TMP="$ROOT/target/temp"
export CONF="$ROOT/src/main/conf"
export SCHEDULER_HOME="$ROOT/src/main/scheduler"
export DOTCOM_HOME="$ROOT/src/main/dotcom"
export CASES_HOME="$ROOT/stubs/cases"
export IFACE_HOME="$ROOT/stubs/iface"
export CLASSES_HOME="$ROOT/target/classes"
export ARCHIVE_DIR="$VAR/archive"
export TASKD_NET_QUEUE="$VAR/taskd.net"
export TASKD_CPU_QUEUE="$VAR/taskd.cpu"

# the other server of this product (stand-in in stubs/) listens on these ports of this machine
export HTTP_PORT="${HTTP_PORT:-18080}"
export HTTPS_PORT="${HTTPS_PORT:-18443}"

# logging (written to standard error)
export LOG_FACILITY=local0
export LOG_OPER_FACILITY=local1

# SOP class of the report objects
export PBREPORT_SOPCLASS=1.2.840.10008.5.1.4.1.1.88.11

mkdir -p "$HOME" "$VAR" "$TMP"
