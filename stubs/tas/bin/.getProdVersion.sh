#!/bin/bash
# Stand-in TAS host: prints the installed version.
cat /usr/sms/data/.version
