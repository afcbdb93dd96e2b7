#!/bin/bash
# Stand-in TAS host: ".installLicense.sh <file.sql>" makes the file the current licence.
c=/usr/sms/data/licenses/.current
[ -f "$1" ] || { echo "No license file $1"; exit 1; }
grep -q '^# ' "$1" || { echo "Not a license file: $1"; exit 2; }
mkdir -p $c && rm -f $c/* && cp "$1" $c/ && chown -R cfguser $c
echo "License installed: $(basename "$1")"
