#!/bin/sh
# Stand-in for a database script of the larger product that cases.SqlTables runs when it
# removes a column (remove<table>_<field>.sh) or adds one (create<COLID>.sh); this one belongs
# to the test table of SqlTablesTest. It records its own name in $VAR/databasescripts.log.
basename "$0" >> "$VAR/databasescripts.log"
