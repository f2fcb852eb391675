#!/bin/sh
# Stand-in for the device's firmware flashing program, for the bridge server on a machine with no
# device: takes the image's path, prints its size in bytes and exits 0 when it is a non-empty
# file, else exits 1.
[ -s "$1" ] || exit 1
wc -c < "$1"
