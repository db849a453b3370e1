#!/bin/bash
# Sets up the database: starts MariaDB if it does not answer, creates the imagemedical
# database, loads the configuration tables, builds the programs and lets cases.SqlTables create
# or check every configured data table. Run it with the settings:  . ./settings.sh && ./setup.sh
set -e
cd "$(dirname "$0")"
mysql_() { mysql -uroot -h"$MYSQL_HOST" -P"$MYSQL_TCP_PORT" "$@"; }
if ! mysql_ -e 'select 1' >/dev/null 2>&1; then
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
  for i in $(seq 1 30); do mysql_ -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
fi
mysql_ -e 'CREATE DATABASE IF NOT EXISTS imagemedical'
mysql_ imagemedical < src/main/sql/imagemedical.sql
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" cases.SqlTables \
  $(mysql_ -N imagemedical -e 'select distinct TABLENAME from Dctables')
