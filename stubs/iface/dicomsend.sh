#!/bin/sh
# Stand-in for the DICOM sender and the remote device it sends to (list action Forward).
# Usage: dicomsend.sh TARGET HOST FILE...
# The device TARGET receives each file into $VAR/devices/TARGET/STUDYUID/ (STUDYUID: the name
# of the folder the file lies in); HOST is written to $VAR/devices/TARGET/host.
target="$1"; host="$2"; shift 2
mkdir -p "$VAR/devices/$target" || exit 1
echo "$host" > "$VAR/devices/$target/host"
for f in "$@"; do
  study="$(basename "$(dirname "$f")")"
  mkdir -p "$VAR/devices/$target/$study" && cp "$f" "$VAR/devices/$target/$study/" || exit 1
done
