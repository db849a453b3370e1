#!/bin/bash
# Stand-in for the edit processors of the larger product, $IFACE_HOME/processedit.sh (study edit,
# new order with -o) and seriesedit.sh (series edit, a link to this file). It changes no DICOM
# file: it records the request it was given, one file a run, in $VAR/iface/<script name>/: the
# line "ARGS: <arguments>", then for each file handed with -c, -f or -m the line "<option>
# <path>:" and the file's content. Without VAR (an empty environment) it uses the checkout's
# target/var.
root="$(cd "${0%/*}/../.." && pwd)"
dir="${VAR:-$root/target/var}/iface/${0##*/}"
mkdir -p "$dir"
run="$(date +%Y%m%d%H%M%S).$$"
{
  echo "ARGS: $*"
  while [ $# -gt 0 ]; do
    case "$1" in
      -c|-f|-m) echo "$1 $2:"; cat "$2"; shift ;;
    esac
    shift
  done
} > "$dir/.$run"
mv "$dir/.$run" "$dir/$run"
