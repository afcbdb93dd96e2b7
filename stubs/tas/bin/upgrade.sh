#!/bin/bash
# Stand-in TAS host: "upgrade.sh <file>" installs an upgrade file: its "version=" line becomes
# the installed version.
[ -f "$1" ] || { echo "No upgrade file $1"; exit 1; }
v=$(sed -n 's/^version=//p' "$1")
[ -n "$v" ] || { echo "Not an upgrade file: $1"; exit 3; }
echo "Upgrading to $v"
echo "$v" > /usr/sms/data/.version
echo "Upgrade of files is complete"
