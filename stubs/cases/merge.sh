#!/bin/sh
# Stand-in for $CASES_HOME/merge.sh, the merge processor of the larger product, which merges the
# studies of the merge file $1 (Studies, PrimaryStudy, KeepReports). This stand-in only records
# the request: its arguments, LOG_USER and the merge file, in $VAR/merge/<name of the merge file>.
# MergeStudies gives it HOME and LOG_USER alone; VAR is then the folder beside HOME (settings.sh).
PATH=/usr/bin:/bin
VAR="${VAR:-$HOME/../var}"
mkdir -p "$VAR/merge" || exit 1
out="$VAR/merge/$(basename "$1")"
{ echo "args: $*"; echo "LOG_USER=$LOG_USER"; cat "$1"; } > "$out.tmp" && mv "$out.tmp" "$out"
