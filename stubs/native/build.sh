#!/usr/bin/env bash
# Builds the stand-in libBcEngine.so (BcEngine.c) into the folder given as argument.
# usage: stubs/native/build.sh <target dir>; then run with -Djava.library.path=<target dir>.
set -euo pipefail
out=${1:?usage: build.sh <target dir>}
jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$out/libBcEngine.so" "$(dirname "$0")/BcEngine.c"
