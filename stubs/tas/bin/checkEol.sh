#!/bin/bash
# Stand-in TAS host: the OS is supported, so no warning is printed.
exit 0
