#!/bin/bash
# Stand-in TAS host: system information.
echo "System Information:"
echo "PLATFORM=stand-in  OS=$(uname -s) $(uname -r)  #CPUs=$(nproc)"
