#!/bin/bash
# Stand-in TAS host: "sms_server.sh start mgr" starts the stand-in TAS: marks it running and
# writes its start-up lines to tasoutput.txt.
d=/usr/sms/data
[ "$1" = start ] || { echo "usage: sms_server.sh start mgr"; exit 1; }
echo "Starting TAS"
touch $d/.running
echo "CHECKING database" > $d/tasoutput.txt
echo "TAS started version $(cat $d/.version)" >> $d/tasoutput.txt
chown cfguser $d/.running $d/tasoutput.txt
