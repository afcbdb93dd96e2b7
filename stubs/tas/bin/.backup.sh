#!/bin/bash
# Stand-in TAS host: "backup a y|n" saves the version and licences into /usr/sms/data/backups.
d=/usr/sms/data
f=TAS_$(date +%Y%m%d%H%M%S).bck
mkdir -p $d/backups
tar -cf $d/backups/$f -C $d .version licenses 2>/dev/null
echo "TAS backup is complete: /usr/sms/TAS.bck"
echo "Saved to $d/backups/$f"
